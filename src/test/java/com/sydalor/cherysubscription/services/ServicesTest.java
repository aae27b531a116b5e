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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class ServicesTest extends AppTest {

  private List<Notification> notifications() {
    return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
  }

  private static String day(int fromToday) {
    Calendar calendar = Calendar.getInstance();
    calendar.add(Calendar.DATE, fromToday);
    return new SimpleDateFormat("dd.MM.yyyy").format(calendar.getTime());
  }

  @Test
  public void contractDueTomorrowGetsOneReminder() throws Exception {
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.notification_sound),
        new ShadowMediaPlayer.MediaInfo(50, 0));
    set("chery_sub_key_all_documents4", "EV-1;Tiggo 7 Pro;" + day(1) + ";" + VIN + ";Не указано;;0;false,false"
        + "|EV-2;Tiggo 4;" + day(Calendar.getInstance().get(Calendar.DATE) > 15 ? -10 : 10) + ";LVVDB11B5KD000002;Не указано;;0;false,false");
    ServiceController<ServiceNotification> service = Robolectric.buildService(ServiceNotification.class).create().startCommand(0, 1);
    waitFor(() -> notifications().size() == 1);
    Notification reminder = notifications().get(0);
    assertEquals("Tiggo 7 Pro", reminder.extras.getString(Notification.EXTRA_TITLE));
    assertTrue(reminder.extras.getString(Notification.EXTRA_TEXT).startsWith("Завтра вам необходимо"));
    waitFor(() -> new ItemDocument(get("chery_sub_key_all_documents4").split("\\|")[0]).isSendNotificationItems.get(0));

    service.startCommand(0, 2);
    Thread.sleep(500);
    waitFor(() -> true);
    assertEquals(1, notifications().size());
    assertEquals(false, new ItemDocument(get("chery_sub_key_all_documents4").split("\\|")[1]).isSendNotificationItems.get(0));
    service.destroy();
  }

  @Test
  public void pushMessageBecomesANotificationThatOpensTheStartScreen() {
    Bundle data = new Bundle();
    data.putString("gcm.notification.body", "Оплатите аренду до 00:00");
    Robolectric.buildService(ServiceFirebaseMessaging.class).create().get().onMessageReceived(new RemoteMessage(data));
    Notification push = notifications().get(0);
    assertEquals("channel-fbase", push.getChannelId());
    assertEquals("Оплатите аренду до 00:00", push.extras.getString(Notification.EXTRA_TEXT));
    assertEquals("com.sydalor.cherysubscription.authorization.ActivityAuthorization0Start",
        shadowOf(push.contentIntent).getSavedIntent().getComponent().getClassName());
  }

  @Test
  public void analyticsGoOutOnlyForAUserWithAProfile() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    MyTracker.events.clear();
    MyTarget.registration(activity);
    MyTarget.authorization(activity);
    MyTarget.addEvent(activity, MyTarget.EVENTS, MyTarget.CLICK_TO_CALL);
    assertTrue(MyTracker.events.isEmpty());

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
