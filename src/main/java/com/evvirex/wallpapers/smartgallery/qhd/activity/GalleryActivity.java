/*
 * Shows a full-screen, swipeable pager of wallpapers, either from a list passed in the launching
 * intent or as one image fetched by id from a deep-link URI. The inner pager adapter builds a
 * PageFragment for each position from the shared `list`. Swiping past the last page starts
 * GetImagesTask, and its results come back through onResponseReceived, which appends them to
 * `list` and `tmpList`. Toolbar actions work on the image at the pager's current position: like,
 * download, full-resolution preview, set as and share. The storage-bound actions first ask for
 * write permission and resume in onRequestPermissionsResult. On back, an intent launch returns the
 * newly loaded images, position, page counter, selected tag and like changes to the caller.
 */
package com.evvirex.wallpapers.smartgallery.qhd.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;
import com.evvirex.wallpapers.smartgallery.qhd.R;
import com.evvirex.wallpapers.smartgallery.qhd.Utils;
import com.evvirex.wallpapers.smartgallery.qhd.background.FileSavingTask;
import com.evvirex.wallpapers.smartgallery.qhd.background.GetImagesTask;
import com.evvirex.wallpapers.smartgallery.qhd.background.ImageUriTask;
import com.evvirex.wallpapers.smartgallery.qhd.background.ImagesCallback;
import com.evvirex.wallpapers.smartgallery.qhd.background.LikeImageTask;
import com.evvirex.wallpapers.smartgallery.qhd.background.ProgressListener;
import com.evvirex.wallpapers.smartgallery.qhd.background.ProgressResponseBody;
import com.evvirex.wallpapers.smartgallery.qhd.entity.ImageEntity;
import com.evvirex.wallpapers.smartgallery.qhd.fragment.PageFragment;
import com.evvirex.wallpapers.smartgallery.qhd.view.CustomViewPager;
import com.yandex.metrica.YandexMetrica;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as the ImagesCallback for GetImagesTask, so paging results and the running check reach this
 * activity through the overridden callback methods.
 */
public class GalleryActivity extends AppCompatActivity implements ImagesCallback {

    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult,
     * so each one resumes the action that needed storage access.
     */
    private static final int REQUEST_EXTERNAL_STORAGE_URI_SHARE = 1;
    private static final int REQUEST_EXTERNAL_STORAGE_URI_SET_AS = 2;
    private static final int REQUEST_EXTERNAL_STORAGE_DOWNLOAD = 3;

    private CustomViewPager viewPager;

    /**
     * Purpose values for downloadImage: IMAGE_SAVING hands the bitmap to FileSavingTask, and
     * IMAGE_PREVIEW gives it to the PageFragment currently on screen.
     */
    private static final int IMAGE_SAVING = 1;
    private static final int IMAGE_PREVIEW = 2;

    /**
     * Next page number to request. loadMore builds its request with pageCount++, so with an intent
     * value of 1 the first request asks for page 1 and the field then holds 2. The value is handed
     * back to the caller on back press.
     */
    private int pageCount;
    /**
     * Compared against pageCount to decide whether swiping out loads more. With the intent default
     * of -1, nothing loads until setTotalCount stores a real value.
     */
    private int totalCount;
    private String categoryId;
    private String sortingType;
    private String tag;
    /**
     * Set from outside through setSelectedTag and only reported back to the caller in
     * onBackPressed.
     */
    private String selectedTag = null;
    /**
     * Public and static, so it is reachable without this instance. It is cleared in onCreate and
     * set to the current image when "set as" is chosen.
     */
    public static ImageEntity CurrentEntity;

    /**
     * Chooses the onBackPressed behaviour: a deep-link launch has no caller waiting for a result.
     */
    private boolean fromDeepLink = false;

