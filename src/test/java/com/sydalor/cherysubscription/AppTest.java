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
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.util.UUID;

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
    // The code's own AppMetrica key is hidden (YOUR_APPMETRICA_API_KEY) and the SDK refuses it, after
    // which every reportEvent throws; a real build activates it with the real key. The tests activate
    // the SDK with a throwaway key of their own and sending turned off.
    YandexMetrica.activate(app, YandexMetricaConfig.newConfigBuilder(UUID.randomUUID().toString())
        .withStatisticsSending(false).build());
    server = new AppServerStub().start(0);
    System.setProperty("api.url", server.url());
  }

  @After
  public void stopServer() {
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
    if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.tvTitle) == null) return "";
    return ((TextView) dialog.findViewById(R.id.tvTitle)).getText() + ": " + ((TextView) dialog.findViewById(R.id.tvMessage)).getText();
  }

  /** Launches the activity that the manifest's launcher intent names. */
  protected Activity launch() {
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    try {
      @SuppressWarnings("unchecked")
      Class<Activity> type = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
      return Robolectric.buildActivity(type, launch).setup().get();
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

  /** From the launcher with the permissions granted, "Start" opens the first unfinished step. */
  protected Activity startStep(Activity[] startHolder) {
    grantPermissions();
    Activity start = launch();
    click(start.findViewById(R.id.llBtnStart));
    if (startHolder != null) startHolder[0] = start;
    return openStarted(start);
  }

  /** Taps the row's child view (or the row itself for id 0) that the list's adapter makes. */
  protected static void clickRow(android.widget.ListView list, int position, int id) {
    View row = list.getAdapter().getView(position, null, list);
    click(id == 0 ? row : row.findViewById(id));
  }

  protected static void type(Activity activity, int id, String text) {
    ((TextView) activity.findViewById(id)).setText(text);
  }

  /** Types key by key, as the date fields' watchers expect. */
  protected static void typeKeys(TextView field, String keys) {
    for (char key : keys.toCharArray()) field.append(String.valueOf(key));
  }

  protected static void typeInDialog(int id, String text) {
    ((TextView) dialog().findViewById(id)).setText(text);
  }

  /** A user who finished registration, on the device and on the server, with one contract. */
  protected void registeredUser(String contractDate) {
    AppServerStub.User user = server.user(PHONE);
    user.registered = true;
    user.name = "Иван";
    user.middleName = "Петрович";
    user.lastName = "Сидоров";
    user.birthday = "1990-05-15";
    user.gender = "male";
    user.email = "ivan@example.com";
    user.cards.add(PHONE);
    for (String[] pref : new String[][] {{"chery_sub_has_id4", "true"}, {"chery_sub_key_registered4", "1"}, {"chery_sub_key_blocked4", "0"},
        {"chery_sub_key_phone4", PHONE}, {"chery_sub_has_profile4", "true"}, {"chery_sub_key_name4", "Иван"},
        {"chery_sub_key_patronymic4", "Петрович"}, {"chery_sub_key_lastname4", "Сидоров"}, {"chery_sub_key_birthday4", "1990-05-15"},
        {"chery_sub_key_gender4", "male"}, {"chery_sub_key_email4", "ivan@example.com"}, {"chery_sub_has_bonus_card4", "true"},
        {"chery_sub_key_use_bonus_card4", PHONE}, {"chery_sub_key_has_documents4", "true"}}) {
      set(pref[0], pref[1]);
    }
    set("chery_sub_key_all_documents4", "EV-1;Tiggo 7 Pro;" + contractDate + ";" + VIN + ";Не указано;;0;false,false");
  }

  protected static void clickDialog(int id) {
    click(dialog().findViewById(id));
  }

  /** Builds the activity that the parent started, from that intent. */
  @SuppressWarnings("unchecked")
  protected static <T extends Activity> T openStarted(Activity parent) {
    Intent intent = shadowOf(parent).getNextStartedActivity();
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
    shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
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
