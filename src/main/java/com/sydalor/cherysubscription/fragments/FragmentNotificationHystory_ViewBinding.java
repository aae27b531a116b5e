/*
 * Binds the notification-history fragment's progress, data and history-list views, and unbind
 * clears them. The lookups are required and run on the root passed in. A missing id or a view of
 * another class throws when the binding is built.
 */
package com.sydalor.cherysubscription.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.cherysubscription.R;

public class FragmentNotificationHystory_ViewBinding implements Unbinder {
  private FragmentNotificationHystory target;

  /**
   * Takes the fragment's inflated view as the search root.
   */
  public FragmentNotificationHystory_ViewBinding(FragmentNotificationHystory target, View source) {
    this.target = target;

    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    // The list must be a ListView, because the fragment sets a list adapter on it.
    target.lvNotificationHystory = Utils.findRequiredViewAsType(source, R.id.lvNotificationHystory, "field 'lvNotificationHystory'", ListView.class);
  }

  @Override
  public void unbind() {
    FragmentNotificationHystory target = this.target;
    // unbind can run once. Later calls throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llProgress = null;
    target.llData = null;
    target.lvNotificationHystory = null;
  }
}
