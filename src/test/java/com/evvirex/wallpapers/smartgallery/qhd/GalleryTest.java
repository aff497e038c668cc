/*
 * Robolectric tests that drive the app through its gallery flow. MainActivity shows a grid, and
 * clicking a cell opens GalleryActivity, where the tests cover paging, likes, download, HD view,
 * sharing, the set-as cropper, deep links and a few helpers called directly. The activities are
 * not linked by Robolectric, so open() captures the intent that main started, stops main and
 * builds the gallery from a parcelled copy of it. back() hands the gallery's result to main and
 * restarts it, so it needs an earlier open(). The mc, main and started fields carry that state
 * between the helpers, and the Wallpaper shadow keeps the last bitmap set.
 */
package com.evvirex.wallpapers.smartgallery.qhd;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.bumptech.glide.request.GenericRequest;
import com.evvirex.wallpapers.smartgallery.qhd.activity.*;
import com.evvirex.wallpapers.smartgallery.qhd.adapter.ImagesAdapter;
import com.evvirex.wallpapers.smartgallery.qhd.background.SetWallpaperTask;
import com.evvirex.wallpapers.smartgallery.qhd.entity.*;
import com.evvirex.wallpapers.smartgallery.qhd.view.CropImageView;

import java.io.*;
import java.lang.reflect.Field;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/**
 * Native graphics makes bitmaps decode and draw for real, which the pixel, width and height
 * assertions below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GalleryTest.Wallpaper.class)
public class GalleryTest extends AppTestBase {
    /**
     * Controller for main, kept so open() and back() can move it through pause, stop, restart and
     * resume by hand.
     */
    private ActivityController<MainActivity> mc;
    private MainActivity main;
    /**
     * The intent main fired on a grid click; back() passes it to receiveResult so main matches the
     * result to that request.
     */
    private Intent started;

    /** Keeps a copy of the set wallpaper: the app recycles the bitmap right after setting it. */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        /**
         * Static so a test can read the capture without a manager instance; clearWallpaper resets
         * it, so a test that sets nothing sees null.
         */
        static Bitmap set;

        @Implementation
        protected int setBitmap(Bitmap b, Rect crop, boolean backup, int which) {
            set = b.copy(b.getConfig(), false);
            // The crop, backup flag and target are ignored and 1 is returned as a non-zero id, so
            // a caller treats the set as successful.
            return 1;
        }
    }

    @Before
    public void clearWallpaper() {
        Wallpaper.set = null;
    }

    /** The host's media provider: keeps what is written to each inserted image. */
    public static class Media extends ContentProvider {
        /**
         * Per-provider counter for inserted ids: the first insert gets id 1, the next 2.
         */
        private int n;

        public boolean onCreate() { return true; }

        public Uri insert(Uri uri, ContentValues values) {
            Uri u = ContentUris.withAppendedId(uri, ++n);
            // Each inserted URI gets its own buffer; the output supplier hands back that same
            // buffer, while the input supplier copies its bytes at open time, so a read sees
            // whatever was written before it.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ShadowContentResolver r = shadowOf(getContext().getContentResolver());
            r.registerOutputStreamSupplier(u, () -> out);
            r.registerInputStreamSupplier(u, () -> new ByteArrayInputStream(out.toByteArray()));
            return u;
        }

        /**
         * Deletes report one row but keep the buffer, so the bytes stay readable.
         */
        public int delete(Uri uri, String s, String[] a) { return 1; }

        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }

        /**
         * Every URI reports JPEG, whatever bytes were actually written to it.
         */
        public String getType(Uri uri) { return "image/jpeg"; }

        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Returns null until main's layout holds the view, which is why launch() checks for null
     * before counting.
     */
    private GridView grid() {
        return main.findViewById(R.id.recyclerView);
    }

    private void launch() {
        mc = Robolectric.buildActivity(MainActivity.class).setup();
        main = mc.get();
        // Tests treat 8 grid items as the loaded start state; the pager test later grows it to 10.
        waitFor(() -> grid() != null && grid().getCount() == 8);
    }

    /**
     * Reuses main if a test already launched it, and always clicks the image in the first cell, so
     * the gallery opens on that item.
     */
    private GalleryActivity open() {
        if (main == null) launch();
        grid().getChildAt(0).findViewById(R.id.imageView).performClick();
        started = shadowOf(main).getNextStartedActivity();
        // Main is paused and stopped before the gallery is built, as when a new activity covers
        // it.
        mc.pause().stop();
        return shown(Robolectric.buildActivity(GalleryActivity.class, parcel(started)).setup().get());
    }

    /**
     * The result intent is parcelled like the start intent, so main receives a copy and no shared
     * objects.
     */
    private Intent back(GalleryActivity g) {
        g.onBackPressed();
        Intent data = parcel(shadowOf(g).getResultIntent());
        shadowOf(main).receiveResult(started, shadowOf(g).getResultCode(), data);
        mc.restart().resume();
        return data;
    }

    /** Intents cross processes as parcels: activities share no objects. */
    private static Intent parcel(Intent i) {
        Parcel p = Parcel.obtain();
        i.writeToParcel(p, 0);
        // The read must start at offset 0; after writing, the position sits at the end of the
        // data.
        p.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(p);
    }

    /**
     * Walks the pager's children and returns the image of the first VISIBLE one; it returns null
     * if the pager or a visible child is missing.
     */
    private static ImageView image(Activity a) {
        ViewGroup vp = a.findViewById(R.id.viewpager);
        for (int i = 0; vp != null && i < vp.getChildCount(); i++) {
            if (vp.getChildAt(i).getVisibility() == View.VISIBLE) return vp.getChildAt(i).findViewById(R.id.image);
        }
        return null;
    }

    /**
     * Blocks until the visible page has a drawable and returns g, so calls can be chained.
     */
    private static GalleryActivity shown(GalleryActivity g) {
        waitFor(() -> image(g) != null && image(g).getDrawable() != null);
        return g;
    }

    /**
     * Takes the tagview from the same page as the image and joins its labels with single spaces:
     * "bridge", "city", "blue" give "bridge city blue", and no labels give "".
     */
    private static String tags(Activity a) {
        ViewGroup t = ((View) image(a).getParent()).findViewById(R.id.tagview);
        String s = "";
        for (int i = 0; i < t.getChildCount(); i++) s += " " + ((TextView) t.getChildAt(i)).getText();
        return s.trim();
    }

    /**
     * Only fields declared on c itself are found, not inherited ones; it is used to read the model
     * field of the Glide request stored in the image view's tag.
     */
    private static Object field(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Sends only DOWN and UP, 20 ms apart, at half the view's height with no MOVE in between;
     * touch(vp, 200, 40) is a leftward swipe.
     */
    private static void touch(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, y, 0));
    }

    private static int res(Drawable d) {
        // For a crossfade, its second (end) layer is the one that carries the resource id.
        if (d instanceof TransitionDrawable) d = ((TransitionDrawable) d).getDrawable(1);
        return shadowOf(d).getCreatedFromResId();
    }

    private static String likes(View cell) {
        // Gives count and icon resource id joined by a space, such as "11 " followed by the liked
        // icon's id.
        return ((TextView) cell.findViewById(R.id.likeCount)).getText() + " " + res(((ImageView) cell.findViewById(R.id.likeIcon)).getDrawable());
    }

    /**
     * Failures are rethrown unchecked as AssertionError, so the waitFor lambdas can call it
     * without catch blocks.
     */
    private static String get(String path) {
        try {
            return Utils.HttpGet("http://wallpapers.example:90/api/v6/wallpaper/" + path + "/" + ACCOUNT);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static int rows(String id, int type) {
        // The id is bound as a query argument, while the type is concatenated into the clause.
        return DbImageEntity.find(DbImageEntity.class, "image_Id = ? and type = " + type, id).size();
    }

    /**
     * The permission is granted before the click, so the app goes straight to its work; peek waits
     * without taking the intent, then get removes it.
     */
    private Intent grantAndPick(GalleryActivity g, int item) {
        shadowOf(g.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        shadowOf(g).clickMenuItem(item);
        waitFor(() -> shadowOf(g).peekNextStartedActivity() != null);
        return shadowOf(g).getNextStartedActivity();
    }

    /**
     * With the Media provider installed, this decodes the bytes written to the buffer of the
     * inserted URI.
     */
    private Bitmap stored(Uri uri) throws Exception {
        return BitmapFactory.decodeStream(main.getContentResolver().openInputStream(uri));
    }

    @Test
    public void pagesSwipeLoadMoreAndReturnToGrid() throws Exception {
        GalleryActivity g = open();
        assertEquals("bridge city blue", tags(g));
        assertEquals("http://wallpapers.example:90/images/med/w110.png", field(GenericRequest.class, image(g).getTag(), "model"));
        ViewPager vp = g.findViewById(R.id.viewpager);
        // Swipes start at index 0 of 8 items; once the adapter has grown to 10, one more swipe
        // ends on index 8, the position the result must report.
        for (int i = 0; i < 8; i++) touch(vp, 200, 40);
        waitFor(() -> vp.getAdapter().getCount() == 10);
        touch(vp, 200, 40);
        assertEquals("forest green", tags(shown(g)));
        assertEquals(1, vp.getChildCount());
        Intent data = back(g);
        assertEquals(8, data.getIntExtra("position", -1));
        assertEquals(3, data.getIntExtra("pagecount", -1));
        assertNull(data.getStringExtra("selectedTag"));
        assertEquals(2, data.getParcelableArrayListExtra("list").size());
        assertEquals(10, grid().getCount());
    }

    @Test
    public void likeFromGridHeartAndUnlikeFromGalleryMenu() {
        launch();
        View cell = grid().getChildAt(0);
        // Liking from the grid raises the count from 10 to 11, stores a local row of type 1 and,
        // asynchronously, the server's favorites.
        cell.findViewById(R.id.likeLayout).performClick();
        assertEquals("11 " + R.drawable.ic_favorite_liked, likes(cell));
        assertEquals(1, rows("110", 1));
        waitFor(() -> get("favorites").contains("\"110\""));

        GalleryActivity g = open();
        MenuItem item = shadowOf(g).getOptionsMenu().findItem(R.id.menu_like);
        assertEquals(R.drawable.ic_favorite_liked, res(item.getIcon()));
        shadowOf(g).clickMenuItem(R.id.menu_like);
        assertEquals(R.drawable.ic_favorite_white, res(item.getIcon()));
        assertEquals(0, rows("110", 1));
        waitFor(() -> !get("favorites").contains("\"110\""));
        // The likes extra maps grid positions to like states, so key 0 is the first cell, now
        // unliked.
        assertEquals(false, ((Map<?, ?>) back(g).getSerializableExtra("likes")).get(0));
        waitFor(() -> ("10 " + R.drawable.ic_favorite_white).equals(likes(grid().getChildAt(0))));
    }

    @Test
    public void downloadAsksForPermissionAndSavesJpeg() throws Exception {
        GalleryActivity g = open();
        shadowOf(g).clickMenuItem(R.id.menu_download);
        ShadowActivity.PermissionsRequest r = shadowOf(g).getLastRequestedPermission();
        assertEquals(WRITE_EXTERNAL_STORAGE, r.requestedPermissions[0]);
        // Robolectric only records permission requests, so the answer is delivered by calling
        // onRequestPermissionsResult directly.
        g.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("EXTERNAL_STORAGE Denied", ShadowToast.getTextOfLatestToast());

        // The shadow app is granted the permission too, so a later check of the real permission
        // state agrees with the granted result.
        shadowOf(g.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        g.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> g.getString(R.string.label_saved).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(100, d.getProgress());
        BitmapFactory.Options o = new BitmapFactory.Options();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        BitmapFactory.decodeStream(new FileInputStream(new File(dir, "110.jpg")), null, o);
        assertEquals("image/jpeg", o.outMimeType);
        assertEquals(480, o.outWidth);
    }

    @Test
    public void hdShowsFullSizeImage() {
        GalleryActivity g = open();
        shadowOf(g).clickMenuItem(R.id.menu_hd);
        // shown() already saw a drawable before the click, so this waits for a BitmapDrawable
        // instead of any drawable.
        waitFor(() -> image(g).getDrawable() instanceof BitmapDrawable);
        assertEquals(800, ((BitmapDrawable) image(g).getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void shareStoresImageAndOpensChooser() throws Exception {
        // MediaStore's authority is "media", so the app's inserts into MediaStore URIs reach this
        // in-memory provider.
        Robolectric.setupContentProvider(Media.class, "media");
        Intent chooser = grantAndPick(open(), R.id.menu_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://wallpapers.example/image/110", send.getStringExtra(Intent.EXTRA_TEXT));
        // The shared copy is expected 470 high, give or take 1.
        assertEquals(470, stored(send.getParcelableExtra(Intent.EXTRA_STREAM)).getHeight(), 1);
    }

    /**
     * Returns null until the cropper's first child shows a BitmapDrawable.
     */
    private static Bitmap preview(CropImageView v) {
        Drawable d = ((ImageView) v.getChildAt(0)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    @Test
    public void setAsOpensCropperThatSetsWallpaper() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        Intent attach = grantAndPick(open(), R.id.menu_set_as);
        Bitmap image = stored(attach.getData());
        // Checks that the attach intent resolves to CropActivity through the manifest, not only
        // that the test can build it.
        assertEquals(CropActivity.class.getName(), main.getPackageManager().resolveActivity(attach, 0).activityInfo.name);
        CropActivity c = Robolectric.buildActivity(CropActivity.class, attach).setup().get();
        CropImageView crop = c.findViewById(R.id.cropImageView);
        waitFor(() -> preview(crop) != null && preview(crop).getHeight() == image.getHeight());
        int red = Color.red(preview(crop).getPixel(100, 100));
        View bar = c.findViewById(R.id.brightness_bar);
        // DOWN and UP both land at the bar's right end, a single tap at its far end.
        touch(bar, bar.getWidth(), bar.getWidth());
        assertEquals(red + 100, Color.red(preview(crop).getPixel(100, 100)), 8);
        Bitmap bright = preview(crop);
        bar = c.findViewById(R.id.blur_bar);
        touch(bar, bar.getWidth() / 2f, bar.getWidth() / 2f);
        // Blurring must produce a new bitmap, yet the earlier brightness gain must survive it.
        assertNotSame(bright, preview(crop));
        assertEquals(red + 100, Color.red(preview(crop).getPixel(100, 100)), 8);

        ViewGroup tabs = c.findViewById(R.id.sliding_tabs);
        tabs.getChildAt(1).performClick();
        RectF r = crop.getActualCropRect();
        // Tab 1 frames the crop at 320:470; tab 0 follows the image's own ratio.
        assertEquals(320f / 470, r.width() / r.height(), 0.01);
        tabs.getChildAt(0).performClick();
        r = crop.getActualCropRect();
        assertEquals(image.getWidth() / (float) image.getHeight(), r.width() / r.height(), 0.01);
        tabs.getChildAt(1).performClick();
        c.findViewById(R.id.setWallpaperButton).performClick();
        waitFor(c::isFinishing);
        assertEquals(c.getString(R.string.wallpaperSetYes), ShadowToast.getTextOfLatestToast());
        Bitmap w = Wallpaper.set;
        assertEquals(470, w.getHeight());
        assertEquals(320f / 470, w.getWidth() / 470f, 0.01);
        assertEquals(red + 100, Color.red(w.getPixel(100, 100)), 8);
        // Setting the wallpaper records the image both as type 1 and as type 2 in local rows, as
        // well as in the server's favorites and history lists.
        assertEquals(1, rows("110", 1));
        assertEquals(1, rows("110", 2));
        waitFor(() -> get("favorites").contains("\"110\"") && get("history").contains("\"110\""));
    }

    @Test
    public void deepLinkShowsWallpaperAndBackOpensMain() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://gallery-server.example/image/104"));
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        GalleryActivity g = shown(Robolectric.buildActivity(GalleryActivity.class, view).setup().get());
        assertEquals(GalleryActivity.class.getName(), g.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        assertEquals("sea blue", tags(g));
        g.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
        assertTrue(g.isFinishing());
    }

    /**
     * Needs the Media provider installed first, since the PNG is written through MediaStore and
     * read back through it.
     */
    private int[] wallpaper(int w, int h, int pw, int ph, RectF crop) throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Uri uri = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        try (OutputStream o = a.getContentResolver().openOutputStream(uri)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        // The preview height is passed before its width; the wait on isFinishing relies on the
        // task finishing the activity it was given.
        new SetWallpaperTask(a, uri, ph, pw, 0, 0).execute(crop);
        waitFor(a::isFinishing);
        return new int[]{Wallpaper.set.getWidth(), Wallpaper.set.getHeight()};
    }

    @Test
    public void setWallpaperTaskCropsAndScales() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        // taller than the screen (470): scaled to 300x470, then cropped at twice the preview's scale
        assertArrayEquals(new int[]{100, 150}, wallpaper(600, 940, 150, 235, new RectF(10, 20, 60, 95)));
        // shorter: cropped at twice the preview's scale (100x150), then scaled to 470 high
        assertArrayEquals(new int[]{313, 470}, wallpaper(200, 300, 100, 150, new RectF(10, 20, 60, 95)));
    }

    private static void adjusts(int r, int g, int b, float contrast, float brightness) {
        Bitmap in = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        in.eraseColor(Color.rgb(96, 48, 200));
        // The input must come back recycled, and channels may be off by up to 6.
        int p = CropActivity.changeBitmapContrastBrightness(in, contrast, brightness).getPixel(1, 1);
        assertTrue(in.isRecycled());
        assertArrayEquals(new float[]{r, g, b}, new float[]{Color.red(p), Color.green(p), Color.blue(p)}, 6);
    }

    @Test
    public void changeBitmapContrastBrightnessShiftsAndClamps() {
        // From rgb(96, 48, 200): brightness 60 gives 156, 108, and 260 clamped to 255; brightness
        // -100 gives 0, 0, 100; contrast 2 gives 192, 96, and 400 clamped to 255.
        adjusts(156, 108, 255, 1, 60);
        adjusts(0, 0, 100, 1, -100);
        adjusts(192, 96, 255, 2, 0);
    }

    @Test
    public void updateLikesCountsOnlyChangedStates() {
        ArrayList<ImageEntity> list = new ArrayList<>();
        HashMap<Integer, Boolean> likes = new HashMap<>();
        for (int i = 0; i < 4; i++) {
            list.add(new ImageEntity());
            list.get(i).isLiked = i < 2;
            list.get(i).likeCount = 5;
            // Old and new states per item are liked to unliked, liked to liked, unliked to liked
            // and unliked to unliked, so the counts must become 4, 5, 6 and 5.
            likes.put(i, i == 1 || i == 2);
        }
        new ImagesAdapter(Robolectric.buildActivity(Activity.class).setup().get(), list, "new", 1, null, 1).updateLikes(likes);
        for (int i = 0; i < 4; i++) {
            assertEquals(new int[]{4, 5, 6, 5}[i], list.get(i).likeCount);
            assertEquals(likes.get(i), list.get(i).isLiked);
        }
    }
}
