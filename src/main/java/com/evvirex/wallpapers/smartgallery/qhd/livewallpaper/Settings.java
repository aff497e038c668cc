/*
 * Persists the wallpaper changer's settings and progress in one private SharedPreferences file,
 * through static get and save pairs. The user's choices (category, type, interval, Wi-Fi-only,
 * running flag) sit beside the state AppService advances on each run: the current page, the
 * position in the stored list, and the list itself as a JSON string. Every save goes through
 * apply, so later reads see the new value at once while the disk write happens in the background.
 */
package com.evvirex.wallpapers.smartgallery.qhd.livewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Settings {

    //Default values
    private static final int DEFAULT_CATEGORY = 0;
    /**
     * Interval in minutes. AppListener multiplies it by 60,000 to get milliseconds, so 720 is
     * twelve hours.
     */
    private static final int DEFAULT_INTERVAL = 720;
    /**
     * Used as an index into LiveWallpaperSettings.TYPES when AppService builds its request URL.
     */
    private static final int DEFAULT_TYPE = 0;
    private static final boolean DEFAULT_WIFI_STATE = false;
    //Static saved values
    private static final String LIVE_WALLPAPER_PREF = "LIVE_WALLPAPER_PREF";
    private static final String LIVE_WALLPAPER_CATEGORY = "CATEGORY";
    private static final String LIVE_WALLPAPER_INTERVAL = "INTERVAL";
    private static final String LIVE_WALLPAPER_TYPE = "TYPE_VALUE";
    private static final String LIVE_WALLPAPER_WIFI = "WIFI";
    private static final String LIVE_WALLPAPER_RUNNING = "IS_RUNNING";
    private static final String LIVE_WALLPAPER_CURRENT_PAGE = "CURRENT_PAGE";
    private static final String LIVE_WALLPAPER_CURRENT_POSITION = "CURRENT_POSITION";
    private static final String LIVE_WALLPAPER_ARRAY = "ARRAY";
    /**
     * Cached after the first lookup, so every later call shares this instance whatever context it
     * passes.
     */
    private static SharedPreferences Pref = null;

    private static SharedPreferences GetLiveWallpaperPref(Context context) {
        if (Pref == null)
            Pref = context.getSharedPreferences(LIVE_WALLPAPER_PREF, Context.MODE_PRIVATE);
        return Pref;
    }

    /**
     * Stores the interval in minutes. AppListener reads it only when alarms are scheduled, so a
     * new value applies from the next scheduling.
     */
    public static void SaveInterval(Context context, int type)
    {
        SharedPreferences.Editor editor = GetLiveWallpaperPref(context).edit();
        editor.putInt(LIVE_WALLPAPER_INTERVAL, type);
        editor.apply();
    }
    public static void SaveWifiState(Context context, boolean state)
    {
        SharedPreferences.Editor editor = GetLiveWallpaperPref(context).edit();
        editor.putBoolean(LIVE_WALLPAPER_WIFI, state);
        editor.apply();
    }
    public static void SaveLiveWallpaperState(Context context, boolean state)
    {
        SharedPreferences.Editor editor = GetLiveWallpaperPref(context).edit();
        editor.putBoolean(LIVE_WALLPAPER_RUNNING, state);
        editor.apply();
    }
    public static void SaveCategory(Context context, int category)
    {
        SharedPreferences.Editor editor = GetLiveWallpaperPref(context).edit();
        editor.putInt(LIVE_WALLPAPER_CATEGORY, category);
        editor.apply();
    }

    public static void SaveCurrentPage(Context context, int page)
    {
        SharedPreferences.Editor editor = GetLiveWallpaperPref(context).edit();
        editor.putInt(LIVE_WALLPAPER_CURRENT_PAGE, page);
        editor.apply();
    }

    public static void SaveCurrentPosition(Context context, int pos)
    {
        SharedPreferences.Editor editor = GetLiveWallpaperPref(context).edit();
        editor.putInt(LIVE_WALLPAPER_CURRENT_POSITION, pos);
        editor.apply();
    }

    public static int GetCurrentPosition(Context context)
    {
        // Returns -1 when no position has ever been saved.
        return GetLiveWallpaperPref(context).getInt(LIVE_WALLPAPER_CURRENT_POSITION, -1);
    }

    public static int GetCurrentPage(Context context)
    {
        // Page 0 is the first page requested when nothing has been saved.
        return GetLiveWallpaperPref(context).getInt(LIVE_WALLPAPER_CURRENT_PAGE, 0);
    }

    public static void SaveJsonArray(Context context, String json)
    {
        SharedPreferences.Editor editor = GetLiveWallpaperPref(context).edit();
        // Saving null removes the key, so GetJsonArray then returns null and AppService fetches a
        // fresh list.
        editor.putString(LIVE_WALLPAPER_ARRAY, json);
        editor.apply();
    }

    public static String GetJsonArray(Context context)
    {
        return GetLiveWallpaperPref(context).getString(LIVE_WALLPAPER_ARRAY, null);
    }

    public static void SaveTypeCategory(Context context, int type)
    {
        SharedPreferences.Editor editor = GetLiveWallpaperPref(context).edit();
        editor.putInt(LIVE_WALLPAPER_TYPE, type);
        editor.apply();
    }

    public static int GetTypeCategory(Context context)
    {
        return GetLiveWallpaperPref(context).getInt(LIVE_WALLPAPER_TYPE, DEFAULT_TYPE);
    }

    public static int GetCategoryValue(Context context)
    {
        return GetLiveWallpaperPref(context).getInt(LIVE_WALLPAPER_CATEGORY, DEFAULT_CATEGORY);
    }

    public static int GetIntervalValue(Context context)
    {
        return GetLiveWallpaperPref(context).getInt(LIVE_WALLPAPER_INTERVAL, DEFAULT_INTERVAL);
    }

    public static boolean GetWifiState(Context context)
    {
        return GetLiveWallpaperPref(context).getBoolean(LIVE_WALLPAPER_WIFI, DEFAULT_WIFI_STATE);
    }

    public static boolean GetLiveWallpaperState(Context context)
    {
        return GetLiveWallpaperPref(context).getBoolean(LIVE_WALLPAPER_RUNNING, false);
    }


    /**
     * True only when there is an active network and it is Wi-Fi. No network at all counts as not
     * connected.
     */
    public static boolean IsWifiConnected(Context context)
    {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
    }
}
