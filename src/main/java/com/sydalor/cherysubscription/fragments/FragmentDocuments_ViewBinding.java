/*
 * Binds the documents fragment's progress, data, add-document, next and document-list views into
 * its fields, and unbind releases them. There is no window to search, so the caller passes the
 * fragment's inflated root. Any id absent from that root makes construction throw.
 */
package com.sydalor.cherysubscription.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.cherysubscription.R;

public class FragmentDocuments_ViewBinding implements Unbinder {
  private FragmentDocuments target;

  /**
   * source must be the inflated fragment layout that holds all five ids.
   */
  public FragmentDocuments_ViewBinding(FragmentDocuments target, View source) {
    this.target = target;

    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.llAddDocument = Utils.findRequiredViewAsType(source, R.id.llAddDocument, "field 'llAddDocument'", LinearLayout.class);
    target.llNext = Utils.findRequiredViewAsType(source, R.id.llNext, "field 'llNext'", LinearLayout.class);
    target.lvDocuments = Utils.findRequiredViewAsType(source, R.id.lvDocuments, "field 'lvDocuments'", ListView.class);
  }

  @Override
  public void unbind() {
    FragmentDocuments target = this.target;
    // The target field doubles as the bound flag, so unbind can run only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llProgress = null;
    target.llData = null;
    target.llAddDocument = null;
    target.llNext = null;
    target.lvDocuments = null;
  }
}
