package com.sydalor.cherysubscription.authorization;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.cherysubscription.R;

public class ActivityAuthorization0Start_ViewBinding implements Unbinder {
  private ActivityAuthorization0Start target;

  public ActivityAuthorization0Start_ViewBinding(ActivityAuthorization0Start target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActivityAuthorization0Start_ViewBinding(ActivityAuthorization0Start target, View source) {
    this.target = target;

    target.llFirm = Utils.findRequiredViewAsType(source, R.id.llFirm, "field 'llFirm'", LinearLayout.class);
    target.llVersion = Utils.findRequiredViewAsType(source, R.id.llVersion, "field 'llVersion'", LinearLayout.class);
    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llPolitica = Utils.findRequiredViewAsType(source, R.id.llPolitica, "field 'llPolitica'", LinearLayout.class);
    target.llUpdateData = Utils.findRequiredViewAsType(source, R.id.llUpdateData, "field 'llUpdateData'", LinearLayout.class);
    target.llOffer = Utils.findRequiredViewAsType(source, R.id.llOffer, "field 'llOffer'", LinearLayout.class);
    target.llCallNext = Utils.findRequiredViewAsType(source, R.id.llCallNext, "field 'llCallNext'", LinearLayout.class);
    target.llBtnStart = Utils.findRequiredViewAsType(source, R.id.llBtnStart, "field 'llBtnStart'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ActivityAuthorization0Start target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llFirm = null;
    target.llVersion = null;
    target.llProgress = null;
    target.llPolitica = null;
    target.llUpdateData = null;
    target.llOffer = null;
    target.llCallNext = null;
    target.llBtnStart = null;
    target.llData = null;
  }
}
