/*
 * Puts the main-menu fragment's nine views into its fields: progress, data, two notification-count
 * texts, the notification-history row, button row, add-document, next and document list. unbind
 * sets each one back to null. All lookups are required and search the root passed in, so
 * construction throws if the layout lacks any of these ids or a view has another type.
 */
package com.sydalor.cherysubscription.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.cherysubscription.R;

public class FragmentMainMenu_ViewBinding implements Unbinder {
  private FragmentMainMenu target;

  /**
   * source is the fragment's inflated view, so binding can only happen after inflation.
   */
  public FragmentMainMenu_ViewBinding(FragmentMainMenu target, View source) {
    this.target = target;

    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    // The two count texts are separate views with separate ids, so swapping their ids in the
    // layout would swap what each shows.
    target.tvNotificationCount = Utils.findRequiredViewAsType(source, R.id.tvNotificationCount, "field 'tvNotificationCount'", TextView.class);
    target.tvNewNotificationCount = Utils.findRequiredViewAsType(source, R.id.tvNewNotificationCount, "field 'tvNewNotificationCount'", TextView.class);
    // Bound as a LinearLayout, so the view with this id must be a LinearLayout or a subclass of
    // it.
    target.llNotificationHystory = Utils.findRequiredViewAsType(source, R.id.llNotificationHystory, "field 'llNotificationHystory'", LinearLayout.class);
    target.llAllBtns = Utils.findRequiredViewAsType(source, R.id.llAllBtns, "field 'llAllBtns'", LinearLayout.class);
    target.llAddDocument = Utils.findRequiredViewAsType(source, R.id.llAddDocument, "field 'llAddDocument'", LinearLayout.class);
    target.llNext = Utils.findRequiredViewAsType(source, R.id.llNext, "field 'llNext'", LinearLayout.class);
    target.lvDocuments = Utils.findRequiredViewAsType(source, R.id.lvDocuments, "field 'lvDocuments'", ListView.class);
  }

  @Override
  public void unbind() {
    FragmentMainMenu target = this.target;
    // Throws on a repeat unbind, since target was nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releasing every field stops the fragment from keeping its old view tree.
    target.llProgress = null;
    target.llData = null;
    target.tvNotificationCount = null;
    target.tvNewNotificationCount = null;
    target.llNotificationHystory = null;
    target.llAllBtns = null;
    target.llAddDocument = null;
    target.llNext = null;
    target.lvDocuments = null;
  }
}
