package com.sydalor.cherysubscription.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.cherysubscription.R;

public class ActivitySberPayment_ViewBinding implements Unbinder {
  private ActivitySberPayment target;

  public ActivitySberPayment_ViewBinding(ActivitySberPayment target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActivitySberPayment_ViewBinding(ActivitySberPayment target, View source) {
    this.target = target;

    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.llBtnCancelPayment = Utils.findRequiredViewAsType(source, R.id.llBtnCancelPayment, "field 'llBtnCancelPayment'", LinearLayout.class);
    target.llAll = Utils.findRequiredViewAsType(source, R.id.llAll, "field 'llAll'", LinearLayout.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ActivitySberPayment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llData = null;
    target.llBtnCancelPayment = null;
    target.llAll = null;
    target.webView = null;
    target.llProgress = null;
  }
}
