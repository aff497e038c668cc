/*
 * Posts a local notification suggesting new wallpapers when connectivity changes. onReceive checks
 * that the device is online, that Utils allows a notification and that MainActivity is not open,
 * then starts ShowNotificationTask. The task finds the user's most frequent favorite category,
 * downloads thumbnails of the two newest wallpapers in it and joins them into one picture. Back on
 * the main thread it pushes the next notification time two days ahead and, if the picture was
 * built, shows it with a link into MainActivity.
 */
package com.evvirex.wallpapers.smartgallery.qhd.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.evvirex.wallpapers.smartgallery.qhd.R;
import com.evvirex.wallpapers.smartgallery.qhd.Utils;
import com.evvirex.wallpapers.smartgallery.qhd.activity.MainActivity;
import com.evvirex.wallpapers.smartgallery.qhd.entity.ImageEntity;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConectivityChange extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered here is ignored.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (Utils.IsOnline(context) && Utils.ShouldNotificate(context) && MainActivity.CurentInstance == null) {
                new ShowNotificationTask(context).execute();
                // Analytics failures are swallowed so they do not stop the receiver.
                try{
                    YandexMetrica.reportEvent("Local PN");
                }catch (Throwable th){}
            }
        }
    }


    class ShowNotificationTask extends AsyncTask<Void, Void, Bitmap> {

        private Context context;
        private String favoriteCategory;

        public ShowNotificationTask(Context context) {
            this.context = context;
        }

        /**
         * For each index but the last, counts how many later entries share its catId, and keeps
         * the first index with the highest count. For example, catIds 5,7,5,7,7 give counts
         * 1,2,0,1, so index 1 wins and "7" is returned. A single entry returns its own catId, and
         * an empty list throws.
         */
        private String getFavoriteCategory(ArrayList<ImageEntity> images) {
            int count = 0;
            int result = 0;
            for(int i = 0; i < images.size() - 1; i++) {
                int temp = 0;
                for(int j = i + 1; j < images.size(); j++) {
                    if (images.get(i).catId.equals(images.get(j).catId)) {
                        temp++;
                    }
                }

                if(temp > count) {
                    result = i;
                    count = temp;
                }
            }

            return images.get(result).catId;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                String favoritesData = Utils.HttpGet("http://wallpapers.example:90/api/v6/wallpaper/favorites/" + Uri.encode(Utils.GetAccountEmail(context)));
                ArrayList<ImageEntity> favoritesImages = Utils.ParseJsonImages(favoritesData);
                favoriteCategory = getFavoriteCategory(favoritesImages);

            } catch (Exception e) {
                // Any failure fetching or reading favorites, including an empty list, falls back
                // to category "0".
                favoriteCategory = "0";
            }

            try {
                // Requests page 0 sorted newest first. A non-numeric category, fewer than two
                // wallpapers or a failed download all end in null, and then no notification is
                // shown.
                String data = Utils.HttpGet(Utils.GetImagesUrl(Integer.parseInt(favoriteCategory), Utils.SORTING_NEW, 0));

                JSONObject object = new JSONObject(data);
                JSONArray array = object.getJSONArray("wallpapers");
                JSONObject obj = (JSONObject) array.get(0);
                String url = obj.getString("url");
                String file = obj.getString("file");
                // The thumbnail address is the entry's base url, then thumbs/, then its file name.
                String simpleUrl1 = url + "thumbs/" + file;

                obj = (JSONObject) array.get(1);
                url = obj.getString("url");
                file = obj.getString("file");
                String simpleUrl2 = url + "thumbs/" + file;

                Bitmap b1 = Glide.with(context)
                        .load(simpleUrl1)
                        .asBitmap()
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .get();

                Bitmap b2 = Glide.with(context)
                        .load(simpleUrl2)
                        .asBitmap()
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .get();


                return Utils.JoinImages(b1, b2);

            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            // Two days is 2 × 86,400,000 = 172,800,000 ms, which still fits in an int.
            final long TWO_DAY = 24 * 60 * 60 * 1000 * 2;
            // Set before the null check, so the time moves ahead even when no picture was built.
            Utils.SetNotificationTime(context, TWO_DAY);

            if (image != null) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                String txt = context.getString(R.string.app_name);
                String summary = context.getString(R.string.check_new_wallpapers);

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context)
                                .setContentTitle(txt)
                                .setAutoCancel(true)
                                .setContentText(summary);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mBuilder.setSmallIcon(R.mipmap.notif);
                } else {
                    mBuilder.setSmallIcon(R.mipmap.ic_launcher);
                }

                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.setBigContentTitle(txt);
                bigPictureStyle.setSummaryText(summary);
                bigPictureStyle.bigPicture(image);
                mBuilder.setStyle(bigPictureStyle);

                Intent notificationIntent = new Intent(context, MainActivity.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notificationIntent.putExtra("category", favoriteCategory);

                // FLAG_UPDATE_CURRENT with request code 0 replaces the extras of an earlier
                // matching pending intent, so the newest category is delivered.
                PendingIntent startAppIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                mBuilder.setContentIntent(startAppIntent);

                // The fixed id 10 makes a new notification replace an earlier one still showing.
                notificationManager.notify(10, mBuilder.build());
                // The count rises only when a notification is actually posted.
                Utils.SetNotificationCount(context, Utils.GetNotificationCount(context) + 1);
            }
        }
    }
}
