/*
 * Fills the card activity's progress, data, add-card and card-list fields from its layout, and
 * unbind sets them back to null. The one-argument constructor searches the window's decor view and
 * the other searches any root view passed in. A missing or mistyped view throws during
 * construction.
 */
package com.sydalor.cherysubscription.authorization;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.cherysubscription.R;

public class ActivityAuthorization4Card_ViewBinding implements Unbinder {
  private ActivityAuthorization4Card target;

  public ActivityAuthorization4Card_ViewBinding(ActivityAuthorization4Card target) {
    // Needs the activity's content view to be set already, since the lookups run against the decor
    // view.
    this(target, target.getWindow().getDecorView());
  }

  public ActivityAuthorization4Card_ViewBinding(ActivityAuthorization4Card target, View source) {
    this.target = target;

    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.llAddCardNumber = Utils.findRequiredViewAsType(source, R.id.llAddCardNumber, "field 'llAddCardNumber'", LinearLayout.class);
    target.lvCard = Utils.findRequiredViewAsType(source, R.id.lvCard, "field 'lvCard'", ListView.class);
  }

  @Override
  public void unbind() {
    ActivityAuthorization4Card target = this.target;
    // Blocks a second call to unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llProgress = null;
    target.llData = null;
    target.llAddCardNumber = null;
    target.lvCard = null;
  }
}
