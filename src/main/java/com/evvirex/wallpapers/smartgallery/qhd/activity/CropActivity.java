/*
 * Lets the user crop a picture loaded from the intent's URI, adjust its blur and brightness, and
 * hand the crop to a background task that sets the wallpaper. Glide decodes an RGB_565 preview
 * asynchronously, and the seek bars and set-wallpaper button are wired up only when that preview
 * arrives, so those controls do nothing before then. The seek bar listener rebuilds the displayed
 * preview from originalBitmap each time a drag ends. The button passes the crop rectangle, preview
 * size and current brightness and blur values to SetWallpaperTask. The isRunning flag, cleared in
 * onDestroy, keeps a late Glide result from touching a finished activity.
 */
package com.evvirex.wallpapers.smartgallery.qhd.activity;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.commit451.nativestackblur.NativeStackBlur;
import com.crashlytics.android.Crashlytics;
import com.evvirex.wallpapers.smartgallery.qhd.R;
import com.evvirex.wallpapers.smartgallery.qhd.Utils;
import com.evvirex.wallpapers.smartgallery.qhd.background.LikeImageTask;
import com.evvirex.wallpapers.smartgallery.qhd.background.SetWallpaperTask;
import com.evvirex.wallpapers.smartgallery.qhd.view.CropImageView;
import com.yandex.metrica.YandexMetrica;

import io.fabric.sdk.android.Fabric;

public class CropActivity extends AppCompatActivity {

    /**
     * Bitmap shown when the preview first loads; its width and height are what the wallpaper task
     * receives as the preview size.
     */
    private Bitmap mBitmap;
    /**
     * Blur radius, set to progress times 5 when the blur bar is released, so it ranges from 0 to
     * 50.
     */
    private int blurValue;
    /**
     * Offset added to every color channel, 0 until the brightness bar is first released.
     */
    private int brightnessValue;
    /**
     * Unfiltered preview that every blur and brightness pass starts from, so effects from earlier
     * drags never stack.
     */
    private Bitmap originalBitmap;
    private CropImageView cropImageView;
    private int screenWidth;
    private int screenHeight;
    /**
     * Created at most once; while it is non-null, further button taps start no second task.
     */
    private SetWallpaperTask setWallpaperTask;
    /**
     * True from onCreate until onDestroy; the Glide callback checks it before touching any view.
     */
    private boolean isRunning;
    /**
     * Progress dialog shown while the wallpaper task runs; dismissed in onDestroy so it does not
     * outlive the activity.
     */
    private ProgressDialog dialog;

    /**
     * Because super is not called, the view hierarchy state is not saved either.
     */
    @Override
    public void onSaveInstanceState(Bundle onSaveInstance){
        // Instance state is intentionally not saved.
    }

