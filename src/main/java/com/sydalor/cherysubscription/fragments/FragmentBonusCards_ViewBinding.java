/*
 * Binds the bonus-card fragment's progress, data, add-card, choose-card text and card-list views
 * into its fields, and unbind nulls them. Unlike the activity bindings it has only the constructor
 * that takes a root. A missing id or the wrong view class throws while the binding is built.
 */
package com.sydalor.cherysubscription.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.cherysubscription.R;

public class FragmentBonusCards_ViewBinding implements Unbinder {
  private FragmentBonusCards target;

  /**
   * For a fragment, source is the fragment's own view, so this must run after that view is
   * inflated.
   */
  public FragmentBonusCards_ViewBinding(FragmentBonusCards target, View source) {
    this.target = target;

    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.llAddCardNumber = Utils.findRequiredViewAsType(source, R.id.llAddCardNumber, "field 'llAddCardNumber'", LinearLayout.class);
    target.tvChooseCard = Utils.findRequiredViewAsType(source, R.id.tvChooseCard, "field 'tvChooseCard'", TextView.class);
    target.lvCard = Utils.findRequiredViewAsType(source, R.id.lvCard, "field 'lvCard'", ListView.class);
  }

  @Override
  public void unbind() {
    FragmentBonusCards target = this.target;
    // A repeat unbind throws instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llProgress = null;
    target.llData = null;
    target.llAddCardNumber = null;
    target.tvChooseCard = null;
    target.lvCard = null;
  }
}
