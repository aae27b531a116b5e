package com.sydalor.cherysubscription.activities;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.cherysubscription.R;

public class ActivitySendData_ViewBinding implements Unbinder {
  private ActivitySendData target;

  public ActivitySendData_ViewBinding(ActivitySendData target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActivitySendData_ViewBinding(ActivitySendData target, View source) {
    this.target = target;

    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.llBtnSend = Utils.findRequiredViewAsType(source, R.id.llBtnSend, "field 'llBtnSend'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ActivitySendData target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llProgress = null;
    target.llData = null;
    target.llBtnSend = null;
  }
}
