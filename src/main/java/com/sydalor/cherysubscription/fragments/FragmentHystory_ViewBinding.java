/*
 * Puts the history fragment's progress, data, add-document, button-row, next and document-list
 * views into its fields, and unbind nulls all six. The lookups run against the fragment's inflated
 * root. A missing id or wrong view class throws during construction.
 */
package com.sydalor.cherysubscription.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.cherysubscription.R;

public class FragmentHystory_ViewBinding implements Unbinder {
  private FragmentHystory target;

  /**
   * Runs on the fragment's inflated view. The fragment then uses llAllBtns and lvDocuments right
   * away.
   */
  public FragmentHystory_ViewBinding(FragmentHystory target, View source) {
    this.target = target;

    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.llAddDocument = Utils.findRequiredViewAsType(source, R.id.llAddDocument, "field 'llAddDocument'", LinearLayout.class);
    // The fragment hides this row as soon as binding is done, so the id must be in the layout even
    // though the row is never shown.
    target.llAllBtns = Utils.findRequiredViewAsType(source, R.id.llAllBtns, "field 'llAllBtns'", LinearLayout.class);
    target.llNext = Utils.findRequiredViewAsType(source, R.id.llNext, "field 'llNext'", LinearLayout.class);
    target.lvDocuments = Utils.findRequiredViewAsType(source, R.id.lvDocuments, "field 'lvDocuments'", ListView.class);
  }

  @Override
  public void unbind() {
    FragmentHystory target = this.target;
    // The binding is single-use: once cleared, a further unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llProgress = null;
    target.llData = null;
    target.llAddDocument = null;
    target.llAllBtns = null;
    target.llNext = null;
    target.lvDocuments = null;
  }
}
