/*
 * Sends analytics events and a user profile through the AppMetrica SDK, reading the profile flag,
 * phone, name and gender through a shared Function instance. Each addEvent overload reports only
 * when the HAS_PROFILE value is "true". It uses the phone as the event name and a hand-built JSON
 * string as the parameters, then calls init, which activates the SDK and reports the user profile
 * again. pause and resume pass an activity's session state on to the SDK.
 */
package com.sydalor.cherysubscription.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;
import com.yandex.metrica.profile.Attribute;
import com.yandex.metrica.profile.GenderAttribute;
import com.yandex.metrica.profile.UserProfile;

public class AppMetricaRequest {
    private static Function function = new Function();

    public static String EVENTS = "События";

    public static String CLICK_TO_CALL = "click_to_call";
    public static String CLICK_TO_VIEW = "click_to_view";
    public static String CLICK_TO_ORDER = "click_to_order";


    public static String START_SCREEN = "Начальный экран";
    public static String MAIN_MENU = "Главное меню";


    public static void addEvent(Activity ac, String nameEvent, String desc) {
        boolean hasProfile = function.getStringResource(ac.getApplicationContext(), Function.HAS_PROFILE).equals("true");
        if (hasProfile) {
            // Example: nameEvent "click_to_call" and desc "main" give {"click_to_call": "main"}.
            String json = "{"+
                    "\"" + nameEvent +"\": \"" + desc + "\"" +
                    "}";
            YandexMetrica.reportEvent(function.getStringResource(ac.getApplicationContext(), Function.KEY_PHONE), json);
            init(ac.getApplicationContext(), ac.getApplication());
        }
    }

    public static void addEvent(Activity ac, String event, String nameEvent, String desc) {
        boolean hasProfile = function.getStringResource(ac.getApplicationContext(), Function.HAS_PROFILE).equals("true");
        if (hasProfile) {
            // Nests the pair under event, so event EVENTS, nameEvent CLICK_TO_VIEW and desc "x"
            // give {"События": {"click_to_view": "x"}} spread over several lines.
            String json = "{\n" +
                    "    \"" + event + "\": {\n" +
                    "        \"" + nameEvent + "\": \"" + desc + "\"\n" +
                    "    }\n" +
                    "}";
            YandexMetrica.reportEvent(function.getStringResource(ac.getApplicationContext(), Function.KEY_PHONE), json);
            init(ac.getApplicationContext(), ac.getApplication());
        }
    }


    /**
     * Activates the SDK with location tracking and turns on automatic activity tracking. It then
     * sets the profile id to the phone and reports name and gender. Exceptions are caught and
     * printed, so an exception from the SDK or the reads does not reach callers.
     */
    public static void init(Context context, Application application) {
        try {
            // Creating an extended library configuration.
            YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY")
                    .withLocationTracking(true).build();
            // Initializing the AppMetrica SDK.
            YandexMetrica.activate(context, config);
            // Automatic tracking of user activity.
            YandexMetrica.enableActivityAutoTracking(application);

            // Gender defaults to MALE and becomes FEMALE only when the value read for KEY_GENDER
            // is exactly "female"; any other value, including "male", keeps MALE.
            GenderAttribute.Gender genderPref = GenderAttribute.Gender.MALE;
            if (function.getStringResource(context, Function.KEY_GENDER).equals("male"))
                genderPref = GenderAttribute.Gender.MALE;
            else if (function.getStringResource(context, Function.KEY_GENDER).equals("female"))
                genderPref = GenderAttribute.Gender.FEMALE;


            final UserProfile userProfile = UserProfile.newBuilder()
                    .apply(Attribute.name().withValue(function.getStringResource(context, Function.KEY_NAME)))
                    .apply(Attribute.gender().withValue(genderPref))
                    .build();
            YandexMetrica.setUserProfileID(function.getStringResource(context, Function.KEY_PHONE));
            YandexMetrica.reportUserProfile(userProfile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void pause(Activity activity) {
        YandexMetrica.pauseSession(activity);
    }
    public static void resume(Activity activity) {
        YandexMetrica.resumeSession(activity);
    }

}
