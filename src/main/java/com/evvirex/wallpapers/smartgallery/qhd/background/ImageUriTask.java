/*
 * Downloads an image through Glide with a horizontal progress dialog, then saves it as a JPEG in
 * MediaStore. It hands the new content URI to either a "set as" chooser or a share chooser,
 * depending on purpose. Download progress comes from an OkHttp network interceptor that wraps each
 * response body in ProgressResponseBody and reports through a ProgressListener, which feeds
 * publishProgress. After saving, the bitmap is recycled and a "Share" event is reported with the
 * source URL.
 */
package com.evvirex.wallpapers.smartgallery.qhd.background;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;
import com.evvirex.wallpapers.smartgallery.qhd.R;
import com.evvirex.wallpapers.smartgallery.qhd.Utils;
import com.yandex.metrica.YandexMetrica;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class ImageUriTask extends AsyncTask<String, Integer, Bitmap> {

    public static final int SET_AS = 2;
    public static final int IMAGE_SHARE = 4;

    private Context context;
    private ProgressDialog progressDialog;
    private String contentUrl;
    private int purpose;
    /**
     * Used only as the suffix of the link text in share.
     */
    private String imageId;

    public ImageUriTask(Context context, int purpose, String imageId) {

        this.context = context;
        this.purpose = purpose;
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.imageId = imageId;
    }

    /**
     * Leaves imageId unset, and it is read only when sharing.
     */
    public ImageUriTask(Context context, int purpose) {

        this.context = context;
        this.purpose = purpose;
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }

    @Override
    protected void onPreExecute() {

        progressDialog.show();
    }

    @Override
    protected Bitmap doInBackground(final String... params) {

        contentUrl = params[0];
        Bitmap bitmap;
        try {

            final ProgressListener progressListener = new ProgressListener() {

                @Override public void update(long bytesRead, long contentLength, boolean done){

                    // Converts bytes to a percentage. For example, 512000 of 2048000 bytes gives
                    // 25. An unknown or zero length reports 0.
                    int progress = contentLength > 0 ? (int) ((bytesRead * 100) / contentLength) : 0;
                    publishProgress(progress);
                }
            };

            OkHttpClient mOkHttpClient = new OkHttpClient();

            mOkHttpClient.networkInterceptors().add(new Interceptor() {

                @Override
                public Response intercept(Chain chain) throws IOException {
                    Response originalResponse = chain.proceed(chain.request());
                    return originalResponse.newBuilder()
                            .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                            .build();
                }
            });

            // Registers the loader on the process-wide Glide instance, so later GlideUrl loads
            // also go through this client and its progress interceptor.
            Glide.get(context).register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(mOkHttpClient));

            // The image is fitted inside a square whose side is the larger screen dimension. A
            // 1080×1920 screen gives a 1920×1920 box, which covers either orientation. The context
            // must be an Activity.
            int max = Math.max(Utils.GetScreenHeight((Activity) context), Utils.GetScreenWidth((Activity) context));
            // get() blocks until Glide finishes, which is acceptable only because this runs off
            // the main thread. skipMemoryCache avoids keeping a full-screen bitmap in memory after
            // use.
            bitmap = Glide.with(context).load(params[0]).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache( true ).fitCenter().into(max, max).get();
        } catch (Exception ex) {

            Utils.SendException(ex);
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {

        progressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(Bitmap result) {

        progressDialog.dismiss();
        if (result == null) {
            Utils.ShowErrorPopup(context, false);
        } else {
            try {
                String state = Environment.getExternalStorageState();
                // A read-only mount cannot take the insert, so the bitmap is freed and nothing is
                // saved.
                if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                    Toast.makeText(context, R.string.noMediaMount, Toast.LENGTH_SHORT).show();
                    result.recycle();
                    System.gc();
                } else {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, "title");
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    // Inserts an empty image row first and then writes the JPEG bytes at quality
                    // 100 into the stream MediaStore opens for that row.
                    Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    try (OutputStream outstream = context.getContentResolver().openOutputStream(uri)) {
                        result.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
                    } catch (Exception e) {
                        System.err.println(e.toString());
                        Utils.ShowErrorPopup(context, false);
                        return;
                    }

                    result.recycle();
                    System.gc();
                    // Any purpose other than SET_AS or IMAGE_SHARE only saves the image. The event
                    // below is still reported.
                    switch (purpose) {
                        case SET_AS:openSetAs(uri);
                            break;

                        case IMAGE_SHARE:share(uri);
                            break;

                        default:
                            break;
                    }
                    Map<String, Object> eventAttributes = new HashMap<String,Object>();
                    eventAttributes.put("Url ", contentUrl);
                    YandexMetrica.reportEvent("Share", eventAttributes);
                }
            } catch (Throwable e) {
                Utils.SendException(e);
            }
        }
    }

    /**
     * Sends the saved image plus a text link built from imageId. FLAG_GRANT_READ_URI_PERMISSION
     * lets the receiving app read the content URI.
     */
    private void share(Uri result) {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_TEXT, "http://wallpapers.example/image/" + imageId);
        share.putExtra(Intent.EXTRA_STREAM, result);
        context.startActivity(Intent.createChooser(share, "Share Image"));
    }

    /**
     * ACTION_ATTACH_DATA asks the system to offer apps that can use the image, such as wallpaper
     * or contact-photo pickers. The URI's read permission is granted along with it.
     */
    private void openSetAs(Uri result) {

        Intent chooserIntent = new Intent(Intent.ACTION_ATTACH_DATA);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg");
        chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        chooserIntent.setDataAndType(result, "image/jpeg");
        chooserIntent.putExtra("mimeType", mimeType);
        context.startActivity(chooserIntent);
    }
}
