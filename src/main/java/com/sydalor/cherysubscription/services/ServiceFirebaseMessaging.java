/*
 * Receives Firebase Cloud Messaging pushes and turns the body of each push's notification part
 * into a local system notification. onMessageReceived passes the body to generateNotification.
 * That method makes sure the high-importance channel exists on Android 8+, then builds a big-text
 * notification with a fixed title and the default notification sound. Tapping it opens
 * ActivityAuthorization0Start, and it is posted under a random id. sendMyNotification builds a
 * simpler notification of the same kind straight from a RemoteMessage.
 */
package com.sydalor.cherysubscription.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sydalor.cherysubscription.R;
import com.sydalor.cherysubscription.api.Function;
import com.sydalor.cherysubscription.authorization.ActivityAuthorization0Start;

import java.util.Random;

public class ServiceFirebaseMessaging extends FirebaseMessagingService {

    Function function = new Function();

    // получаем сообщение от firebase
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // a message with a data payload only has no notification part
        if (remoteMessage.getNotification() != null)
            generateNotification(getApplicationContext(), remoteMessage.getNotification().getBody());
    }

    /**
     * The id is drawn from 1000–9998 (nextInt(8999) gives 0–8998, plus 1000), so most pushes show
     * as separate notifications; two equal draws would replace the earlier one.
     */
    private void generateNotification(Context context, String message) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android 8 (O); creating a channel whose id is already
        // registered keeps the user's settings for it, so repeating this on every message does not
        // reset them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "channel-fbase";
            CharSequence channelName = "demoFbase";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        Intent intentCall = new Intent(getApplicationContext(), ActivityAuthorization0Start.class);
        // With CLEAR_TOP, if the start activity is already in the task, the activities above it
        // are closed instead of a second copy being stacked.
        intentCall.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 gives every notification the same pending intent, so it must stay usable
        // after a tap.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intentCall, PendingIntent.FLAG_IMMUTABLE);

        // This id must match the channel created above, because on Android 8+ a notification
        // posted to a channel that does not exist is not shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel-fbase");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setColor(32768);
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }
        // BigTextStyle lets the expanded notification show the whole message, while setContentText
        // below is the one-line collapsed text.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle("Chery Подписка");
        builder.setContentText(message);
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        builder.setSound(alarmSound);
        builder.setContentIntent(contentIntent);
        notificationManager.notify(new Random().nextInt(8999) + 1000, builder.build());
    }

    /**
     * Needs a push that has a notification part, because the body is read without a check. Request
     * code 489 keeps this pending intent apart from the code-0 one above, and ids fall in 0–999,
     * below generateNotification's range.
     */
    private void sendMyNotification(RemoteMessage remoteMessage){

        Intent intent = new Intent(getApplicationContext(), ActivityAuthorization0Start.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 489 /* Request code */, intent,
                PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Chery Подписка")
                .setContentText(remoteMessage.getNotification().getBody())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(new Random().nextInt(1000) /* ID of notification */, notificationBuilder.build());
    }

}
