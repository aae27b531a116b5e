package com.sydalor.cherysubscription.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.cherysubscription.R;

public class ActivityAddPhoto_ViewBinding implements Unbinder {
  private ActivityAddPhoto target;

  public ActivityAddPhoto_ViewBinding(ActivityAddPhoto target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActivityAddPhoto_ViewBinding(ActivityAddPhoto target, View source) {
    this.target = target;

    target.llBtnOk = Utils.findRequiredViewAsType(source, R.id.llBtnOk, "field 'llBtnOk'", LinearLayout.class);
    target.llBtnRephoto = Utils.findRequiredViewAsType(source, R.id.llBtnRephoto, "field 'llBtnRephoto'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.ivPhoto = Utils.findRequiredViewAsType(source, R.id.ivPhoto, "field 'ivPhoto'", ImageView.class);
  }

  @Override
  public void unbind() {
    ActivityAddPhoto target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llBtnOk = null;
    target.llBtnRephoto = null;
    target.llData = null;
    target.llProgress = null;
    target.ivPhoto = null;
  }
}
