package com.sydalor.cherysubscription.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.cherysubscription.R;

public class ActivityCheckList_ViewBinding implements Unbinder {
  private ActivityCheckList target;

  public ActivityCheckList_ViewBinding(ActivityCheckList target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActivityCheckList_ViewBinding(ActivityCheckList target, View source) {
    this.target = target;

    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.lvPhotoReport = Utils.findRequiredViewAsType(source, R.id.lvPhotoReport, "field 'lvPhotoReport'", ListView.class);
    target.llBtnNext = Utils.findRequiredViewAsType(source, R.id.llBtnNext, "field 'llBtnNext'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ActivityCheckList target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llProgress = null;
    target.llData = null;
    target.lvPhotoReport = null;
    target.llBtnNext = null;
  }
}
