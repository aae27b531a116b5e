/*
 * Connects the four view fields of the phone screen to views found by id under a root view, which
 * defaults to the window's decor view, and clears them again on unbind. Each lookup throws if its
 * id is missing or the view has another type.
 */
package com.sydalor.cherysubscription.authorization;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.cherysubscription.R;

public class ActivityAuthorization1Phone_ViewBinding implements Unbinder {
  private ActivityAuthorization1Phone target;

  public ActivityAuthorization1Phone_ViewBinding(ActivityAuthorization1Phone target) {
    // The one-argument form searches the whole activity window.
    this(target, target.getWindow().getDecorView());
  }

  public ActivityAuthorization1Phone_ViewBinding(ActivityAuthorization1Phone target, View source) {
    this.target = target;

    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.etPhone, "field 'etPhone'", EditText.class);
    target.llBtnSendPhone = Utils.findRequiredViewAsType(source, R.id.llBtnSendPhone, "field 'llBtnSendPhone'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ActivityAuthorization1Phone target = this.target;
    // A second unbind throws, because the first one clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llProgress = null;
    target.llData = null;
    target.etPhone = null;
    target.llBtnSendPhone = null;
  }
}
