/*
 * Sets and clears the example fragment's one text-view field. The constructor looks up the
 * required id under the given root, and unbind nulls the field.
 */
package com.sydalor.cherysubscription.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.cherysubscription.R;

public class FragmentExample_ViewBinding implements Unbinder {
  private FragmentExample target;

  public FragmentExample_ViewBinding(FragmentExample target, View source) {
    this.target = target;

    // Throws if the layout lacks this id or the view is not a TextView.
    target.tvText = Utils.findRequiredViewAsType(source, R.id.tvText, "field 'tvText'", TextView.class);
  }

  @Override
  public void unbind() {
    FragmentExample target = this.target;
    // A second unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvText = null;
  }
}
