/*
 * Checks the two services and the analytics helper: ServiceNotification reminding of a contract
 * due tomorrow, ServiceFirebaseMessaging turning a push message into a notification, and MyTarget
 * sending events only once a profile exists. Notifications are read from the shadow
 * NotificationManager. The reminder test pins the default time zone so that the day of the month
 * stays fixed while it runs, and it restores the old zone at the end.
 */
package com.sydalor.cherysubscription.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.my.tracker.MyTracker;
import com.sydalor.cherysubscription.AppTest;
import com.sydalor.cherysubscription.R;
import com.sydalor.cherysubscription.api.MyTarget;
import com.sydalor.cherysubscription.items.ItemDocument;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class ServicesTest extends AppTest {

  /**
   * Returns every notification posted so far, as recorded by Robolectric's NotificationManager
   * shadow.
   */
  private List<Notification> notifications() {
    return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
  }

  /**
   * Sets a time zone where the local day is neither the 28th nor the 31st and the hour lies between
   * 01:00 and 22:59, so that the day does not change while the test runs, and returns that day.
   * ServiceNotification reads days of the month only, so a contract dated the next day number is due
   * tomorrow; on the 28th and the 31st its own rules answer otherwise. From UTC-12 to UTC+14 such an
   * hour always exists: those two days never follow each other.
   */
  private static int ordinaryLocalDay() {
    // Tries offsets upward from UTC-12 in steps of one hour; if UTC were the 28th at 05:00, UTC-12
    // would already give the 27th at 17:00 and return 27.
    for (int hours = -12; ; hours++) {
      // setDefault changes the zone for the whole JVM, which is why the caller restores it.
      TimeZone.setDefault(new SimpleTimeZone(hours * 3600000, "GMT"));
      Calendar now = Calendar.getInstance();
      int day = now.get(Calendar.DATE), hour = now.get(Calendar.HOUR_OF_DAY);
      if (day != 28 && day != 31 && hour >= 1 && hour <= 22) return day;
    }
  }

  @Test
  public void contractDueTomorrowGetsOneReminder() throws Exception {
    // The zone is saved first so that finally can put it back.
    TimeZone zone = TimeZone.getDefault();
    int today = ordinaryLocalDay();
    try {
      // The notification sound is registered as playable media with a 50 ms duration, so that the
      // service's player can prepare it.
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.notification_sound),
          new ShadowMediaPlayer.MediaInfo(50, 0));
      set("chery_sub_key_all_documents4", String.format("EV-1;Tiggo 7 Pro;%02d.01.2026;", today + 1) + VIN + ";Не указано;;0;false,false"
          + String.format("|EV-2;Tiggo 4;%02d.01.2026;LVVDB11B5KD000002;Не указано;;0;false,false", today > 15 ? today - 10 : today + 10));
      // EV-1 is dated today+1 and so is due tomorrow, while EV-2 is ten days away in either
      // direction (day 20 gives 10, day 5 gives 15), so only one reminder is expected.
      ServiceController<ServiceNotification> service = Robolectric.buildService(ServiceNotification.class).create().startCommand(0, 1);
      waitFor(() -> notifications().size() == 1);
      Notification reminder = notifications().get(0);
      assertEquals("Tiggo 7 Pro", reminder.extras.getString(Notification.EXTRA_TITLE));
      assertTrue(reminder.extras.getString(Notification.EXTRA_TEXT).startsWith("Завтра вам необходимо"));
      // The service records the first notification flag of EV-1 as sent in the stored contracts.
      waitFor(() -> new ItemDocument(get("chery_sub_key_all_documents4").split("\\|")[0]).isSendNotificationItems.get(0));

      // A second start must post nothing new, and EV-2's flag stays false.
      service.startCommand(0, 2);
      // The sleep gives any work begun by the second command time to finish before the count is
      // checked.
      Thread.sleep(500);
      waitFor(() -> true);
      assertEquals(1, notifications().size());
      assertEquals(false, new ItemDocument(get("chery_sub_key_all_documents4").split("\\|")[1]).isSendNotificationItems.get(0));
      service.destroy();
    } finally {
      TimeZone.setDefault(zone);
    }
  }

  @Test
  public void pushMessageBecomesANotificationThatOpensTheStartScreen() {
    Bundle data = new Bundle();
    data.putString("gcm.notification.body", "Оплатите аренду до 00:00");
    // The gcm.notification.body key gives the RemoteMessage a notification part with that body.
    Robolectric.buildService(ServiceFirebaseMessaging.class).create().get().onMessageReceived(new RemoteMessage(data));
    Notification push = notifications().get(0);
    assertEquals("channel-fbase", push.getChannelId());
    assertEquals("Оплатите аренду до 00:00", push.extras.getString(Notification.EXTRA_TEXT));
    // Tapping the notification opens the start screen.
    assertEquals("com.sydalor.cherysubscription.authorization.ActivityAuthorization0Start",
        shadowOf(push.contentIntent).getSavedIntent().getComponent().getClassName());

    // a message with data only has no notification part: it is passed over
    Bundle dataOnly = new Bundle();
    dataOnly.putString("topic", "chery-sub");
    Robolectric.buildService(ServiceFirebaseMessaging.class).create().get().onMessageReceived(new RemoteMessage(dataOnly));
    assertEquals(1, notifications().size());
  }

  @Test
  public void analyticsGoOutOnlyForAUserWithAProfile() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // MyTracker.events is a static list of tracked calls; it is cleared so that earlier tests
    // don't count.
    MyTracker.events.clear();
    MyTarget.registration(activity);
    MyTarget.authorization(activity);
    MyTarget.addEvent(activity, MyTarget.EVENTS, MyTarget.CLICK_TO_CALL);
    // Without a registered user, none of the three calls sends anything.
    assertTrue(MyTracker.events.isEmpty());

    // Once registeredUser has stored a profile, each call reports the phone as the user id, and
    // the tracker's gender reads 1.
    registeredUser("05.03.2026");
    MyTarget.registration(activity);
    MyTarget.authorization(activity);
    MyTarget.addEvent(activity, MyTarget.EVENTS, MyTarget.CLICK_TO_CALL);
    assertTrue(MyTracker.events.toString(), MyTracker.events.contains("registration:" + PHONE));
    assertTrue(MyTracker.events.contains("login:" + PHONE));
    assertTrue(MyTracker.events.contains("event:" + PHONE + ":{События=click_to_call}"));
    assertEquals(PHONE, MyTracker.getTrackerParams().getCustomUserId());
    assertEquals(1, MyTracker.getTrackerParams().getGender());
  }
}
