/*
 * Replaces the device wallpaper with the next image from a server-backed list each time a wakeful
 * alarm runs. doWakefulWork calls SetWallpaper, which picks a URL through GetWallpaperURL,
 * downloads the full image with Glide and hands it to WallpaperManager. The URL list, the position
 * in it and the next page number live in Settings, so each run continues where the last one
 * stopped. Negative categories cycle through favorites or history, while other categories walk the
 * paged catalog.
 */
package com.evvirex.wallpapers.smartgallery.qhd.livewallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.crashlytics.android.Crashlytics;
import com.evvirex.wallpapers.smartgallery.qhd.Utils;
import com.evvirex.wallpapers.smartgallery.qhd.activity.LiveWallpaperSettings;
import com.evvirex.wallpapers.smartgallery.qhd.entity.ImageEntity;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public class AppService extends WakefulIntentService {

    public AppService()
    {
        super("AppService");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        // Starts crash reporting only if it is not yet initialized. Any failure in that setup is
        // swallowed so the wallpaper change still runs.
        if (!Fabric.isInitialized())
            try { Fabric.with(this, new Crashlytics());} catch (Throwable t){}
        SetWallpaper(this);
    }

    public static void SetWallpaper(Context context)
    {
        // Runs only when the Wi-Fi-only setting is off or Wi-Fi is the active network. Otherwise
        // this run does nothing.
        if (!Settings.GetWifiState(context) || Settings.IsWifiConnected(context)) {
            try {
                String url = GetWallpaperURL(context);
                // get() blocks until the full-size bitmap is decoded, so this must be called off
                // the main thread. Nothing is written to Glide's disk cache.
                Bitmap b = Glide.with(context)
                        .load(url)
                        .asBitmap()
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .get();

                WallpaperManager wpm = WallpaperManager.getInstance(context);
                wpm.setBitmap(b);
                // The bitmap is recycled straight after setBitmap, so it must not be used again.
                b.recycle();

            } catch (Exception e) {
                // Any failure clears the stored list and resets position and page to 0, so the
                // next run rebuilds the list from scratch.
                Utils.SendException(e);
                Settings.SaveJsonArray(context, null);
                Settings.SaveCurrentPosition(context, 0);
                Settings.SaveCurrentPage(context, 0);
            }

            FreeMemory();
        }
    }
    public static void FreeMemory()
    {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * A cat of -1 reads the account's favorites and any other value reads its history. The images
     * are reduced to their full URLs and returned as a JSON string array, or null if anything
     * fails.
     */
    private static String GetFavoritesOrHistoryJsonFromWeb(int cat, Context context)
    {
        try {
            String data = Utils.HttpGet((cat == -1) ? "http://wallpapers.example:90/api/v6/wallpaper/favorites/" + Uri.encode(Utils.GetAccountEmail(context)) : "http://wallpapers.example:90/api/v6/wallpaper/history/" + Uri.encode(Utils.GetAccountEmail(context)));
            ArrayList<ImageEntity> mImageEntityList;
            mImageEntityList = Utils.ParseJsonImages(data);
            String[] mStringArray = new String[mImageEntityList.size()];
            int i = 0;
            for (ImageEntity entity : mImageEntityList) {
                mStringArray[i] = entity.fullUrl;
                i++;
            }
            JSONArray mJSONArray = new JSONArray(Arrays.asList(mStringArray));
            return mJSONArray.toString();
        } catch (Exception ex) {
            Utils.SendException(ex);
            return null;
        }
    }
    private static String GetWallpaperJsonFromWeb(int page, Context context)
    {
        try {
            // Builds the request from the saved category, the type at the saved index in
            // LiveWallpaperSettings.TYPES, and the given page.
            return Utils.HttpGet(Utils.GetImagesUrl(Settings.GetCategoryValue(context), LiveWallpaperSettings.TYPES[Settings.GetTypeCategory(context)], page));
        } catch (Exception ex)
        {
            Utils.SendException(ex);
            return null;
        }
    }
    private static String GetWallpaperURL(Context context) throws Exception
    {
        String jsonArray = Settings.GetJsonArray(context);
        int cpos = 0;
        // Negative categories cycle through one list. With three URLs and a saved position of 3,
        // the lookup returns null, the position wraps to 0, the first URL is returned and 1 is
        // saved.
        if (Settings.GetCategoryValue(context) < 0) {
            cpos = Settings.GetCurrentPosition(context);
            if (jsonArray == null) {
                jsonArray = GetFavoritesOrHistoryJsonFromWeb(Settings.GetCategoryValue(context), context);
                Settings.SaveJsonArray(context, jsonArray);
                cpos = 0;
            }
            String url = GetUrlFromJSON(jsonArray, cpos);
            cpos++;
            if (url == null) {
                cpos = 0;
                url = GetUrlFromJSON(jsonArray, cpos);
                cpos++;
            }
            Settings.SaveCurrentPosition(context, cpos);
            return url;
        } else {
            // Catalog categories save the advanced position before the lookup. An exhausted list
            // triggers GoToNextPage, which stores a new list at position 0, so item 0 is returned
            // and 1 is saved.
            if (jsonArray == null) {
                GoToNextPage(context);
                jsonArray = Settings.GetJsonArray(context);
                cpos = Settings.GetCurrentPosition(context);
                Settings.SaveCurrentPosition(context, cpos + 1);
                return GetUrlFromJSON(jsonArray,cpos);
            } else {
                cpos = Settings.GetCurrentPosition(context);
                Settings.SaveCurrentPosition(context, cpos + 1);
                String url = GetUrlFromJSON(jsonArray, cpos);
                if (url == null) {
                    GoToNextPage(context);
                    jsonArray = Settings.GetJsonArray(context);
                    cpos = Settings.GetCurrentPosition(context);
                    Settings.SaveCurrentPosition(context, cpos + 1);
                    url = GetUrlFromJSON(jsonArray,cpos);
                }
                return url;
            }
        }
    }

    /**
     * Returns null once position is at or past the end, which callers use as the signal to wrap or
     * load the next page.
     */
    private static String GetUrlFromJSON(String JSON, int position) throws JSONException{
        JSONArray jArray = new JSONArray(JSON);
        final int N = jArray.length();
        if (position >= N)
            return null;
        return (String)jArray.get(position);
    }
    /**
     * Fetches the saved page, and if that fails it retries from page 0. If both fail it returns
     * without touching the stored list. On success the saved page advances by one, the list is
     * replaced with this page's full URLs and the position is reset to 0.
     */
    private static void GoToNextPage(Context context) throws JSONException
    {
        int cpage = Settings.GetCurrentPage(context);
        String json = GetWallpaperJsonFromWeb(cpage, context);
        if (json == null) {
            Settings.SaveCurrentPage(context, 0);
            cpage = Settings.GetCurrentPage(context);
            json = GetWallpaperJsonFromWeb(cpage, context);
            if (json == null)
                return;
        }

        Settings.SaveCurrentPage(context, cpage + 1);

        String[] mStringArray;
        ArrayList<ImageEntity> mImageEntityList;
        mImageEntityList = Utils.ParseJsonImages(json);
        mStringArray = new String[mImageEntityList.size()];
        int i = 0;
        for (ImageEntity entity : mImageEntityList) {
            mStringArray[i] = entity.fullUrl;
            i++;
        }
        JSONArray mJSONArray = new JSONArray(Arrays.asList(mStringArray));
        Settings.SaveJsonArray(context, mJSONArray.toString());
        Settings.SaveCurrentPosition(context, 0);
    }
}
