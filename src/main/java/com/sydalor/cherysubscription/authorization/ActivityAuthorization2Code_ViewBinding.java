/*
 * Fills the four @BindView fields of ActivityAuthorization2Code by looking each view up by id
 * under a root view, and unbind() sets them back to null; ButterKnife.bind(this) in onCreate runs
 * after setContentView, so the ids exist.
 */
package com.sydalor.cherysubscription.authorization;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.cherysubscription.R;

public class ActivityAuthorization2Code_ViewBinding implements Unbinder {
  private ActivityAuthorization2Code target;

  public ActivityAuthorization2Code_ViewBinding(ActivityAuthorization2Code target) {
    // With no root given, the search starts at the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public ActivityAuthorization2Code_ViewBinding(ActivityAuthorization2Code target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or wrong view type throws, naming the field.
    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.etCode, "field 'etCode'", EditText.class);
    target.llBtnAcceptCode = Utils.findRequiredViewAsType(source, R.id.llBtnAcceptCode, "field 'llBtnAcceptCode'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ActivityAuthorization2Code target = this.target;
    // Target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llProgress = null;
    target.llData = null;
    target.etCode = null;
    target.llBtnAcceptCode = null;
  }
}