    public void setSelectedTag(String tag) {
        selectedTag = tag;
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
    public void setTotalCount(int count) {
        if (count != -1)
            totalCount = count;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is set up only if Fabric is not already running in this process, so
        // recreating the activity does not initialise it twice.
        if (!Fabric.isInitialized()) Fabric.with(this, new Crashlytics());
        // Clears any entity left by an earlier instance, because the static field outlives
        // activities.
        CurrentEntity = null;
        setContentView(R.layout.activity_gallery);
        isRunning = true;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Maps pager position to the final like state of each page toggled here, and is returned
        // to the caller on back.
        likedMap = new HashMap<>();

        // Two-frame arrays for TransitionDrawable: liking cross-fades from the white heart to the
        // liked one, and disliking runs the same pair in reverse.
        likeTransition = new Drawable[]{ContextCompat.getDrawable(this, R.drawable.ic_favorite_white), ContextCompat.getDrawable(this, R.drawable.ic_favorite_liked)};
        dislikeTransition = new Drawable[]{ContextCompat.getDrawable(this, R.drawable.ic_favorite_liked), ContextCompat.getDrawable(this, R.drawable.ic_favorite_white)};

        Intent intent = getIntent();
        Uri data = intent.getData();
        // Deep-link path: the last path segment is taken as the wallpaper id, so a URI ending in
        // "/wallpaper/123" yields "123". The HTTP fetch runs on a new thread, and the pager is
        // created on the UI thread once `list` holds the single parsed entity. Any failure while
        // fetching or parsing finishes the activity.
        if (data != null) {
            fromDeepLink = true;
            Log.d("DATA", data.toString());
            String[] tokens = data.toString().split("\\/");
            final String id = tokens[tokens.length - 1];
            new Thread() {
                @Override
                public void run() {
                    try {
                        String resp = Utils.HttpGet("http://wallpaper-api.example:90/api/v6/wallpaper/" + id);
                        JSONObject j = new JSONObject(resp);
                        list = new ArrayList<>();
                        list.add(Utils.GetSingleObjectFromJson(j));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    viewPager = (CustomViewPager) findViewById(R.id.viewpager);
                                    galleryPagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager());
                                    viewPager.setAdapter(galleryPagerAdapter);
                                    // If the options menu is not inflated yet, likeItem is still
                                    // null and the catch absorbs the error; onCreateOptionsMenu
                                    // then sets the icon from the current item.
                                    invalidateLike(0);
                                } catch (Throwable e) {

                                }
                            }
                        });
                    } catch (Throwable e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    finish();
                                } catch (Throwable e) {

                                }
                            }
                        });
                    }
                }

            }.start();
        } else {
            // Intent path: the caller supplies the images already shown, the starting position,
            // the paging state and the query parameters (category and sorting, or tag) that
            // loadMore repeats.
            list = intent.getExtras().getParcelableArrayList("list");
            int position = intent.getIntExtra("position", 0);
            pageCount = intent.getIntExtra("pagecount", 1);
            categoryId = intent.getStringExtra("categoryId");
            sortingType = intent.getStringExtra("sorting");
            tag = intent.getStringExtra("tag");
            totalCount = intent.getIntExtra("totalCount", -1);
            // Holds only the images loaded in this activity, so the caller receives just the new
            // pages and not the list it passed in.
            tmpList = new ArrayList<>();
            viewPager = (CustomViewPager) findViewById(R.id.viewpager);
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Page changes can happen before the menu exists, so the like icon is
                    // refreshed only once likeItem is set.
                    if (likeItem != null)
                        invalidateLike(position);
                }
            });
            galleryPagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(galleryPagerAdapter);
            // Called after setAdapter, so the starting position falls within the adapter's count.
            viewPager.setCurrentItem(position);
            viewPager.setOnSwipeOutListener(new CustomViewPager.OnSwipeOutListener() {
                @Override
                public void onSwipeOutAtEnd() {
                    // Fires when the user swipes beyond the last page, and loads more only while
                    // the known total is larger than the page counter.
                    if (totalCount > pageCount) {
                        loadMore();
                    }
                }
            });
        }
    }

    private GetImagesTask getImagesTask;

    private void loadMore() {
        // Returns early while an earlier request is still running, so the same page is not fetched
        // twice and pageCount is not advanced again.
        if (getImagesTask != null && getImagesTask.isRunning())
            return;
        getImagesTask = new GetImagesTask(this);

        // Untagged browsing sends category, sorting and page; tag browsing sends only tag and
        // page.
        if (tag == null)
            getImagesTask.execute(new String[]{categoryId, sortingType, Integer.toString(pageCount++)});
        else
            getImagesTask.execute(new String[]{tag, Integer.toString(pageCount++)});

    }

    private MenuItem likeItem;

    /**
     * Sets a static heart icon from the entity's liked flag, with no animation. It needs likeItem
     * to be set and position to be within `list`.
     */
    private void invalidateLike(int position) {
        if (list.get(position).isLiked) {
            likeItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_favorite_liked));
        } else {
            likeItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_favorite_white));
        }
    }

    @Override
    public void onResponseReceived(int code, String response) {
        switch (code) {
            case ImagesCallback.RESULT_OK:
                try {
                    ArrayList<ImageEntity> tmp = Utils.ParseJsonImages(response, this);
                    list.addAll(tmp);
                    tmpList.addAll(tmp);
                    galleryPagerAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Utils.SendException(e);
                    Utils.ShowErrorPopup(this, false);
                }
                break;
            default:
                break;
        }

    }

    /**
     * True from onCreate until onDestroy, and exposed through the isRunning() override of
     * ImagesCallback.
     */
    private boolean isRunning;

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // For a deep link, MainActivity is started with the "new" extra only when its static
        // instance reference is null; otherwise finishing is enough to return to it.
        if (fromDeepLink) {
            if (MainActivity.CurentInstance == null) {
                startActivity(new Intent(this, MainActivity.class).putExtra("new", true));
            }
        } else {
            // The result carries tmpList, the current position, the advanced page counter, the
            // selected tag and the position-to-like map.
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("list", tmpList);
            intent.putExtra("position", viewPager.getCurrentItem());
            intent.putExtra("pagecount", pageCount);
            intent.putExtra("selectedTag", selectedTag);
            intent.putExtra("likes", likedMap);
            setResult(android.app.Activity.RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    private Drawable[] likeTransition;
    private Drawable[] dislikeTransition;
    private ArrayList<ImageEntity> tmpList;
    private ArrayList<ImageEntity> list;
    private HashMap<Integer, Boolean> likedMap;
    private GalleryPagerAdapter galleryPagerAdapter;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gallery, menu);
        // likeItem is only obtained here, which is why invalidateLike and the page listener wait
        // for this method. The refresh is wrapped because on a deep link the pager or `list` may
        // not exist yet.
        likeItem = menu.findItem(R.id.menu_like);
        try {
            invalidateLike(viewPager.getCurrentItem());
        } catch (Throwable e) {

        }
        return super.onCreateOptionsMenu(menu);
    }

    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public void verifyStoragePermissions(int requestCode) {
        // The request code given here comes back in onRequestPermissionsResult to pick the action
        // to resume.
        ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE_URI_SHARE: {
                // An empty grantResults array, as when the request is interrupted, is treated the
                // same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new ImageUriTask(this, ImageUriTask.IMAGE_SHARE, list.get(viewPager.getCurrentItem()).id).execute(list.get(viewPager.getCurrentItem()).fullUrl);
                } else {
                    Toast.makeText(this, "EXTERNAL_STORAGE Denied", Toast.LENGTH_SHORT).show();
                }
                return;
            }

            case REQUEST_EXTERNAL_STORAGE_URI_SET_AS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new ImageUriTask(this, ImageUriTask.SET_AS).execute(list.get(viewPager.getCurrentItem()).fullUrl);
                } else {
                    Toast.makeText(this, "EXTERNAL_STORAGE Denied", Toast.LENGTH_SHORT).show();
                }
                return;
            }

            case REQUEST_EXTERNAL_STORAGE_DOWNLOAD: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadImage(IMAGE_SAVING);
                } else {
                    Toast.makeText(this, "EXTERNAL_STORAGE Denied", Toast.LENGTH_SHORT).show();
                }
                return;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Saves the like locally first, then calls the like or dislike endpoint. The choice is made on
     * isLiked, which the caller has already flipped to the new state. The path ends with the image
     * id and the URI-encoded account email.
     */
    private void likeImage(ImageEntity e) {

        Utils.SaveLike(e);

        String url = (e.isLiked) ? "http://wallpaper-api.example:90/api/v6/wallpaper/like/" : "http://wallpaper-api.example:90/api/v6/wallpaper/dislike/";
        new LikeImageTask().execute(new String[]{url + e.id + "/" + Uri.encode(Utils.GetAccountEmail(this))});
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any Throwable from an action shows the generic error popup instead of propagating. Every
        // branch still falls through to super.
        try {
            switch (item.getItemId()) {
                case R.id.menu_download:
                    int permissionDownloadStorage = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionDownloadStorage != PackageManager.PERMISSION_GRANTED) {
                        verifyStoragePermissions(REQUEST_EXTERNAL_STORAGE_DOWNLOAD);
                    } else {
                        downloadImage(IMAGE_SAVING);
                    }
                    break;
                case R.id.menu_hd:
                    downloadImage(IMAGE_PREVIEW);
                    break;
                case R.id.menu_set_as:
                    int permissionWriteStorage = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionWriteStorage != PackageManager.PERMISSION_GRANTED) {
                        verifyStoragePermissions(REQUEST_EXTERNAL_STORAGE_URI_SET_AS);
                    } else {
                        new ImageUriTask(this, ImageUriTask.SET_AS).execute(list.get(viewPager.getCurrentItem()).fullUrl);
                    }
                    // Recorded whether the task started now or waits for the permission result.
                    CurrentEntity = list.get(viewPager.getCurrentItem());
                    break;
                case R.id.menu_like:
                    ImageEntity e = list.get(viewPager.getCurrentItem());
                    TransitionDrawable transitionDrawable;
                    // The transition is chosen from the state before the toggle: an already-liked
                    // image animates back to the white heart over 400 ms.
                    if (list.get(viewPager.getCurrentItem()).isLiked) {
                        transitionDrawable = new TransitionDrawable(dislikeTransition);
                    } else {
                        transitionDrawable = new TransitionDrawable(likeTransition);
                    }
                    likeItem.setIcon(transitionDrawable);
                    transitionDrawable.startTransition(400);
                    e.isLiked = !e.isLiked;
                    // Keeps the counter consistent with the flag: an unliked image with 10 likes
                    // becomes liked with 11, and toggling again returns it to 10.
                    e.likeCount = e.isLiked ? e.likeCount + 1 : e.likeCount - 1;
                    likeImage(e);
                    likedMap.put(viewPager.getCurrentItem(), e.isLiked);
                    list.set(viewPager.getCurrentItem(), e);
                    break;
                case R.id.menu_share:

                    int permissionShareStorage = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionShareStorage != PackageManager.PERMISSION_GRANTED) {
                        verifyStoragePermissions(REQUEST_EXTERNAL_STORAGE_URI_SHARE);
                    } else {
                        new ImageUriTask(this, ImageUriTask.IMAGE_SHARE, list.get(viewPager.getCurrentItem()).id).execute(list.get(viewPager.getCurrentItem()).fullUrl);
                    }
                    break;
            }
        } catch (Throwable e) {
            Utils.ShowErrorPopup(this, false);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * FragmentStatePagerAdapter destroys and recreates fragments as the user swipes. The
     * SparseArray tracks those currently instantiated, by position, so a full-resolution preview
     * can reach the fragment on screen.
     */
    class GalleryPagerAdapter extends FragmentStatePagerAdapter {

        SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

        public GalleryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns either a restored fragment or one from getItem; registering both kinds
            // keeps getRegisteredFragment accurate.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Reads `list` when the page is created, so entries appended later become pages only
            // after notifyDataSetChanged.
            PageFragment f = new PageFragment();
            f.setItem(list.get(position));
            return f;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object fragment) {
            // After the fragment is removed, its bitmap is recycled to release pixel memory. This
            // needs the fragment's view to still exist, and it skips drawables that are not
            // BitmapDrawable and bitmaps already recycled.
            super.destroyItem(container, position, fragment);
            registeredFragments.remove(position);
            ImageView image = (ImageView) ((Fragment) fragment).getView().findViewById(R.id.image);
            Drawable d = image.getDrawable();
            if (d instanceof BitmapDrawable) {
                BitmapDrawable bmd = (BitmapDrawable) d;
                if (bmd == null)
                    return;
                Bitmap bm = bmd.getBitmap();
                if (bm == null || bm.isRecycled())
                    return;
                bm.recycle();
            }
        }

        @Override
        public int getCount() {
            // Tracks the live size of `list`, so appended pages become reachable.
            return list.size();
        }
    }

    /**
     * Downloads the full-resolution image of the current page while a horizontal progress dialog
     * shows the percentage. An OkHttp network interceptor wraps each response body in
     * ProgressResponseBody, which reports bytes read to the listener. That client is registered
     * with Glide as the loader for GlideUrl, so the load runs through it.
     */
    private void downloadImage(final int purpose) {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
        final ProgressListener progressListener = new ProgressListener() {
            @Override
            public void update(long bytesRead, long contentLength, boolean done) {
                // Multiplies before dividing so integer division keeps precision: 250000 of
                // 1000000 bytes gives 25. An unknown length of 0 or -1 shows 0.
                final int progress = contentLength > 0 ? (int) ((100 * bytesRead) / contentLength) : 0;
                // Updates arrive from the network thread, but the dialog may only be touched on
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setProgress(progress);
                        progressDialog.setMessage(progress + "/100");
                    }
                });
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

        progressDialog.show();

        Glide.get(this).register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(mOkHttpClient));

        // Captured when the request starts, so the save uses this image's id even if the user
        // swipes before the bitmap arrives.
        final ImageEntity currentItem = list.get(viewPager.getCurrentItem());
        // The full bitmap bypasses the memory cache but stays on disk, so repeated downloads or
        // previews of the same URL can be served from disk.
        Glide.with(this)
                .load(currentItem.fullUrl)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        switch (purpose) {
                            case IMAGE_SAVING:
                                new FileSavingTask(GalleryActivity.this, currentItem.id).execute(resource);
                                break;
                            case IMAGE_PREVIEW:
                                // The fragment is looked up at the position current when loading
                                // finishes.
                                PageFragment fragment = (PageFragment) ((GalleryPagerAdapter) GalleryActivity.this.viewPager.getAdapter()).getRegisteredFragment(GalleryActivity.this.viewPager.getCurrentItem());
                                fragment.setFullImage(resource);
                                break;
                        }

                        progressDialog.dismiss();
                    }

                    @Override
                    public void onLoadFailed(Exception ex, Drawable errorDrawable) {
                        // On failure the dialog is closed and a generic error popup is shown; no
                        // file is saved and no preview is set.
                        progressDialog.dismiss();
                        Utils.ShowErrorPopup(GalleryActivity.this, false);
                    }
                });
    }


}
