package com.sydalor.cherysubscription;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartScreenTest extends AppTest {

  private Activity launch() throws Exception {
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    @SuppressWarnings("unchecked")
    Class<Activity> type = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
    return Robolectric.buildActivity(type, launch).setup().get();
  }

  @Test
  public void startWithPermissionsOpensPhoneStep() throws Exception {
    grantPermissions();
    Activity start = launch();
    click(start.findViewById(R.id.llBtnStart));
    assertEquals(".authorization.ActivityAuthorization1Phone", startedClass(start));
  }
}
