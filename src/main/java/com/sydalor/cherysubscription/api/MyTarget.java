/*
 * Sends analytics events to the MyTracker SDK, but only for users whose stored HAS_PROFILE flag is
 * "true"; for anyone else every method does nothing. Each tracking method first calls init, which
 * sets the tracker's user id from the stored phone along with gender and periods, then starts the
 * tracker and records a launch before the event is sent.
 */
package com.sydalor.cherysubscription.api;

import android.app.Activity;

import com.my.tracker.MyTracker;

import java.util.HashMap;
import java.util.Map;

public class MyTarget {

  /**
   * One shared Function instance reads the stored settings for all the static methods.
   */
  private static Function function = new Function();


  public static String EVENTS = "События";

  public static String CLICK_TO_CALL = "click_to_call"; // Нажатие на "Позвонить"
  public static String CLICK_TO_VIEW = "click_to_view"; // Нажатие на " Подробнее"
  public static String CLICK_TO_ORDER = "click_to_order"; // Нажатие на "Заказать"

  /**
   * Any exception while configuring or starting the tracker is caught and printed, so a failed
   * setup does not stop the caller. Gender is set only for the exact stored values male or female.
   */
  public static void init(Activity activity){
    if(function.getStringResource(activity.getApplicationContext(), Function.HAS_PROFILE).equals("true")){
      try {
        MyTracker.getTrackerParams().setCustomUserId(function.getStringResource(activity.getApplicationContext(), Function.KEY_PHONE));
        MyTracker.getTrackerConfig().setBufferingPeriod(15);
        MyTracker.getTrackerConfig().setForcingPeriod(15);
        // 1 = male, 2 = female
        if(function.getStringResource(activity.getApplicationContext(),Function.KEY_GENDER).equals("male")){
          MyTracker.getTrackerParams().setGender(1);
        }else if(function.getStringResource(activity.getApplicationContext(),Function.KEY_GENDER).equals("female")) MyTracker.getTrackerParams().setGender(2);

        MyTracker.initTracker("YOUR_MYTRACKER_SDK_KEY", activity.getApplication());
        MyTracker.trackLaunchManually(activity);
      }catch (Exception e){
        e.printStackTrace();
      }
    }
  }

  public static void registration(Activity activity){
    if(function.getStringResource(activity.getApplicationContext(), Function.HAS_PROFILE).equals("true")){
      init(activity);
      MyTracker.trackRegistrationEvent(function.getStringResource(activity.getApplicationContext(), Function.KEY_PHONE), "Регистрация");
    }
  }

  public static void authorization(Activity activity){
    if(function.getStringResource(activity.getApplicationContext(), Function.HAS_PROFILE).equals("true")) {
      init(activity);
      MyTracker.trackLoginEvent(function.getStringResource(activity.getApplicationContext(),Function.KEY_PHONE), "Авторизация");
    }
  }



  /**
   * Wraps the pair value1 to value2 in a one-entry map and passes it to trackEvent, with the
   * stored phone as the first argument.
   */
  public static void addEvent(Activity activity, String value1, String value2){
    if(function.getStringResource(activity.getApplicationContext(), Function.HAS_PROFILE).equals("true")) {
      init(activity);
      Map<String,String> map = new HashMap<String, String>();
      map.put(value1,value2);
      MyTracker.trackEvent(function.getStringResource(activity.getApplicationContext(), Function.KEY_PHONE), map);
    }
  }


}
