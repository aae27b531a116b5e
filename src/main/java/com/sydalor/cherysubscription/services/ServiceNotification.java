/*
 * Runs in the background and, every 30 minutes, reloads the saved contracts (each with a car name
 * and a date) and posts payment reminders based on the current day of the month. The Timer task
 * started in onStartCommand calls getCurrentDate, which fills the time, date and currentHour
 * fields and then calls loadItemsDocument. That method rebuilds itemsDocument from the stored
 * string and runs CheckSendNotification. The check compares each contract's day with today, posts
 * "tomorrow" or "today" notifications and records what was sent in two flag slots per contract. It
 * then writes the list back through saveItemsDocument. These saved flags are what stop a reminder
 * from repeating every half hour. onDestroy stops the timer and the sound player and clears the
 * stored service-started flag.
 */
package com.sydalor.cherysubscription.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.sydalor.cherysubscription.R;
import com.sydalor.cherysubscription.activities.ActivityMainMenu;
import com.sydalor.cherysubscription.api.Function;
import com.sydalor.cherysubscription.authorization.ActivityAuthorization0Start;
import com.sydalor.cherysubscription.items.ItemDocument;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceNotification extends Service {

    private Function function;
    private NotificationManager notificationManager;
    /**
     * Sound played by sendNotification; it is created once in onCreate and released in onDestroy.
     */
    private MediaPlayer player;
    /**
     * A single Timer thread runs every pass, so the date fields and itemsDocument are written and
     * read on that thread, not the main thread.
     */
    private Timer timer;

    // Текущие время и дата
    private String time, date;

    // Договоры, загруженные из памяти устройства
    private ArrayList<ItemDocument> itemsDocument;

    /**
     * Two-digit hour such as "09" set by getCurrentDate, which the checks parse back to an int;
     * the initial empty string would not parse, so getCurrentDate must run before any check.
     */
    private String currentHour = "";


    @Override
    public void onCreate() {
        super.onCreate();
        Log.w("ServiceNotification", "onCreate()");
        // Инициализация
        function = new Function();

        // Звук уведомления
        player = MediaPlayer.create(ServiceNotification.this, R.raw.notification_sound);
        player.setLooping(false); // Устанавливаем цикличность
        player.setVolume(100, 100); // Устанавливаем громкость

        // Получаем системный сервис уведомлений
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Created here but only scheduled in onStartCommand; cancelling it in onDestroy ends every
        // task scheduled on it.
        timer = new Timer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // каждые 30 мин, 1800000 мс
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, first with no delay and then every period. Each
                // run recomputes the date and does a full load, check and save pass.
                getCurrentDate();
            }
        }, 0, 1800000);

        // The start mode returned is the base Service's, so restart behavior after the system
        // kills the process is the framework default.
        return super.onStartCommand(intent, flags, startId);
    }

    // Текущая дата
    private void getCurrentDate(){
        long timeCurrent = System.currentTimeMillis();
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeCurrent);

        // Day and month are zero-padded, and Calendar.MONTH counts from 0. For example, day 5 with
        // MONTH 2 gives "05" and "03", so date becomes "05.03.<year>"; the checks read the day
        // back from its first dot-separated part.
        String tempDate = "" + calendar.get(Calendar.DAY_OF_MONTH);
        if(calendar.get(Calendar.DAY_OF_MONTH) < 10){
            tempDate = "0" + calendar.get(Calendar.DAY_OF_MONTH);
        }

        String tempMonth = "" + (calendar.get(Calendar.MONTH) + 1);
        if (calendar.get(Calendar.MONTH) + 1 < 10){
            tempMonth = "0" + (calendar.get(Calendar.MONTH) + 1);
        }
        String tempYear = "" + calendar.get(Calendar.YEAR);

        // The hour comes from the Date getters, which use the default time zone like the Calendar;
        // it is the 24-hour value padded to two digits, so 9 becomes "09" and 15 stays "15".
        String tempHour = "" + calendar.getTime().getHours();
        if ( calendar.getTime().getHours() < 10) tempHour = "0" + calendar.getTime().getHours();
        String tempMinute = "" + calendar.getTime().getMinutes();
        if ( calendar.getTime().getMinutes() < 10) tempMinute = "0" + calendar.getTime().getMinutes();
        String tempSecond = "" + calendar.getTime().getSeconds();
        if ( calendar.getTime().getSeconds() < 10) tempSecond = "0" + calendar.getTime().getSeconds();

        time = tempHour + ":" + tempMinute + ":" + tempSecond;
        currentHour = tempHour;

        date = tempDate + "." + tempMonth + "." + tempYear ;
        // Loading and checking always follow the date update, so each check sees the day and hour
        // of this run.
        loadItemsDocument();
    }

    // Загрузка Документов из памяти устройства
    private void loadItemsDocument(){

        // Any exception in loading, parsing or checking, such as a day part that is not a number,
        // lands in the catch below, which skips the rest of the check and the save for this run.
        try {

            // The stored value holds all contracts in one string separated by "|", the same format
            // saveItemsDocument writes; split takes a regex, hence the escaped pipe.
            String DOCUMENT = function.getStringResource(getApplicationContext(), Function.KEY_ALL_DOCUMENTS);

            String[] tokens = DOCUMENT.split("\\|");

            //Добавляет в (itemsDocument) объекты документов полученные с базы данных из памяти телефона - DOCUMENT
            Log.w("ServiceNotification", "Проверка загруженных договоров");
            // The list is rebuilt from storage on every run, so the notification flags carry over
            // between runs only through what saveItemsDocument stored last time.
            itemsDocument = new ArrayList<ItemDocument>();
            for (int i = 0; i < tokens.length; i++)
            {
                Log.w(""+i, tokens[i]);
                itemsDocument.add(new ItemDocument(tokens[i]));
            }

            CheckSendNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds notifications the same way as the Firebase messaging service, but the caller supplies
     * the title. It shares the "channel-fbase" channel and the 1000–9998 random id range, and
     * tapping opens ActivityAuthorization0Start.
     */
    private void generateNotification(Context context, String title, String message) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);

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
        intentCall.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intentCall, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel-fbase");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setColor(32768);
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        builder.setSound(alarmSound);
        builder.setContentIntent(contentIntent);
        notificationManager.notify(new Random().nextInt(8999) + 1000, builder.build());
    }

    // Проверка Даты
    private void CheckSendNotification2(){

        // Once-a-day reminder driven by slot 0 alone: between 9:00 and 11:59 the flag is cleared,
        // and from 12:00 on the message is sent once and the flag is set. For example, a run at
        // hour "13" with the flag false posts the message, and the run at 13:30 finds the flag
        // true and stays quiet.
        for (int k = 0; k < itemsDocument.size(); k++) {
            if (Integer.valueOf(currentHour) >= 9 && Integer.valueOf(currentHour) < 12 && itemsDocument.get(k).isSendNotificationItems.get(0)) {
                Log.w("ServiceNotification", "Обнуление уведомления " + itemsDocument.get(k).carName);
                itemsDocument.get(k).isSendNotificationItems.set(0, false);
            }
            else if (Integer.valueOf(currentHour) >= 12 && !itemsDocument.get(k).isSendNotificationItems.get(0)) {

                Log.w("ServiceNotification", "Отправление уведомления " + itemsDocument.get(k).carName);
                itemsDocument.get(k).isSendNotificationItems.set(0, true);
                // Отправка уведомления с названием
                generateNotification(getApplicationContext(), itemsDocument.get(k).carName,"Вам необходимо произвести фотографирование и оплату аренды, иначе в 00 часов 00 минут автомобиль будет заблокирован");
            }
        }

        // Сохранение обектов в память устройства
        saveItemsDocument();
    }

    // Проверка Даты
    private void CheckSendNotification(){

        // First loop, slot 1, the "today" message. It is sent once after noon on the contract day,
        // or already on the 28th for contracts dated 28–31. Slot 0 is set too, so on the 28th a
        // contract due on the 29th does not also get the "tomorrow" message in the second loop.
        for (int k = 0; k < itemsDocument.size(); k++) {

            if(isDay28ForContractDated28To31(itemsDocument.get(k)) && Integer.valueOf(currentHour) >= 12
                    && !itemsDocument.get(k).isSendNotificationItems.get(1)) {
                // notification в 28 число отправка уведомления что автомобиль будет заблокирован в 29 числе
                itemsDocument.get(k).isSendNotificationItems.set(1, true);
                itemsDocument.get(k).isSendNotificationItems.set(0, true);
                generateNotification(getApplicationContext(),itemsDocument.get(k).carName, "Сегодня вам необходимо произвести фотографирование и оплату аренды, иначе в 00 часов 00 минут автомобиль будет заблокирован");
            }
            else if(compareTwoDate(itemsDocument.get(k)) == 0
                    && Integer.valueOf(currentHour) >= 12
                    && !itemsDocument.get(k).isSendNotificationItems.get(1)
                    ) {
                // notification отправка уведомления что автомобиль будет заблокирован сегодня в 00 часов 00 минут

                itemsDocument.get(k).isSendNotificationItems.set(1, true);
                itemsDocument.get(k).isSendNotificationItems.set(0, true);
                generateNotification(getApplicationContext(),itemsDocument.get(k).carName, "Сегодня вам необходимо произвести фотографирование и оплату аренды, иначе в 00 часов 00 минут автомобиль будет заблокирован");
            }
            else if(compareTwoDate(itemsDocument.get(k)) != 0 && compareTwoDate(itemsDocument.get(k)) != 1 && compareTwoDate(itemsDocument.get(k)) != 2 && compareTwoDate(itemsDocument.get(k)) != 3 && itemsDocument.get(k).isSendNotificationItems.get(1)) {
                // Slot 1 is cleared only when the difference is outside 0–3, so a flag set on the
                // 28th stays set through the contract day. For contract day 30, the message is
                // sent on the 28th (difference 2), the flag is kept on the 29th (1) and 30th (0)
                // so no second "today" message follows, and it is cleared on the 31st (-1).
                itemsDocument.get(k).isSendNotificationItems.set(1, false);
            }
        }

        // Second loop, slot 0, the "tomorrow" message. It is sent once on the 27th for contracts
        // dated 28–31, and on the day before the contract day otherwise. For contract day 28 both
        // conditions hold on the 27th, but the first one sets the flag, so only one message goes
        // out.
        for (int k = 0; k < itemsDocument.size(); k++) {

            if (isDay27ForContractDated28To31(itemsDocument.get(k)) && !itemsDocument.get(k).isSendNotificationItems.get(0)) {
                // notification отправка в 27 число и проверка если равна 28 дате, то отправка сообщения
                itemsDocument.get(k).isSendNotificationItems.set(0, true);
                generateNotification(getApplicationContext(),itemsDocument.get(k).carName, "Завтра вам необходимо произвести фотографирование и оплату аренды по договору от " + itemsDocument.get(k).date + " числа");
            }
            if (compareTwoDate(itemsDocument.get(k)) == 1 && !itemsDocument.get(k).isSendNotificationItems.get(0)) {
                // notification
                itemsDocument.get(k).isSendNotificationItems.set(0, true);
                generateNotification(getApplicationContext(),itemsDocument.get(k).carName, "Завтра вам необходимо произвести фотографирование и оплату аренды по договору от " + itemsDocument.get(k).date + " числа");
            }
            // Slot 0 is cleared on every day that is not the day before the contract day (nor the
            // 27th, which sends it for contracts dated 28-31), which re-arms it for the next month.
            if (compareTwoDate(itemsDocument.get(k)) != 1 && !isDay27ForContractDated28To31(itemsDocument.get(k)) && itemsDocument.get(k).isSendNotificationItems.get(0)) {
                itemsDocument.get(k).isSendNotificationItems.set(0, false);
            }
        }

        // Saving after both loops keeps the flag changes; without it the next run would reload the
        // old flags and repeat the reminders.
        saveItemsDocument();
    }

    // Сохранение обектов в память устройства
    private void saveItemsDocument(){
        // An empty list writes nothing, so the stored documents and KEY_HAS_DOCUMENTS keep their
        // previous values.
        if (itemsDocument.size()>0)
        {
            StringBuilder html = new StringBuilder();

            for (int i = 0; i < itemsDocument.size(); i++)
            {
                // Each contract is written with its toString and joined by "|" with no trailing
                // separator, which loadItemsDocument splits apart again; the round trip relies on
                // that text containing no "|".
                html.append(itemsDocument.get(i).toString() );
                if( i != itemsDocument.size()-1)
                {
                    html.append("|");
                }
            }

            function.setStringResource(getApplicationContext(), Function.KEY_HAS_DOCUMENTS, "true");
            function.setStringResource(getApplicationContext(), Function.KEY_ALL_DOCUMENTS, html.toString());

            Log.w("ServiceNotification", "Проверка сохраненных договоров");
            Log.w("KEY_HAS_DOCUMENTS", function.getStringResource(getApplicationContext(), Function.KEY_HAS_DOCUMENTS));
            Log.w("KEY_ALL_DOCUMENTS", function.getStringResource(getApplicationContext(), Function.KEY_ALL_DOCUMENTS));
        }
    }

    // Разница дней месяца: день договора минус текущий день
    // @return 0 - если даты равны
    // @return 1 - если 1 дата больше на день 2 даты
    // @return 2 - если 1 дата больше на 2 дня 2 даты
    // @return 3 - если 1 дата больше на 3 дня 2 даты
    private int compareTwoDate(ItemDocument document){

        // день текущей даты
        int currentDay = Integer.valueOf(date.split("\\.")[0]);

        // день даты договора
        int itemDate = Integer.valueOf(document.date.split("\\.")[0]);

        // Only day numbers are compared and month and year are ignored. Contract day 15 gives 1 on
        // the 14th and 0 on the 15th, while contract day 1 on the 31st gives -30 rather than 1.
        return itemDate - currentDay;
    }

    /**
     * True on the 27th for contract days 28–31, which drives the "tomorrow" message for days a
     * short month may not have. For example, today 27 and contract 30 gives true, while
     * compareTwoDate gives 3.
     */
    private boolean isDay27ForContractDated28To31(ItemDocument document){

        // день текущей даты
        int currentDay = Integer.valueOf(date.split("\\.")[0]);

        // день даты договора
        int itemDate = Integer.valueOf(document.date.split("\\.")[0]);

        return (currentDay == 27
                && (itemDate == 28 || itemDate == 29 || itemDate == 30 || itemDate == 31));
    }

    /**
     * Same contract-day range as above but for the 28th, which drives the "today" message after
     * noon; for example, today 28 and contract 31 gives true.
     */
    private boolean isDay28ForContractDated28To31(ItemDocument document){

        // день текущей даты
        int currentDay = Integer.valueOf(date.split("\\.")[0]);

        // день даты договора
        int itemDate = Integer.valueOf(document.date.split("\\.")[0]);

        return (currentDay == 28 && (itemDate == 28 || itemDate == 29 || itemDate == 30 || itemDate == 31));
    }


    /**
     * The sound comes from the MediaPlayer created in onCreate, not from the notification. Request
     * code 1 with FLAG_UPDATE_CURRENT reuses one pending intent to ActivityMainMenu, and ids fall
     * in 0–999.
     */
    public void sendNotification(String title,String text) {
        // Включаем звук уведомления :
        player.start();
        Log.w("ServiceNotification", "Отправление уведомления");

        Intent intent = new Intent(this, ActivityMainMenu.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.app_logo)//иконка уведомления
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)//уведомление закроется по клику на него
                .setContentIntent(pendingIntent)
                .build();

        notificationManager.notify(new Random().nextInt(1000), builder);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service runs only through start
        // requests.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.w("ServiceNotification", "onDestroy()");
        // Resets the stored started flag so that code reading KEY_SERVICE_NOTIFICATION_START sees
        // the service as stopped.
        if (function.getStringResource(getApplicationContext(), Function.KEY_SERVICE_NOTIFICATION_START).equals("true")) {
            function.setStringResource(getApplicationContext(), Function.KEY_SERVICE_NOTIFICATION_START, "false");
        }

        // After release the player cannot be started again, so sendNotification must not run once
        // the service is destroyed.
        player.stop();
        player.release();

        // Cancelling ends the Timer thread and any later runs, while a pass that is already
        // executing finishes first.
        timer.cancel(); // останавливаем таймер
    }
}
