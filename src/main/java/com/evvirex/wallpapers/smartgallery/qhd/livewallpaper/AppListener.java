/*
 * Schedules the repeating wakeup alarm for the wallpaper changer and hands each alarm to
 * AppService as wakeful work.
 */
package com.evvirex.wallpapers.smartgallery.qhd.livewallpaper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import com.commonsware.cwac.wakeful.WakefulIntentService;

public class AppListener implements WakefulIntentService.AlarmListener {

    private static final int ONE_MINUTE = 60 * 1000;

    @Override
    public void scheduleAlarms(AlarmManager mgr, PendingIntent pi, Context ctxt) {
        // The first alarm fires at once, then roughly every saved interval. The default 720
        // minutes gives 720 × 60,000 = 43,200,000 ms, about twelve hours.
        mgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime(), Settings.GetIntervalValue(ctxt) * ONE_MINUTE, pi);
    }

    @Override
    public void sendWakefulWork(Context ctxt) {
        WakefulIntentService.sendWakefulWork(ctxt, AppService.class);
    }

    @Override
    public long getMaxAge() {
        return(30 * ONE_MINUTE);
    }
}
