/*
 * Fills the document activity's progress, data, add-document, next and document-list fields from
 * its layout, and unbind clears the same five fields. Binding is done either from the activity's
 * decor view or from a given root. Every lookup is required, so a layout without one of these ids
 * fails when the binding is constructed.
 */
package com.sydalor.cherysubscription.authorization;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.cherysubscription.R;

public class ActivityAuthorization5Documents_ViewBinding implements Unbinder {
  private ActivityAuthorization5Documents target;

  public ActivityAuthorization5Documents_ViewBinding(ActivityAuthorization5Documents target) {
    // The content view must be set first, because the decor view is searched for each id.
    this(target, target.getWindow().getDecorView());
  }

  public ActivityAuthorization5Documents_ViewBinding(ActivityAuthorization5Documents target,
      View source) {
    this.target = target;

    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    // The same id names are also bound in the documents fragment's binding, but each binding
    // searches only its own root.
    target.llAddDocument = Utils.findRequiredViewAsType(source, R.id.llAddDocument, "field 'llAddDocument'", LinearLayout.class);
    target.llNext = Utils.findRequiredViewAsType(source, R.id.llNext, "field 'llNext'", LinearLayout.class);
    target.lvDocuments = Utils.findRequiredViewAsType(source, R.id.lvDocuments, "field 'lvDocuments'", ListView.class);
  }

  @Override
  public void unbind() {
    ActivityAuthorization5Documents target = this.target;
    // unbind works once per binding and throws on a repeat call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields keeps the activity from holding views once it has been unbound.
    target.llProgress = null;
    target.llData = null;
    target.llAddDocument = null;
    target.llNext = null;
    target.lvDocuments = null;
  }
}
