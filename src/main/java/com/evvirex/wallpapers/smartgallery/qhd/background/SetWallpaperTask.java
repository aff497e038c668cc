/*
 * Builds the final wallpaper from a content URI and applies it. It crops to the rectangle the user
 * chose on a preview, scales to the screen height, optionally adjusts brightness and blur, then
 * sets the result and deletes the source URI. When each step finishes, the Activity shows a toast
 * or an error popup and is finished whether the wallpaper was set or not.
 */
package com.evvirex.wallpapers.smartgallery.qhd.background;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.commit451.nativestackblur.NativeStackBlur;
import com.evvirex.wallpapers.smartgallery.qhd.R;
import com.evvirex.wallpapers.smartgallery.qhd.Utils;
import com.evvirex.wallpapers.smartgallery.qhd.activity.CropActivity;

public class SetWallpaperTask extends AsyncTask<RectF, Void, Boolean> {

    private Uri uri;
    private Context mContext;
    private int previewWidth, previewHeight, blurValue, brightnessValue;

    /**
     * The arguments give preview height before width, in that order.
     */
    public SetWallpaperTask(Context context, Uri uri, int previewHeight, int previewWidth, int brightness, int blur) {

        this.uri = uri;
        this.mContext = context;
        this.previewHeight = previewHeight;
        this.blurValue = blur;
        this.previewWidth = previewWidth;
        this.brightnessValue = brightness;
    }

    /**
     * Maps a rectangle in preview coordinates onto the bitmap's pixels by scaling each axis on its
     * own. With a 2000×1000 bitmap and a 1000×500 preview, both scales are 2, so a rect at (100,
     * 50) sized 400×300 crops (200, 100) sized 800×600.
     */
    private Bitmap getCropedImage(RectF rectF, Bitmap inputBitmap) {

        final float heightScale = (float) inputBitmap.getHeight() / previewHeight;
        final float widthScale = (float) inputBitmap.getWidth() / previewWidth;
        int cropStartX = (int) (rectF.left * widthScale);
        int cropStartY = (int) (rectF.top * heightScale);
        int cropWidth = (int) (rectF.width() * widthScale);
        int cropHeight = (int) (rectF.height() * heightScale);
        return Bitmap.createBitmap(inputBitmap, cropStartX, cropStartY, cropWidth, cropHeight);
    }

    @Override
    protected Boolean doInBackground(RectF... params) {

        try {
            int height = Utils.GetScreenHeight((Activity) mContext);
            // Integer.MIN_VALUE for both sizes asks Glide for the image at its original size.
            // get() blocks, which is fine on this background thread.
            Bitmap bitmap = Glide.with(mContext).load(uri).asBitmap().into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
            // Because the crop scales by the current bitmap's size, the preview rect picks the
            // same region in either branch. When the bitmap is shorter than the screen, cropping
            // first means only the chosen region is enlarged. For example, a 1920 screen and a
            // 600-pixel-tall crop give a scale of 3.2.
            if (height > bitmap.getHeight()) {
                try {
                    bitmap = getCropedImage(params[0], bitmap);
                    float aspectRatioH = height / (float) bitmap.getHeight();
                    int newWidth = (int) (bitmap.getWidth() * aspectRatioH);
                    bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, height, false);

                } catch (OutOfMemoryError e) {

                    Utils.SendException(e);
                }
            } else {
                try {
                    final float aspectRatioH = height / (float) bitmap.getHeight();
                    int newWidth = (int) (bitmap.getWidth() * aspectRatioH);
                    bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, height, false);
                    bitmap = getCropedImage(params[0], bitmap);

                } catch (OutOfMemoryError e) {
                    Utils.SendException(e);
                }
            }

            try {
                if (brightnessValue != 0) {
                    // Contrast stays at 1, so only brightness changes. A value of 0 skips the step
                    // entirely.
                    bitmap = CropActivity.changeBitmapContrastBrightness(bitmap, 1, brightnessValue);
                }
            } catch (OutOfMemoryError e) {
                Utils.SendException(e);
            }

            try {
                if (blurValue != 0) {
                    bitmap = NativeStackBlur.process(bitmap, blurValue);
                }
            } catch (OutOfMemoryError e) {
                Utils.SendException(e);
            }

            WallpaperManager myWallpaperManager = WallpaperManager.getInstance(mContext);
            // Suggested dimensions are skipped on devices that Utils.IsSamsung flags.
            if (!Utils.IsSamsung(mContext))
                myWallpaperManager.suggestDesiredDimensions(bitmap.getWidth(), bitmap.getHeight());
            myWallpaperManager.setBitmap(bitmap);
            bitmap.recycle();
            System.gc();
            // The source image is removed only after the wallpaper is set. Any failure before this
            // point leaves it in place.
            mContext.getContentResolver().delete(uri, null, null);
            return true;

        } catch (Exception e) {

            Utils.SendException(e);
            return false;
        }
    }

    public void onPostExecute(Boolean result) {

        if(result)
            Toast.makeText(mContext, R.string.wallpaperSetYes, Toast.LENGTH_SHORT).show();
        else
            Utils.ShowErrorPopup(mContext, false);
        ((Activity) mContext).finish();
    }
}
