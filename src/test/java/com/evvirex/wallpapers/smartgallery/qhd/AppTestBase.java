package com.evvirex.wallpapers.smartgallery.qhd;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.evvirex.wallpapers.smartgallery.qhd.activity.GalleryActivity;
import com.evvirex.wallpapers.smartgallery.qhd.activity.MainActivity;
import com.evvirex.wallpapers.smartgallery.qhd.livewallpaper.Settings;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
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
        // the hosts file (-Djdk.net.hosts.file) says where the app looks for its server
        server = StubServer.start(InetAddress.getByName("wallpapers.example").getHostAddress(), 90, Paths.get("stubs/server/data"));
        setStatic(Utils.class, "Pref", null);
        setStatic(Utils.class, "UserEmail", "");
        setStatic(Settings.class, "Pref", null);
        // Glide, its disk cache and its manager of background loads outlive a test in statics
        setStatic(Glide.class, "glide", null);
        setStatic(DiskLruCacheWrapper.class, "wrapper", null);
        Field manager = RequestManagerRetriever.class.getDeclaredField("applicationManager");
        manager.setAccessible(true);
        manager.set(RequestManagerRetriever.get(), null);
        MainActivity.CurentInstance = null;
        GalleryActivity.CurrentEntity = null;
        // Sugar lists its tables by scanning the class folders that the context class loader names;
        // under Robolectric each folder is named twice, so each table would be created twice.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(new ClassLoader(loader) {
            @Override
            public Enumeration<URL> getResources(String name) throws IOException {
                return Collections.enumeration(new LinkedHashSet<>(Collections.list(loader.getResources(name))));
            }
        });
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
