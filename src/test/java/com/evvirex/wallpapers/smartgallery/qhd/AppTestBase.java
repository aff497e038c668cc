package com.evvirex.wallpapers.smartgallery.qhd;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.Glide;
import com.evvirex.wallpapers.smartgallery.qhd.activity.GalleryActivity;
import com.evvirex.wallpapers.smartgallery.qhd.activity.MainActivity;
import com.evvirex.wallpapers.smartgallery.qhd.livewallpaper.Settings;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import wallpaperserver.StubServer;

/** Starts the server stand-in on the app's port for each test and clears the app's static state. */
public abstract class AppTestBase {

    public static final String ACCOUNT = "user@example.com";

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start("127.0.0.1", 90, Paths.get("stubs/server/data"));
        setStatic(Utils.class, "Pref", null);
        setStatic(Utils.class, "UserEmail", "");
        setStatic(Settings.class, "Pref", null);
        setStatic(Glide.class, "glide", null);
        MainActivity.CurentInstance = null;
        GalleryActivity.CurrentEntity = null;
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account(ACCOUNT, "com.google"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while background tasks do their work. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
