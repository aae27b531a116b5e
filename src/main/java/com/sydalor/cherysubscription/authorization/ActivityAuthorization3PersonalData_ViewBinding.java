/*
 * Puts the views of the personal-data activity's layout into that activity's fields, and unbind
 * clears them again, in the ButterKnife Unbinder pattern. The one-argument constructor searches
 * the activity window's decor view. The two-argument constructor searches whatever root view is
 * passed in. Each lookup throws if its id is missing or its view has another type, so the layout
 * must hold all thirteen ids.
 */
package com.sydalor.cherysubscription.authorization;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.cherysubscription.R;

public class ActivityAuthorization3PersonalData_ViewBinding implements Unbinder {
  /**
   * Activity that receives the views. unbind sets this to null, which is how a repeated unbind is
   * detected.
   */
  private ActivityAuthorization3PersonalData target;

  public ActivityAuthorization3PersonalData_ViewBinding(ActivityAuthorization3PersonalData target) {
    // The decor view is the search root, so the activity's content view must already be set when
    // this runs, or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  public ActivityAuthorization3PersonalData_ViewBinding(ActivityAuthorization3PersonalData target,
      View source) {
    this.target = target;

    // Each lookup finds the view by id under source and casts it to the given class. The quoted
    // field text only shows up in the exception message when the view is absent or of the wrong
    // type.
    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.llAllEt = Utils.findRequiredViewAsType(source, R.id.llAllEt, "field 'llAllEt'", LinearLayout.class);
    target.llBtnNext = Utils.findRequiredViewAsType(source, R.id.llBtnNext, "field 'llBtnNext'", LinearLayout.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'tvMessage'", TextView.class);
    target.etLastname = Utils.findRequiredViewAsType(source, R.id.etLastname, "field 'etLastname'", EditText.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", EditText.class);
    target.etPatronymic = Utils.findRequiredViewAsType(source, R.id.etPatronymic, "field 'etPatronymic'", EditText.class);
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.etEmail, "field 'etEmail'", EditText.class);
    target.etBirthday = Utils.findRequiredViewAsType(source, R.id.etBirthday, "field 'etBirthday'", EditText.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    target.rbMan = Utils.findRequiredViewAsType(source, R.id.rbMan, "field 'rbMan'", RadioButton.class);
    target.rbWomen = Utils.findRequiredViewAsType(source, R.id.rbWomen, "field 'rbWomen'", RadioButton.class);
  }

  @Override
  public void unbind() {
    ActivityAuthorization3PersonalData target = this.target;
    // A second unbind fails at once rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the activity's references into the view tree.
    target.llProgress = null;
    target.llData = null;
    target.llAllEt = null;
    target.llBtnNext = null;
    target.tvMessage = null;
    target.etLastname = null;
    target.etName = null;
    target.etPatronymic = null;
    target.etEmail = null;
    target.etBirthday = null;
    target.radioGroup = null;
    target.rbMan = null;
    target.rbWomen = null;
  }
}
