/*
 * Checks the start screen: the permissions it needs on the running SDK, what happens when one is
 * refused, the reset of stored data, and the links and the call button. Each test opens the screen
 * with launch() and reads the activity it started or the dialog it shows. Granted permissions and
 * the package manager's resolve infos are set on Robolectric shadows beforehand.
 */
package com.sydalor.cherysubscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

public class StartScreenTest extends AppTest {

  @Test
  public void startWithPermissionsOpensPhoneStep() {
    // With every permission granted, the start button goes straight to the phone step.
    grantPermissions();
    Activity start = launch();
    click(start.findViewById(R.id.llBtnStart));
    assertEquals(".authorization.ActivityAuthorization1Phone", startedClass(start));
  }

  @Test
  public void androidTwelveLStartsWithTheStoragePermissions() {
    // notification and media image permissions exist from Android 13 only
    int sdk = Build.VERSION.SDK_INT;
    // SDK_INT is a static field, so it is set by reflection and restored in finally; otherwise
    // later tests in the same JVM would run as API 32.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
    try {
      // Granting only the camera and the two storage permissions is enough on API 32.
      shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE);
      Activity start = launch();
      click(start.findViewById(R.id.llBtnStart));
      assertEquals(".authorization.ActivityAuthorization1Phone", startedClass(start));
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }
  }

  @Test
  public void refusedPermissionShowsError() {
    // With nothing granted, the start button first explains the permissions in a dialog, and OK
    // sends the system request.
    Activity start = launch();
    click(start.findViewById(R.id.llBtnStart));
    assertTrue(dialogText(), dialogText().startsWith("Разрешения"));
    clickDialog(R.id.btnOk);
    ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
    // Three permissions are requested on the test's SDK, and the second is answered as denied.
    assertEquals(3, request.requestedPermissions.length);
    start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
    assertTrue(dialogText(), dialogText().startsWith("Ошибка разрешений"));
    // One denial is enough for the error dialog, and nothing is started.
    assertEquals(null, startedClass(start));
  }

  @Test
  public void resetSendsNextStartToPhoneStep() {
    // After the reset is confirmed, the id flag and the stored contracts read false, and the start
    // button leads to the phone step as it does for a new user.
    registeredUser("01.01.2026");
    grantPermissions();
    Activity start = launch();
    click(start.findViewById(R.id.llUpdateData));
    clickDialog(R.id.btnYes);
    assertEquals("false", get("chery_sub_has_id4"));
    assertEquals("false", get("chery_sub_key_all_documents4"));
    click(start.findViewById(R.id.llBtnStart));
    assertEquals(".authorization.ActivityAuthorization1Phone", startedClass(start));
  }

  @Test
  public void linksOpenBrowserAndCallOpensDialer() {
    Activity start = launch();
    // Each row pairs a view id, kept as a string, with the address its tap must open in an
    // ACTION_VIEW intent.
    String[][] links = {{"" + R.id.llFirm, "http://developer.example"}, {"" + R.id.llPolitica, "http://developer.example/pd-policy"},
        {"" + R.id.llOffer, "http://rent.developer.example/oferta/"},
        {"" + R.id.llVersion, "https://play.google.com/store/apps/details?id=com.sydalor.cherysubscription"}};
    for (String[] link : links) {
      click(start.findViewById(Integer.parseInt(link[0])));
      // getNextStartedActivity removes the intent it returns, so each pass of the loop sees only
      // its own tap.
      Intent browser = shadowOf(start).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, browser.getAction());
      assertEquals(link[1], browser.getDataString());
    }
    // the dialer is the device's: without one the tap does nothing
    click(start.findViewById(R.id.llCallNext));
    assertEquals(null, shadowOf(start).getNextStartedActivity());
    ResolveInfo dialer = new ResolveInfo();
    dialer.activityInfo = new ActivityInfo();
    dialer.activityInfo.packageName = "device.dialer";
    dialer.activityInfo.name = "device.dialer.Dial";
    // The resolve info is registered for exactly the dial intent the button sends, so the second
    // tap finds a dialer and starts it.
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:*0000")), dialer);
    click(start.findViewById(R.id.llCallNext));
    Intent dial = shadowOf(start).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:*0000", dial.getDataString());
  }
}
