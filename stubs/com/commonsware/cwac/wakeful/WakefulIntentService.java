// Stand-in for CWAC WakefulIntentService: an IntentService whose work runs under a partial wake
// lock taken by sendWakefulWork, plus alarm scheduling through AlarmReceiver.
package com.commonsware.cwac.wakeful;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;

public abstract class WakefulIntentService extends IntentService {

    public interface AlarmListener {
        void scheduleAlarms(AlarmManager mgr, PendingIntent pi, Context ctxt);

        void sendWakefulWork(Context ctxt);

        long getMaxAge();
    }

    static final String NAME = "com.commonsware.cwac.wakeful.WakefulIntentService";
    static final String EXTRA_LISTENER = NAME + ".LISTENER";
    static final String PREF_LAST_ALARM = "lastAlarm";
    static final String PREF_LISTENER = "listener";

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
        setIntentRedelivery(true);
    }

    protected abstract void doWakefulWork(Intent intent);

    public static void sendWakefulWork(Context ctxt, Class<?> clsService) {
        getLock(ctxt).acquire();
        ctxt.startService(new Intent(ctxt, clsService));
    }

    static SharedPreferences prefs(Context ctxt) {
        return ctxt.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static PendingIntent alarmIntent(Context ctxt, String listener, int flags) {
        Intent i = new Intent(ctxt, AlarmReceiver.class);
        if (listener != null) i.putExtra(EXTRA_LISTENER, listener);
        return PendingIntent.getBroadcast(ctxt, 0, i, flags);
    }

    public static void scheduleAlarms(AlarmListener listener, Context ctxt, boolean force) {
        SharedPreferences prefs = prefs(ctxt);
        long last = prefs.getLong(PREF_LAST_ALARM, 0);
        boolean stale = last == 0 || System.currentTimeMillis() - last > listener.getMaxAge();
        boolean missing = alarmIntent(ctxt, null, PendingIntent.FLAG_NO_CREATE) == null;
        if (!force && !stale && !missing) return;
        String name = listener.getClass().getName();
        prefs.edit().putString(PREF_LISTENER, name)
                .putLong(PREF_LAST_ALARM, System.currentTimeMillis()).apply();
        AlarmManager mgr = (AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE);
        listener.scheduleAlarms(mgr, alarmIntent(ctxt, name, PendingIntent.FLAG_UPDATE_CURRENT), ctxt);
    }

    public static void cancelAlarms(Context ctxt) {
        AlarmManager mgr = (AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = alarmIntent(ctxt, null, PendingIntent.FLAG_UPDATE_CURRENT);
        mgr.cancel(pi);
        pi.cancel();
        prefs(ctxt).edit().remove(PREF_LAST_ALARM).remove(PREF_LISTENER).apply();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A redelivered intent lost its lock with the old process: take it again.
        if ((flags & START_FLAG_REDELIVERY) != 0 || !getLock(this).isHeld()) {
            getLock(this).acquire();
        }
        return super.onStartCommand(intent, flags, startId);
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