    @Override
    public void onDestroy(){
        // Cleared first so a Glide result arriving during teardown is ignored.
        isRunning = false;
        // Clears the shared current entity so no other screen keeps acting on this picture.
        GalleryActivity.CurrentEntity = null;
        if (cropImageView != null) {
            cropImageView.setImageBitmap(null);
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        YandexMetrica.onResumeActivity(this);
    }

    @Override
    protected void onPause() {
        YandexMetrica.onPauseActivity(this);
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is set up only if Fabric has not already been initialized in this process.
        if (!Fabric.isInitialized()) {
            Fabric.with(this, new Crashlytics());
        }
        setContentView(R.layout.activity_crop);

        final Uri mImageUri = getIntent().getData();

        if (Utils.IsPhone(this)) {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Screen size is used by the "fixed" tab to lock the crop to the screen's proportions.
        screenWidth = Utils.GetScreenWidth(this);
        screenHeight = Utils.GetScreenHeight(this);

        isRunning = true;

        int min = Math.min(screenWidth, screenHeight);


        cropImageView = (CropImageView) findViewById(R.id.cropImageView);

        SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if (isRunning) {
                    mBitmap = resource;
                    // Both fields start as the same bitmap; later filtering replaces only what the
                    // view shows.
                    originalBitmap = resource;

                    cropImageView.setImageBitmap(mBitmap);
                    cropImageView.setGuidelines(2);
                    // Starts with a 4:3 shape, matching what the "scrollable" tab sets.
                    cropImageView.setAspectRatio(4, 3);

                    final Drawable sunny = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_wb_sunny_black_24dp, null);
                    final Drawable blur = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_blur_on_black_24dp, null);

                    ImageView sunnyIcon = (ImageView) CropActivity.this.findViewById(R.id.sunny_icon);
                    ImageView blurIcon = (ImageView) CropActivity.this.findViewById(R.id.blur_icon);

                    sunnyIcon.setImageDrawable(sunny);
                    blurIcon.setImageDrawable(blur);

                    blurValue = 0;
                    brightnessValue = 0;

                    final SeekBar brightnessBar = (SeekBar) CropActivity.this.findViewById(R.id.brightness_bar);
                    final SeekBar blurBar = (SeekBar) CropActivity.this.findViewById(R.id.blur_bar);
                    brightnessBar.setMax(10);
                    // Midpoint 5 means zero brightness offset, matching brightnessValue being
                    // reset to 0 above.
                    brightnessBar.setProgress(5);
                    blurBar.setMax(10);
                    blurBar.setProgress(0);
                    SeekBarListener listener = new SeekBarListener();
                    brightnessBar.setOnSeekBarChangeListener(listener);
                    blurBar.setOnSeekBarChangeListener(listener);

                    // Captured once here, so the size stays that of the loaded preview even after
                    // filters swap the displayed bitmap.
                    final int previewHeight = mBitmap.getHeight();
                    final int previewWidth = mBitmap.getWidth();

                    CropActivity.this.findViewById(R.id.setWallpaperButton).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            // With an entity open, a like is sent only once, after the flag and
                            // count are updated locally, while a show is sent on every tap; the
                            // entity is then saved to history and likes.
                            if (GalleryActivity.CurrentEntity != null) {
                                if (!GalleryActivity.CurrentEntity.isLiked){
                                    GalleryActivity.CurrentEntity.isLiked = true;
                                    GalleryActivity.CurrentEntity.likeCount++;
                                    new LikeImageTask().execute("http://gallery-api.example:90/api/v6/wallpaper/like/" + GalleryActivity.CurrentEntity.id + "/" + Uri.encode(Utils.GetAccountEmail(CropActivity.this)));
                                }
                                new LikeImageTask().execute("http://gallery-api.example:90/api/v6/wallpaper/show/" + GalleryActivity.CurrentEntity.id + "/" + Uri.encode(Utils.GetAccountEmail(CropActivity.this)));
                                Utils.SaveHistory(GalleryActivity.CurrentEntity);
                                Utils.SaveLike(GalleryActivity.CurrentEntity);

                            }

                            try {
                                if (setWallpaperTask == null) {
                                    originalBitmap.recycle();
                                    dialog = new ProgressDialog(CropActivity.this);
                                    dialog.show();
                                    setWallpaperTask = new SetWallpaperTask(CropActivity.this, mImageUri, previewHeight, previewWidth, brightnessValue, blurValue);
                                    // The task receives the crop rectangle as its single execute
                                    // argument.
                                    setWallpaperTask.execute(cropImageView.getActualCropRect());
                                }
                            }catch (Throwable tx) {
                                Utils.SendException(tx);
                            }
                        }
                    });


                }
            }

            @Override
            public void onLoadFailed(Exception ex, Drawable drawable){
                Utils.ShowErrorPopup(CropActivity.this, true);
            }
        };

        // PREFER_RGB_565 uses two bytes per pixel instead of four, and thumbnail(0.03f) also
        // requests a version at 3% of the size, which can reach the target before the full image.
        Glide.with(this).load(mImageUri).asBitmap().format(DecodeFormat.PREFER_RGB_565).fitCenter().thumbnail(0.03f).into(simpleTarget);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        // These tags are the strings onTabSelected switches on.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.label_scrollable).setTag("scrollable"));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.label_fixed).setTag("fixed"));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getTag() != null) {
                    switch ((String) tab.getTag()) {
                        case "scrollable":
                            // Free resizing; 4:3 is only the starting shape of the crop box.
                            cropImageView.setAspectRatio(4, 3);
                            cropImageView.setFixedAspectRatio(false);
                            break;
                        case "fixed":
                            // Locks the crop to screen proportions, for example a 1080x1920 screen
                            // keeps a 9:16 crop box.
                            cropImageView.setAspectRatio(screenWidth, screenHeight);
                            cropImageView.setFixedAspectRatio(true);
                            break;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        this.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel behaves exactly like the back button.
                onBackPressed();
            }
        });
    }


    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * Changes during a drag are ignored; blurring runs only once, when the bar is released.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // One listener serves both bars, told apart by view id; whichever bar moved, both
            // stored values are reapplied.
            switch (seekBar.getId()) {
                case R.id.brightness_bar:
                    // progress 0..10 maps to brightness offset -100..100
                    brightnessValue = (seekBar.getProgress()-5) * 20;
                    break;
                case R.id.blur_bar:
                    // For example, progress 4 gives a blur radius of 20.
                    blurValue = seekBar.getProgress() * 5;
                    break;
            }

            // Always starts from originalBitmap and applies blur before brightness, so repeated
            // releases do not compound.
            Bitmap bitmap = NativeStackBlur.process(originalBitmap, blurValue);
            bitmap = changeBitmapContrastBrightness(bitmap, 1.0f, brightnessValue);
            cropImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Draws bmp through a color matrix into a new RGB_565 bitmap and recycles bmp, so callers must
     * not use the input afterwards. Each color channel becomes contrast times its value plus
     * brightness, clamped to 0..255, while alpha passes unchanged; with contrast 1 and brightness
     * 40, a channel of 200 gives 240 and one of 230 caps at 255.
     */
    public static Bitmap changeBitmapContrastBrightness(Bitmap bmp, float contrast, float brightness)
    {
        ColorMatrix cm = new ColorMatrix(new float[]
                {
                        contrast, 0, 0, 0, brightness,
                        0, contrast, 0, 0, brightness,
                        0, 0, contrast, 0, brightness,
                        0, 0, 0, 1, 0
                });

        // RGB_565 stores no alpha, so any transparency in bmp is lost in the result.
        Bitmap ret = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(ret);

        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(bmp, 0, 0, paint);

        bmp.recycle();

        return ret;
    }
}
