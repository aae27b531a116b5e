// Stand-in for the MyTracker SDK (com.my.tracker, not served by a registry): only the members that
// api/MyTarget calls. Nothing is sent anywhere; it keeps what it is given (user id, gender, events)
// so that a run can see it.
package com.my.tracker;

import android.app.Activity;
import android.app.Application;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MyTracker {
  private static final MyTrackerParams params = new MyTrackerParams();
  private static final MyTrackerConfig config = new MyTrackerConfig();
  /** What was tracked, in order: "launch", "registration:<id>", "login:<id>", "event:<name>:<values>". */
  public static final List<String> events = new CopyOnWriteArrayList<>();

  private MyTracker() {
  }

  public static MyTrackerParams getTrackerParams() {
    return params;
  }

  public static MyTrackerConfig getTrackerConfig() {
    return config;
  }

  public static void initTracker(String sdkKey, Application application) {
  }

  public static void trackLaunchManually(Activity activity) {
    events.add("launch");
  }

  public static void trackRegistrationEvent(String userId, String value) {
    events.add("registration:" + userId);
  }

  public static void trackLoginEvent(String userId, String value) {
    events.add("login:" + userId);
  }

  public static void trackEvent(String name, Map<String, String> values) {
    events.add("event:" + name + ":" + values);
  }

  public static final class MyTrackerParams {
    private volatile String customUserId;
    private volatile int gender;

    public void setCustomUserId(String customUserId) {
      this.customUserId = customUserId;
    }

    public String getCustomUserId() {
      return customUserId;
    }

    public void setGender(int gender) {
      this.gender = gender;
    }

    public int getGender() {
      return gender;
    }
  }

  public static final class MyTrackerConfig {
    public void setBufferingPeriod(int seconds) {
    }

    public void setForcingPeriod(int seconds) {
    }
  }
}
