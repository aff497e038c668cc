/*
 * Static helpers shared across the app: they build server request URLs, fetch them over HTTP GET
 * and parse the JSON wallpaper lists into ImageEntity objects. They also keep liked and viewed
 * images in a local DbImageEntity table, where the type column is 1 for likes and 2 for history.
 * Parsing calls IsImageLiked for each image, so the liked flag comes from that table, and
 * SyncLocalStorage brings the table in line with a list returned by the server. Screen, device and
 * connectivity checks, notification limits kept in a private SharedPreferences file, and small
 * bitmap and dialog helpers fill out the class. The preferences instance, the Samsung answer and
 * the user e-mail are cached in static fields after their first lookup.
 */
package com.evvirex.wallpapers.smartgallery.qhd;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Patterns;

import com.crashlytics.android.Crashlytics;
import com.evvirex.wallpapers.smartgallery.qhd.background.ImagesCallback;
import com.evvirex.wallpapers.smartgallery.qhd.entity.DbImageEntity;
import com.evvirex.wallpapers.smartgallery.qhd.entity.ImageEntity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Base for the API URLs declared after it; DEEP_URL is written out separately and does not use
     * it.
     */
    private static final String SERVER = "http://gallery-server.example:90/";

    public static final String DEEP_URL = "http://gallery-server.example/image/";

    private static final String NOTIFICATION_COUNTER = "NOTIFICATION_COUNTER";

    private static final String NOTIFICATION_TIME = "NOTIFICATION_TIME";

    /**
     * GetImagesUrl fills the placeholders in order: category id, sorting keyword, skip offset; for
     * example category 5, "new" and skip 40 end the path with categories/5/new/40.
     */
    private static final String IMAGES_URL = SERVER + "api/v6/wallpapers/categories/%d/%s/%d";

    private static final String APP_PREF = "app_pref";

    /**
     * GetSearchsUrl fills this with the tag, inserted as given with no URL encoding, followed by
     * the skip offset.
     */
    private static final String SEARCH_URL = SERVER + "api/v6/wallpaper/find/%s/%d";

    public final static String CATEGORIES_URL = SERVER + "api/v6/categories";

    public final static String LIKE_URL = SERVER + "api/v6/wallpaper/like/";
    public final static String FAVORITES_URL = SERVER + "api/v6/wallpaper/favorites/";
    public final static String DISLIKE_URL = SERVER + "api/v6/wallpaper/dislike/";
    public final static String HISTORY_URL = SERVER + "api/v6/wallpaper/show/";
    public final static String GET_HISTORY_URL = SERVER + "api/v6/wallpaper/history/";

    public final static String WALLPAPER_BY_ID = SERVER + "api/v6/wallpaper/";
    /**
     * GetPref sets this on its first call, using that caller's Context, and reuses it afterwards.
     */
    private static SharedPreferences Pref;
    /**
     * MEDIUM_URL_KEY, THUMBS_URL_KEY and ORIGINAL_URL_KEY are folder names placed between an
     * image's base url and its file name, giving url + key + "/" + file.
     */
    public static final String MEDIUM_URL_KEY = "med";


    /**
     * Used when the screen is wider than it is tall; SHORT_NUM_OF_COL covers every other case,
     * including a square screen.
     */
    private static final int WIDE_NUM_OF_COL = 3;

    private static final int SHORT_NUM_OF_COL = 2;

    public static String SORTING_NEW = "new";

    public static String SORTING_TOP_RAITING = "top_rating";

    public static String SORTING_TOP_LIKES = "top_likes";

    /**
     * GetAccountEmail sets this only when it finds an account name shaped like an e-mail address.
     * The ANDROID_ID fallback is never stored here, so the account scan runs again on every call
     * until an e-mail is found.
     */
    public static String UserEmail = "";

    public static int GALLERY_CODE = 1;

    public final static String THUMBS_URL_KEY = "thumbs";

    public final static String ORIGINAL_URL_KEY = "hd";

    /**
     * JSON field that the two-argument ParseJsonImages reads as each image's like count.
     */
    public final static String LIKES_VALUES = "likes";

    public final static String USED_VALUES = "used";

    /**
     * Values of the type column in DbImageEntity rows; SaveLike and SaveHistory check them
     * separately, so one image can have both a type 1 and a type 2 row.
     */
    public final static int LIKES_IMAGES_TYPE = 1;

    public final static int HISTORY_IMAGES_TYPE = 2;

    /**
     * Returns the app_pref file, opening it only on the first call.
     */
    private static SharedPreferences GetPref(Context context) {
        if (Pref == null) {
            Pref = context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE);
        }
        return Pref;
    }

    /**
     * Stays null until IsSamsung has answered once; after that the cached answer is returned
     * without reading preferences.
     */
    private static Boolean isSamsung = null;

    /**
     * Answers from the in-memory cache first, then from the "samsung" key in the default
     * preferences, and only then from Build.MANUFACTURER. Any Nexus model is forced to false. The
     * result is stored, so it stays the same across launches; for example, manufacturer "samsung"
     * with model "Nexus 10" lowercases to contain "nexus" and gives false.
     */
    public static boolean IsSamsung(Context context) {
        if (isSamsung != null) {
            return isSamsung;
        }
        String mf = Build.MANUFACTURER;
        mf = mf.toLowerCase();
        String key = "samsung";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains(key)) {
            isSamsung = prefs.getBoolean(key, false);
        } else {
            isSamsung = mf.contains("samsung");
            String model = Build.MODEL;
            model = model.toLowerCase();
            if (model.contains("nexus")) {
                isSamsung = false;
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, isSamsung);
            editor.apply();
        }
        return isSamsung;
    }

    /**
     * When a type 1 row exists for the image, it is saved again if the entity is liked and deleted
     * if it is not. When no row exists, a new row is saved whatever isLiked holds.
     */
    public static void SaveLike(ImageEntity imageEntity) {
        List<DbImageEntity> list;
        try {
            list = DbImageEntity.find(DbImageEntity.class, "image_Id = ? and type = 1", imageEntity.id);
            if (!list.isEmpty()) {
                if (imageEntity.isLiked) {
                    list.get(0).save();
                } else {
                    list.get(0).delete();
                }
            } else {
                GetDbImageValue(imageEntity, LIKES_IMAGES_TYPE).save();
            }
        } catch (Exception e) {
            // Any exception from the lookup or the update falls back to inserting a new type 1
            // row, without checking isLiked.
            GetDbImageValue(imageEntity, LIKES_IMAGES_TYPE).save();
        }
    }

    /**
     * getActiveNetworkInfo returns null when no network is active; the dereference then throws,
     * and the catch reports the exception and yields false.
     */
    public static boolean IsOnline(Context context) {
        boolean isOnline;
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            isOnline = cm.getActiveNetworkInfo().isConnectedOrConnecting();
        } catch (Exception e) {
            SendException(e);
            isOnline = false;
        }
        return isOnline;
    }

    /**
     * Catches every Exception and Error thrown by the logging call, so a failure in crash
     * reporting does not reach the caller.
     */
    public static void SendException(Throwable exception) {
        try {
            Crashlytics.logException(exception);
        } catch (Exception a) {
        } catch (Error a) {
        }
    }

    /**
     * Adds a type 2 row only when none exists for this image id, so viewing the same image again
     * keeps a single history entry. Unlike SaveLike, a failing query throws to the caller.
     */
    public static void SaveHistory(ImageEntity imageEntity) {
        String query = "image_Id = ? and type = 2";
        List<DbImageEntity> list = DbImageEntity.find(DbImageEntity.class, query, imageEntity.id);
        if (list.isEmpty()) {
            GetDbImageValue(imageEntity, HISTORY_IMAGES_TYPE).save();
        }
    }

    /**
     * Returns the stored rows of the given type, likes or history, as ImageEntity objects. For
     * history rows the liked flag is worked out again from the type 1 rows before conversion. The
     * flag saved with a history row only records the state when that row was written.
     */
    public static ArrayList<ImageEntity> GetLikedImages(int type) {
        ArrayList<DbImageEntity> arrayList = (ArrayList<DbImageEntity>) DbImageEntity.find(DbImageEntity.class, "type = " + type);
        ArrayList<ImageEntity> imagesList = new ArrayList<>();
        for (DbImageEntity imageEntity : arrayList) {
            if (type == HISTORY_IMAGES_TYPE) {
                imageEntity.isLiked = Utils.IsImageLiked(imageEntity.imageId);
            }
            imagesList.add(GetImageValueFromDb(imageEntity));
        }
        return imagesList;
    }

    /**
     * Copies every stored field back and splits tags on "@", reversing GetDbImageValue. An entity
     * saved with no tags comes back with a one-element array holding "", because "".split("@")
     * returns [""].
     */
    public static ImageEntity GetImageValueFromDb(DbImageEntity dbImageEntity) {
        ImageEntity outValue = new ImageEntity();
        outValue.id = dbImageEntity.imageId;
        outValue.name = dbImageEntity.name;
        outValue.simpleUrl = dbImageEntity.simpleUrl;
        outValue.fullUrl = dbImageEntity.fullUrl;
        outValue.medUrl = dbImageEntity.medUrl;
        outValue.author = dbImageEntity.author;
        outValue.catId = dbImageEntity.catId;
        outValue.isLiked = dbImageEntity.isLiked;
        outValue.likeCount = dbImageEntity.likeCount;
        outValue.tags = dbImageEntity.tags.split("@");
        return outValue;
    }

    public static DbImageEntity GetDbImageValue(ImageEntity imageEntity, int type) {
        // Tags are stored in the database as a single "@"-separated string
        String tags = "";
        for (String tag : imageEntity.tags != null ? imageEntity.tags : new String[0]) {
            tags = tags + tag + "@";
        }
        // Cuts the trailing separator; for tags {"sea","sky"} the loop builds "sea@sky@" and this
        // gives "sea@sky". Null or empty tags stay "". A tag that itself contains "@" comes back
        // as two tags when read.
        if (tags.length() > 0) {
            tags = tags.substring(0, tags.length() - 1);
        }
        return new DbImageEntity(imageEntity.id, imageEntity.name, imageEntity.simpleUrl,
                imageEntity.medUrl, imageEntity.fullUrl, imageEntity.author, imageEntity.catId,
                imageEntity.isLiked, tags, imageEntity.likeCount, type);
    }


    /**
     * True when any type 1 row has this image id. The id is passed as a bound argument, and a
     * failed query is swallowed and counts as not liked.
     */
    public static boolean IsImageLiked(String imageId) {
        boolean isLiked = false;
        try {
            List<DbImageEntity> list = DbImageEntity.find(DbImageEntity.class, "type = " + LIKES_IMAGES_TYPE + " and image_Id = ?", imageId);
            if (!list.isEmpty()) {
                isLiked = true;
            }
        } catch (Exception e) {
        }
        return isLiked;
    }

    /**
     * Locale.ENGLISH keeps the %d values in ASCII digits whatever the device locale, so the URL
     * path stays the same on every device.
     */
    public static String GetImagesUrl(int category, String sortingType, int skip) {
        return String.format(Locale.ENGLISH, IMAGES_URL, category, sortingType, skip);
    }

    public static String GetSearchsUrl(String tag, int skip) {
        return String.format(Locale.ENGLISH, SEARCH_URL, tag, skip);
    }

    /**
     * The diagonal in inches is the hypotenuse of width/xdpi and height/ydpi. For example,
     * 1200x1920 pixels at 240 dpi gives 5 by 8 inches and a diagonal of about 9.43, which counts
     * as a tablet. Screens between 6.5 and 7.5 inches pass neither this check nor IsPhone.
     */
    public static boolean IsTablet(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float yInches = metrics.heightPixels / metrics.ydpi;
        float xInches = metrics.widthPixels / metrics.xdpi;
        double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);
        return (diagonalInches >= 7.5);
    }

    /**
     * Uses the same diagonal measure as IsTablet and is true at 6.5 inches or less; for example,
     * 1080x1920 at 420 dpi gives about 2.57 by 4.57 inches, a diagonal near 5.24.
     */
    public static boolean IsPhone(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float yInches = metrics.heightPixels / metrics.ydpi;
        float xInches = metrics.widthPixels / metrics.xdpi;
        double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);
        return (diagonalInches <= 6.5);
    }

    /**
     * The metrics follow the current orientation, so a phone returns 3 columns in landscape and 2
     * in portrait, and the answer changes when the device rotates.
     */
    public static int GetNumOfCol(Activity activity) {
        int h = GetScreenHeight(activity);
        int w = GetScreenWidth(activity);
        return h < w ? WIDE_NUM_OF_COL : SHORT_NUM_OF_COL;
    }

    /**
     * Returns the cached UserEmail when set. Otherwise it scans the device accounts in order,
     * caches and returns the first name that matches Patterns.EMAIL_ADDRESS, and falls back to
     * ANDROID_ID when the list is empty or nothing matches.
     */
    public static String GetAccountEmail(Context context) {
        if (UserEmail == null || UserEmail.equals("")) {
            String possibleEmail;
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccounts();
            for (Account account : accounts) {
                possibleEmail = account.name;
                if (emailPattern.matcher(possibleEmail).matches()) {
                    UserEmail = possibleEmail;
                    return possibleEmail;
                }
            }
            // No e-mail account found: fall back to the device id
            return Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }
        return UserEmail;
    }

    /**
     * Accepts either an object holding a "wallpapers" array or a bare array. A failed object parse
     * is swallowed and the whole text is parsed again as an array, so only that second failure
     * reaches the caller. Each element must be an object, or the cast throws ClassCastException.
     */
    public static ArrayList<ImageEntity> ParseJsonImages(String json) throws JSONException {
        ArrayList<ImageEntity> tmpList = new ArrayList<>();
        JSONArray jarray = null;

        try {
            JSONObject jResult = new JSONObject(json);
            jarray = jResult.getJSONArray("wallpapers");
        } catch (JSONException e) {

        }

        if (jarray == null) {
            jarray = new JSONArray(json);
        }

        for (int i = 0; i < jarray.length(); i++) {
            JSONObject jobj = (JSONObject) jarray.get(i);
            tmpList.add(GetSingleObjectFromJson(jobj));
        }
        return tmpList;
    }

    /**
     * Requires id, url, file, category_id and author, and getString throws JSONException if any of
     * them is absent; tags are optional. The three image URLs differ only in the folder key: for
     * example, url "img/" with file "a.jpg" gives "img/thumbs/a.jpg". Unlike the callback version
     * of ParseJsonImages, this method does not read likeCount.
     */
    public static ImageEntity GetSingleObjectFromJson(JSONObject jobj) throws JSONException {
        ImageEntity imageEntity = new ImageEntity();
        imageEntity.id = jobj.getString("id");
        String url = jobj.getString("url");
        String file = jobj.getString("file");
        imageEntity.catId = jobj.getString("category_id");
        imageEntity.simpleUrl = url + THUMBS_URL_KEY + "/" + file;
        imageEntity.medUrl = url + Utils.MEDIUM_URL_KEY + "/" + file;
        imageEntity.fullUrl = url + Utils.ORIGINAL_URL_KEY + "/" + file;
        // Runs one database query per image, so parsing a list costs one lookup per element.
        imageEntity.isLiked = IsImageLiked(imageEntity.id);
        imageEntity.author = jobj.getString("author");
        try {
            JSONArray jtags = jobj.getJSONArray("tags");
            imageEntity.tags = new String[jtags.length()];
            for (int j = 0; j < jtags.length(); j++) {
                imageEntity.tags[j] = jtags.optString(j);
            }
        } catch (NullPointerException | JSONException e) {
            imageEntity.tags = null;
        }
        return imageEntity;
    }

    /**
     * Treats the given server list as the full set of liked images; the database rows are changed
     * to match it.
     */
    public static ArrayList<ImageEntity> SyncLikes(ArrayList<ImageEntity> input) {
        return SyncLocalStorage(input, Utils.LIKES_IMAGES_TYPE);
    }

    public static ArrayList<ImageEntity> SyncHistory(ArrayList<ImageEntity> input) {
        return SyncLocalStorage(input, Utils.HISTORY_IMAGES_TYPE);
    }

    // Makes the local records of the given type mirror the server list
    private static ArrayList<ImageEntity> SyncLocalStorage(ArrayList<ImageEntity> input, int type) {
        // First pass: each stored row of this type is kept, with its likeCount refreshed, if the
        // server list has the same id; otherwise it is deleted. For example, stored ids {a, b} and
        // server ids {b, c} delete a and keep b.
        List<DbImageEntity> queue = DbImageEntity.find(DbImageEntity.class, "type = " + type);

        for (DbImageEntity item : queue) {
            boolean needToLeave = false;
            for (ImageEntity image : input) {
                if (!item.imageId.equals(image.id)) {
                    continue;
                }
                needToLeave = true;
                // A write happens only when the count changed, so matching rows with equal counts
                // are not saved again.
                if (item.likeCount != image.likeCount) {
                    item.likeCount = image.likeCount;
                    item.save();
                }
                break;
            }
            if (!needToLeave) {
                DbImageEntity.delete(item);
            }
        }
        // Second pass: saves a new row for each server image whose id was not among the rows
        // loaded at the start; in the example above this inserts c.
        for (ImageEntity image : input) {
            boolean needToSave = true;
            for (DbImageEntity item : queue) {
                if (item.imageId.equals(image.id)) {
                    needToSave = false;
                    break;
                }
            }
            // In a likes sync every image is marked liked, while a history sync keeps the server's
            // flag. The input list is changed in place and returned.
            image.isLiked = image.isLiked || type == LIKES_IMAGES_TYPE;
            if (needToSave) {
                GetDbImageValue(image, type).save();
            }
        }
        return input;
    }

    /**
     * Takes the same two input shapes as the one-argument version, but also reads likeCount and
     * reports the page count through the callback. setTotalCount is called only when the text is
     * an object with a "wallpapers" array, and it receives -1 if quantityPages is missing or not
     * an int. category_id is not read here, so catId is not set.
     */
    public static ArrayList<ImageEntity> ParseJsonImages(String json, ImagesCallback callback) throws JSONException {
        ArrayList<ImageEntity> tmpList = new ArrayList<>();
        JSONArray jarray = null;

        try {
            JSONObject jResult = new JSONObject(json);
            jarray = jResult.getJSONArray("wallpapers");
            try {
                callback.setTotalCount(jResult.getInt("quantityPages"));
            } catch (Exception e) {
                callback.setTotalCount(-1);
            }
        } catch (JSONException e) {

        }

        if (jarray == null) {
            jarray = new JSONArray(json);
        }

        for (int i = 0; i < jarray.length(); i++) {
            JSONObject jobj = (JSONObject) jarray.get(i);
            ImageEntity imageEntity = new ImageEntity();
            imageEntity.id = jobj.getString("id");
            String url = jobj.getString("url");
            String file = jobj.getString("file");
            imageEntity.simpleUrl = url + THUMBS_URL_KEY + "/" + file;
            imageEntity.medUrl = url + Utils.MEDIUM_URL_KEY + "/" + file;
            imageEntity.fullUrl = url + Utils.ORIGINAL_URL_KEY + "/" + file;
            imageEntity.isLiked = Utils.IsImageLiked(imageEntity.id);
            // The likes field is required, and its absence throws JSONException for the whole
            // parse.
            imageEntity.likeCount = jobj.getInt(LIKES_VALUES);
            // A locally liked image never shows zero likes: a server count of 0 with a type 1 row
            // becomes 1, while a count of 3 stays 3.
            if (imageEntity.likeCount == 0 && imageEntity.isLiked) {
                imageEntity.likeCount = 1;
            }
            imageEntity.author = jobj.getString("author");
            try {
                JSONArray jtags = jobj.getJSONArray("tags");
                imageEntity.tags = new String[jtags.length()];
                for (int j = 0; j < jtags.length(); j++) {
                    imageEntity.tags[j] = jtags.optString(j);
                }
            } catch (NullPointerException | JSONException e) {
                imageEntity.tags = null;
            }
            tmpList.add(imageEntity);
        }
        return tmpList;
    }

    public static int GetScreenWidth(Activity context) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    public static int GetScreenHeight(Activity context) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }

    /**
     * Earliest time, in epoch milliseconds, at which the next notification may show; it is 0 when
     * unset, which is always in the past.
     */
    private static long GetNotificationTime(Context context) {
        SharedPreferences pref = GetPref(context);
        return pref.getLong(NOTIFICATION_TIME, 0);
    }

    public static int  GetNotificationCount(Context context) {
        SharedPreferences pref = GetPref(context);
        return pref.getInt(NOTIFICATION_COUNTER, 0);
    }

    public static void SetNotificationCount(Context context, int count) {
        SharedPreferences pref = GetPref(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(NOTIFICATION_COUNTER, count);
        editor.apply();
    }

    /**
     * The argument is a delay, not a timestamp: it is added to the current time, so passing
     * 3600000 allows the next notification one hour from now.
     */
    public static void SetNotificationTime(Context context, long milliseconds) {
        SharedPreferences pref = GetPref(context);
        SharedPreferences.Editor editor = pref.edit();
        milliseconds = Calendar.getInstance().getTimeInMillis() + milliseconds;
        editor.putLong(NOTIFICATION_TIME, milliseconds);
        editor.apply();
    }

    /**
     * Allows a notification only while fewer than two have been counted and the stored earliest
     * time has passed. The counter is not changed here; callers advance it through
     * SetNotificationCount.
     */
    public static boolean ShouldNotificate(Context context) {
        int count = GetNotificationCount(context);
        long time = GetNotificationTime(context);
        return count < 2 && time <= Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Places bmp2 directly to the right of bmp1 on a canvas as wide as both and as tall as the
     * taller one, using bmp1's config. For 100x50 and 80x70 the result is 180x70, and the strip
     * below bmp1 is left unpainted. Returns null if either input is null.
     */
    public static Bitmap JoinImages(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = null;

        if (bmp1 != null && bmp2 != null) {
            int height =  bmp1.getHeight();
            if (height < bmp2.getHeight()) {
                height = bmp2.getHeight();
            }
            bmOverlay = Bitmap.createBitmap(bmp1.getWidth() + bmp2.getWidth(), height, bmp1.getConfig());
            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(bmp1, 0, 0, null);
            canvas.drawBitmap(bmp2, bmp1.getWidth(), 0, null);
        }
        return bmOverlay;
    }

    /**
     * Reads the whole response body as UTF-8 and joins its lines with no separator, so line breaks
     * in the body are dropped. The connect timeout is 20 seconds. HttpURLConnection throws from
     * getInputStream on error status codes, so such responses reach the caller as exceptions
     * rather than as a body.
     */
    public static String HttpGet(String stringUrl) throws Exception {
        StringBuilder chaine = new StringBuilder("");
        stringUrl = new String(stringUrl.getBytes(), "UTF8");
        URL url = new URL(stringUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        connection.setConnectTimeout(10000 * 2);
        InputStream inputStream = connection.getInputStream();
        try (BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"))) {
            String line = "";
            while ((line = rd.readLine()) != null) {
                chaine.append(line);
            }
        }
        return chaine.toString();
    }

    /**
     * Uppercases only the first character and leaves the rest as is; an empty string makes
     * charAt(0) throw StringIndexOutOfBoundsException.
     */
    public static String Capitalize(String line) {
        return Character.toUpperCase(line.charAt(0)) + line.substring(1);
    }

    /**
     * Shows the error dialog with a single ok button. When needFinish is true, the button also
     * finishes the context, which must then be an Activity or the cast throws ClassCastException.
     */
    public static void ShowErrorPopup(final  Context context, final boolean needFinish){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(R.string.label_error_message);
        alertDialog.setTitle(R.string.label_error_title);
        alertDialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(needFinish){
                    ((Activity)context).finish();
                }
            }
        });
        alertDialog.show();
    }

}
