// Stand-in for CWAC WakefulIntentService: an IntentService whose work runs under a partial wake
// lock taken by sendWakefulWork, plus alarm scheduling through AlarmReceiver.
package com.commonsware.cwac.wakeful;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class WakefulIntentService extends IntentService {

    public interface AlarmListener {
        void scheduleAlarms(AlarmManager mgr, PendingIntent pi, Context ctxt);

        void sendWakefulWork(Context ctxt);

        long getMaxAge();
    }

    static final String NAME = "com.commonsware.cwac.wakeful.WakefulIntentService";
    static final String EXTRA_LISTENER = NAME + ".LISTENER";

    private static PowerManager.WakeLock lock;

    private static synchronized PowerManager.WakeLock getLock(Context context) {
        if (lock == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext()
                    .getSystemService(Context.POWER_SERVICE);
            lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, NAME);
            lock.setReferenceCounted(true);
        }
        return lock;
    }

    public WakefulIntentService(String name) {
        super(name);
    }

    protected abstract void doWakefulWork(Intent intent);

    public static void sendWakefulWork(Context ctxt, Class<?> clsService) {
        getLock(ctxt).acquire();
        ctxt.startService(new Intent(ctxt, clsService));
    }

    // the alarm's broadcast names the listener whose sendWakefulWork AlarmReceiver calls
    private static PendingIntent alarmIntent(Context ctxt, String listener) {
        Intent i = new Intent(ctxt, AlarmReceiver.class).putExtra(EXTRA_LISTENER, listener);
        return PendingIntent.getBroadcast(ctxt, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * force and getMaxAge are ignored, so the listener's scheduleAlarms runs on every call; CWAC
     * checks the last alarm time first.
     */
    public static void scheduleAlarms(AlarmListener listener, Context ctxt, boolean force) {
        AlarmManager mgr = (AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE);
        String name = listener.getClass().getName();
        listener.scheduleAlarms(mgr, alarmIntent(ctxt, name), ctxt);
    }

    public static void cancelAlarms(Context ctxt) {
        AlarmManager mgr = (AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = alarmIntent(ctxt, null);
        mgr.cancel(pi);
        pi.cancel();
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            doWakefulWork(intent);
        } finally {
            PowerManager.WakeLock l = getLock(this);
            if (l.isHeld()) l.release();
        }
    }
}
