// Stand-in for the Yandex AppMetrica analytics SDK: events are written to Android's log.
package com.yandex.metrica;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class YandexMetrica {
    private static final String TAG = "YandexMetrica";

    public static void onResumeActivity(Activity activity) {
        Log.d(TAG, "resume " + activity.getClass().getName());
    }

    public static void onPauseActivity(Activity activity) {
        Log.d(TAG, "pause " + activity.getClass().getName());
    }

    public static void reportEvent(String event) {
        Log.i(TAG, "event " + event);
    }

    public static void reportEvent(String event, Map<String, Object> attributes) {
        Log.i(TAG, "event " + event + " " + attributes);
    }
}
