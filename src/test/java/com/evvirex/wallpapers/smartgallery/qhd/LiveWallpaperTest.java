/*
 * Robolectric tests of the live-wallpaper feature. They cover the settings screen, reached from
 * main's menu or opened alone; Start and Stop, which schedule and cancel a repeating alarm; and
 * the alarm-to-AppService chain that fetches and sets an HD wallpaper. They also check the order
 * in which each category's wallpapers are walked and the Wi-Fi-only rule. Tests seed preferences
 * through the static Settings helpers before opening screens. A changed system wallpaper id marks
 * a new wallpaper, and current() reads the stored JSON list at the stored position to name it.
 */
package com.evvirex.wallpapers.smartgallery.qhd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.evvirex.wallpapers.smartgallery.qhd.activity.LiveWallpaperSettings;
import com.evvirex.wallpapers.smartgallery.qhd.activity.MainActivity;
import com.evvirex.wallpapers.smartgallery.qhd.entity.ImageEntity;
import com.evvirex.wallpapers.smartgallery.qhd.livewallpaper.AppListener;
import com.evvirex.wallpapers.smartgallery.qhd.livewallpaper.AppService;
import com.evvirex.wallpapers.smartgallery.qhd.livewallpaper.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest extends AppTestBase {
    private static final String HD = "http://wallpapers.example:90/images/hd/w";
    private final Application app = RuntimeEnvironment.getApplication();
    private final WallpaperManager wpm = WallpaperManager.getInstance(app);
    private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private MainActivity main;

    /**
     * Main is built once per test and reused by later calls; waiting for more than 3 categories
     * lets the settings screen open with them loaded.
     */
    private LiveWallpaperSettings open() {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> main.getCategoryEntities().size() > 3);
        }
        shadowOf(main).clickMenuItem(R.id.menu_live_wallpapers);
        return Robolectric.buildActivity(LiveWallpaperSettings.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper lets the click's dialog be shown before it is read back.
     */
    private static AlertDialog pick(Activity a, int row) {
        a.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String items(AlertDialog d) {
        return Arrays.toString(shadowOf(d).getItems());
    }

    private int wallpaperId() {
        return wpm.getWallpaperId(WallpaperManager.FLAG_SYSTEM);
    }

    /** The URL of the wallpaper set last, as the walk's saved JSON and position name it. */
    private String current() throws Exception {
        // Positions count from 1, so a stored position of 1 names the array's first URL.
        return new JSONArray(Settings.GetJsonArray(app)).getString(Settings.GetCurrentPosition(app) - 1);
    }

    /** Runs AppService.SetWallpaper off the main thread; returns the URL set, or null if none was. */
    private String set() throws Exception {
        // The id is read before the run; an unchanged id afterwards means nothing was set, and
        // then current() is not read.
        int id = wallpaperId();
        Thread t = new Thread(() -> AppService.SetWallpaper(app));
        t.start();
        waitFor(() -> !t.isAlive());
        return wallpaperId() == id ? null : current();
    }

    @Test
    public void settingsShowAndSavePicks() {
        Settings.SaveInterval(app, 60);
        Settings.SaveCategory(app, 2);
        Settings.SaveTypeCategory(app, 1);
        LiveWallpaperSettings s = open();
        assertEquals("1 hour", text(s, R.id.intervalValue));
        // With My liked and History listed, category values run from -1 for My liked and -2 for
        // History, then 0 for All up to 3 for Abstract, so the saved 2 shows City.
        assertEquals("City", text(s, R.id.categoryValue));
        assertEquals("Top rating", text(s, R.id.categoryTypeValue));
        shadowOf(pick(s, R.id.intervalLayout)).clickOnItem(0);
        assertEquals(15, Settings.GetIntervalValue(app));
        assertEquals("15 minutes", text(s, R.id.intervalValue));
        shadowOf(pick(s, R.id.categoryTypeLayout)).clickOnItem(2);
        assertEquals(2, Settings.GetTypeCategory(app));
        assertEquals("Top likes", text(s, R.id.categoryTypeValue));
        AlertDialog d = pick(s, R.id.categoryLayout);
        assertEquals("[My liked, History, All, Nature, City, Abstract]", items(d));
        shadowOf(d).clickOnItem(0);
        assertEquals(-1, Settings.GetCategoryValue(app));
        assertEquals("My liked", text(s, R.id.categoryValue));
        // Choosing My liked hides the rating-type row.
        assertEquals(View.GONE, s.findViewById(R.id.categoryTypeLayout).getVisibility());
        s.findViewById(R.id.wifiCheckbox).performClick();
        assertTrue(Settings.GetWifiState(app));
    }

    @Test
    public void settingsWithoutMainScreen() {
        Settings.SaveInterval(app, 42);
        Settings.SaveCategory(app, 3);
        LiveWallpaperSettings s = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
        assertEquals("", text(s, R.id.intervalValue));
        // Without main, the categories arrive later, hence the wait before the label reads
        // Abstract.
        waitFor(() -> text(s, R.id.categoryValue).equals("Abstract"));
        assertEquals("[All, Nature, City, Abstract]", items(pick(s, R.id.categoryLayout)));
        ImageEntity liked = new ImageEntity();
        liked.id = "101";
        liked.tags = new String[0];
        liked.isLiked = true;
        Utils.SaveLike(liked);
        LiveWallpaperSettings s2 = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
        waitFor(() -> text(s2, R.id.categoryValue).equals("Abstract"));
        // After one saved like, My liked joins the list; History still does not appear here.
        assertEquals("[My liked, All, Nature, City, Abstract]", items(pick(s2, R.id.categoryLayout)));
    }

    @Test
    public void startAndStop() throws Exception {
        Settings.SaveInterval(app, 15);
        // Although page 2 and position 3 are saved, starting brings the walk back to page 1, with
        // 110 as the wallpaper set first.
        Settings.SaveCurrentPage(app, 2);
        Settings.SaveCurrentPosition(app, 3);
        LiveWallpaperSettings s = open();
        assertEquals("Start", text(s, R.id.startLiveWallpaper));
        int id = wallpaperId();
        s.findViewById(R.id.startLiveWallpaper).performClick();
        ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // The repeat interval is the saved 15 minutes in milliseconds.
        assertEquals(15 * 60000L, alarm.interval);
        assertEquals("Live wallpapers are running", ShadowToast.getTextOfLatestToast());
        assertTrue(s.isFinishing());
        waitFor(() -> wallpaperId() != id);
        assertEquals(800, shadowOf(wpm).getBitmap(WallpaperManager.FLAG_SYSTEM).getHeight());
        assertEquals(1, Settings.GetCurrentPage(app));
        assertEquals(HD + "110.png", current());

        s = open();
        // Reopening through the same main now shows Stop, and pressing it leaves no scheduled
        // alarm.
        assertEquals("Stop", text(s, R.id.startLiveWallpaper));
        s.findViewById(R.id.startLiveWallpaper).performClick();
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
        assertEquals("Live wallpapers are stopped", ShadowToast.getTextOfLatestToast());
        assertTrue(s.isFinishing());
    }

    @Test
    public void alarmRunsServiceThroughPages() throws Exception {
        Settings.SaveCategory(app, 1);
        Settings.SaveTypeCategory(app, 1);
        WakefulIntentService.scheduleAlarms(new AppListener(), app, false);
        List<String> set = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            int id = wallpaperId();
            // Fires the alarm's PendingIntent; idling the main looper delivers it, after which a
            // service start is recorded.
            shadowOf(am).peekNextScheduledAlarm().operation.send();
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(app).getNextStartedService();
            assertNotNull(app.getPackageManager().resolveService(service, 0));
            // Services are not started automatically, so the recorded intent is checked against
            // the manifest and run by hand.
            Robolectric.buildService(AppService.class, service).create().startCommand(0, 1);
            waitFor(() -> wallpaperId() != id);
            set.add(current());
        }
        assertEquals(Arrays.asList(HD + "106.png", HD + "101.png", HD + "102.png", HD + "109.png", HD + "104.png"), set);
        assertEquals(480, shadowOf(wpm).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
    }

    @Test
    public void nextWallpaperWalk() throws Exception {
        Settings.SaveCategory(app, 3);
        assertEquals(HD + "108.png", set());
        assertEquals(HD + "105.png", set());
        // Category 3 holds two wallpapers here, so the third run wraps back to the first.
        assertEquals(HD + "108.png", set());
        for (String id : new String[]{"104", "102"}) {
            Utils.HttpGet("http://wallpapers.example:90/api/v6/wallpaper/like/" + id + "/" + ACCOUNT);
        }
        Settings.SaveCategory(app, -1);
        // The saved list is cleared with each category switch, so the walk starts from the new
        // category's list.
        Settings.SaveJsonArray(app, null);
        assertEquals(HD + "102.png", set());
        assertEquals(HD + "104.png", set());
        assertEquals(HD + "102.png", set());
        // Viewing 107 on the server puts it in history, which category -2 then walks.
        Utils.HttpGet("http://wallpapers.example:90/api/v6/wallpaper/show/107/" + ACCOUNT);
        Settings.SaveCategory(app, -2);
        Settings.SaveJsonArray(app, null);
        assertEquals(HD + "107.png", set());
    }

    @Test
    public void wifiOnlyRule() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(mobile);
        assertNotNull(set());
        Settings.SaveWifiState(app, true);
        // With Wi-Fi only on, mobile data and no network both leave the wallpaper unchanged; only
        // the Wi-Fi network allows a set again.
        assertNull(set());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(set());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertNotNull(set());
    }
}
