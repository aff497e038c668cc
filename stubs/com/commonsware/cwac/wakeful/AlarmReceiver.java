// Stand-in for CWAC Wakeful's alarm receiver: when the alarm fires, builds the AlarmListener named
// in the intent and calls its sendWakefulWork.
package com.commonsware.cwac.wakeful;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctxt, Intent intent) {
        String name = intent.getStringExtra(WakefulIntentService.EXTRA_LISTENER);
        try {
            ((WakefulIntentService.AlarmListener) Class.forName(name).getDeclaredConstructor().newInstance())
                    .sendWakefulWork(ctxt);
        } catch (ReflectiveOperationException e) {
            Log.e("AlarmReceiver", "cannot create listener " + name, e);
        }
    }
}
