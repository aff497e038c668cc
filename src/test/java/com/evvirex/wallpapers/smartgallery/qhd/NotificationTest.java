/*
 * Tests for the connectivity receiver's new-wallpapers notification, the pick of a favourite
 * category from liked images, and the throttle in Utils.ShouldNotificate. broadcast() sends a
 * connectivity change, drains the main looper and waits for a marker AsyncTask queued behind the
 * receiver's task. It then collects and cancels the notifications, so each call sees only the ones
 * it caused.
 */
package com.evvirex.wallpapers.smartgallery.qhd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.evvirex.wallpapers.smartgallery.qhd.entity.ImageEntity;
import com.evvirex.wallpapers.smartgallery.qhd.receiver.ConectivityChange;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private List<Notification> broadcast() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        boolean[] done = {false};
        // tasks run one after another: once this one is through, the receiver's task is too
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... v) { return null; }
            protected void onPostExecute(Void v) { done[0] = true; }
        }.execute();
        waitFor(() -> done[0]);
        List<Notification> all = shadowOf(notes).getAllNotifications();
        // Cancelling here keeps a later broadcast() from seeing notifications from this call.
        notes.cancelAll();
        return all;
    }

    private static String category(Notification n) {
        // The category comes from the intent stored in the notification's content PendingIntent.
        return shadowOf(n.contentIntent).getSavedIntent().getStringExtra("category");
    }

    @Test
    public void connectivityBroadcastShowsNewWallpapersOfFavoriteCategory() throws Exception {
        assertEquals("0", category(broadcast().get(0)));
        // A second broadcast right after the first posts nothing.
        assertTrue(broadcast().isEmpty());

        for (String id : new String[]{"103", "107", "101"}) {
            Utils.HttpGet("http://wallpapers.example:90/api/v6/wallpaper/like/" + id + "/" + ACCOUNT);
        }
        // Resetting the stored time lets the next broadcast notify again, now choosing category 2
        // from the liked images.
        Utils.SetNotificationTime(app, 0);
        List<Notification> all = broadcast();
        assertEquals(1, all.size());
        Notification n = all.get(0);
        assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.check_new_wallpapers), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(120, ((Bitmap) n.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
        assertEquals("2", category(n));
    }

    @Test
    public void favoriteCategoryIsTheMostFrequentFirstOnTies() throws Exception {
        Class<?> task = Class.forName(ConectivityChange.class.getName() + "$ShowNotificationTask");
        // The task is an inner class, so its constructor takes the outer ConectivityChange
        // instance before the Context.
        Constructor<?> c = task.getDeclaredConstructor(ConectivityChange.class, Context.class);
        c.setAccessible(true);
        Object t = c.newInstance(new ConectivityChange(), app);
        Method m = task.getDeclaredMethod("getFavoriteCategory", ArrayList.class);
        m.setAccessible(true);
        // The counts decide: 2 appears twice in [1,2,3,2]; in [3,1,1,3], 3 and 1 tie and 3 is seen
        // first; in [1,2,3] all tie and 1 comes first.
        assertEquals("2", m.invoke(t, images("1", "2", "3", "2")));
        assertEquals("3", m.invoke(t, images("3", "1", "1", "3")));
        assertEquals("1", m.invoke(t, images("1", "2", "3")));
        assertEquals("2", m.invoke(t, images("2")));
    }

    private static ArrayList<ImageEntity> images(String... cats) {
        ArrayList<ImageEntity> list = new ArrayList<>();
        for (String cat : cats) {
            ImageEntity e = new ImageEntity();
            e.catId = cat;
            list.add(e);
        }
        return list;
    }

    @Test
    public void notifiesAtMostTwiceAndNotWithinTheWaitingTime() {
        assertTrue(Utils.ShouldNotificate(app));
        Utils.SetNotificationCount(app, 1);
        Utils.SetNotificationTime(app, -1000);
        assertTrue(Utils.ShouldNotificate(app));
        // With a count of 1, a stored time of -1000 still allows a notification, while 2 days in
        // milliseconds blocks it.
        Utils.SetNotificationTime(app, 2 * 24 * 60 * 60 * 1000L);
        assertFalse(Utils.ShouldNotificate(app));
        Utils.SetNotificationTime(app, -1000);
        // A count of 2 blocks even with the time that allowed one before.
        Utils.SetNotificationCount(app, 2);
        assertFalse(Utils.ShouldNotificate(app));
    }
}
