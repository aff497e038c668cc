// Stand-in for CWAC Wakeful's alarm receiver: when the alarm fires, builds the AlarmListener named
// in the intent (or saved by scheduleAlarms) and calls its sendWakefulWork. Any other broadcast
// (e.g. boot completed) reschedules the saved listener's alarms.
package com.commonsware.cwac.wakeful;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctxt, Intent intent) {
        String name = intent == null ? null : intent.getStringExtra(WakefulIntentService.EXTRA_LISTENER);
        boolean alarm = name != null;
        if (!alarm) name = WakefulIntentService.prefs(ctxt).getString(WakefulIntentService.PREF_LISTENER, null);
        if (name == null) return;
        try {
            WakefulIntentService.AlarmListener listener = (WakefulIntentService.AlarmListener)
                    Class.forName(name).getDeclaredConstructor().newInstance();
            if (alarm) {
                WakefulIntentService.prefs(ctxt).edit()
                        .putLong(WakefulIntentService.PREF_LAST_ALARM, System.currentTimeMillis()).apply();
                listener.sendWakefulWork(ctxt);
            } else {
                WakefulIntentService.scheduleAlarms(listener, ctxt, true);
            }
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.e("AlarmReceiver", "cannot create listener " + name, e);
        }
    }
}
