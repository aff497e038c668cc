// Stand-in for the Crashlytics crash-report kit: exceptions are written to Android's log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "logException", throwable);
    }
}
