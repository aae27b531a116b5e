package com.sydalor.cherysubscription;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sydalor.cherysubscription.api.Function;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import stubs.server.AppServerStub;

/** Starts the server stand-in for each test and points the app's requests at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
  protected static final String PHONE = "9991234567";
  protected static final String VIN = "LVVDB11B5KD000001";
  protected AppServerStub server;
  protected Application app;
  protected final Function function = new Function();

  @Before
  public void startServer() throws Exception {
    app = RuntimeEnvironment.getApplication();
    server = new AppServerStub().start(0);
    System.setProperty("api.url", server.url());
  }

  @After
  public void stopServer() {
    System.clearProperty("api.url");
    server.stop();
  }

  protected void grantPermissions() {
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS,
        Manifest.permission.READ_MEDIA_IMAGES);
  }

  /** Runs the main looper until the condition holds (background requests post their answers there). */
  protected static void waitFor(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 15000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) return;
      if (System.currentTimeMillis() > end) fail("condition not met in time");
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
  }

  protected static void click(View view) {
    assertTrue(view.performClick());
    shadowOf(Looper.getMainLooper()).idle();
  }

  protected static AlertDialog dialog() {
    return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
  }

  /** Title and text of the newest dialog that is showing, or "" when none is. */
  protected static String dialogText() {
    AlertDialog dialog = dialog();
    if (dialog == null || !dialog.isShowing()) return "";
    return ((TextView) dialog.findViewById(R.id.tvTitle)).getText() + ": " + ((TextView) dialog.findViewById(R.id.tvMessage)).getText();
  }

  protected static void clickDialog(int id) {
    click(dialog().findViewById(id));
  }

  /** Builds the activity that the parent started last, from that intent. */
  @SuppressWarnings("unchecked")
  protected static <T extends Activity> T openStarted(Activity parent) {
    Intent intent = shadowOf(parent).peekNextStartedActivity();
    try {
      Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
      return Robolectric.buildActivity(type, intent).setup().get();
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

  /** Hands the finished child's result back to the parent that started it. */
  protected static void returnResult(Activity parent, Activity child) {
    assertTrue("the child finished", child.isFinishing());
    Intent request = shadowOf(parent).getNextStartedActivity();
    shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    shadowOf(Looper.getMainLooper()).idle();
  }

  protected static String startedClass(Activity parent) {
    Intent intent = shadowOf(parent).peekNextStartedActivity();
    return intent == null || intent.getComponent() == null ? null : intent.getComponent().getShortClassName();
  }

  protected void set(String key, String value) {
    function.setStringResource(app, key, value);
  }

  protected String get(String key) {
    return function.getStringResource(app, key);
  }
}
