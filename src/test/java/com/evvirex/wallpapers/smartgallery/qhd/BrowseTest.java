package com.evvirex.wallpapers.smartgallery.qhd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirex.wallpapers.smartgallery.qhd.activity.GalleryActivity;
import com.evvirex.wallpapers.smartgallery.qhd.activity.MainActivity;
import com.evvirex.wallpapers.smartgallery.qhd.background.ImagesCallback;
import com.evvirex.wallpapers.smartgallery.qhd.entity.DbImageEntity;
import com.evvirex.wallpapers.smartgallery.qhd.entity.ImageEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends AppTestBase {

    private MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.getCategoryEntities().size() == 6 && grid(main) != null && grid(main).getChildCount() > 0);
        return main;
    }

    private static GridView grid(Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    private static List<String> likes(Activity activity) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid(activity).getChildCount(); i++) {
            out.add(((TextView) grid(activity).getChildAt(i).findViewById(R.id.likeCount)).getText().toString());
        }
        return out;
    }

    private static View menuRow(MainActivity main, int position) {
        ViewGroup toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        GridView menu = main.findViewById(R.id.menuList);
        waitFor(() -> menu.getChildCount() > position);
        return menu.getChildAt(position);
    }

    private static void scrollToEnd(Activity activity) {
        grid(activity).setSelection(grid(activity).getCount() - 1);
        waitFor(() -> true);
    }

    @Test
    public void browseCategoriesSortingAndPages() {
        MainActivity main = launch();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < main.getCategoryEntities().size(); i++) {
            names.add(main.getCategoryEntities().get(i).name);
        }
        assertEquals(Arrays.asList("My liked", "History", "All", "Nature", "City", "Abstract"), names);
        View nature = menuRow(main, 3);
        assertEquals("Nature", ((TextView) nature.findViewById(R.id.nameView)).getText().toString());
        waitFor(() -> ((ImageView) nature.findViewById(R.id.icon)).getDrawable() != null);

        // All, newest first: 110 (10 likes), 109 (1), 108 (7), ...
        assertEquals(Arrays.asList("10", "1", "7"), likes(main).subList(0, 3));
        waitFor(() -> ((ImageView) grid(main).getChildAt(0).findViewById(R.id.imageView)).getDrawable() != null);
        waitFor(() -> {
            scrollToEnd(main);
            return grid(main).getCount() == 10;
        });
        scrollToEnd(main);
        assertEquals(10, grid(main).getCount());

        menuRow(main, 4).performClick();
        waitFor(() -> grid(main).getCount() == 3 && grid(main).getChildCount() == 3);
        assertEquals(Arrays.asList("10", "15", "3"), likes(main));
        assertEquals(2, main.getCategoryId());

        ViewGroup tabs = main.findViewById(R.id.sorting_tabs);
        tabs.getChildAt(2).performClick();
        waitFor(() -> grid(main).getChildCount() == 3 && likes(main).get(0).equals("15"));
        assertEquals(Arrays.asList("15", "10", "3"), likes(main));
    }

    @Test
    public void tagTappedInGalleryShowsWallpapersWithThatTag() {
        MainActivity main = launch();
        grid(main).getChildAt(0).findViewById(R.id.imageView).performClick();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
        waitFor(() -> gallery.findViewById(R.id.tagview) != null
                && ((ViewGroup) gallery.findViewById(R.id.tagview)).getChildCount() == 3);
        ViewGroup tags = gallery.findViewById(R.id.tagview);
        assertEquals("blue", ((TextView) tags.getChildAt(2)).getText().toString());
        tags.getChildAt(2).performClick();
        assertTrue(gallery.isFinishing());

        shadowOf(main).receiveResult(open, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        waitFor(() -> grid(main).getCount() >= 4);
        scrollToEnd(main);
        waitFor(() -> grid(main).getCount() == 5 && grid(main).getChildCount() == 5);
        // blue, newest first: 110, 109, 104, 103, then 101 from the second page
        assertEquals(Arrays.asList("10", "1", "20", "3", "5"), likes(main));
    }

    @Test
    public void likedAndHistoryRowsFollowTheServerAndSyncTheDatabase() throws Exception {
        String api = "http://wallpapers.example:90/api/v6/wallpaper/";
        Utils.HttpGet(api + "like/104/" + ACCOUNT);
        Utils.HttpGet(api + "like/108/" + ACCOUNT);
        Utils.HttpGet(api + "show/103/" + ACCOUNT);
        ImageEntity stale = Utils.GetSingleObjectFromJson(new JSONObject(Utils.HttpGet(api + "101")));
        stale.isLiked = true;
        Utils.SaveLike(stale);

        MainActivity main = launch();
        menuRow(main, 0).performClick();
        waitFor(() -> main.getCategoryId() == -1 && grid(main).getChildCount() == 2);
        assertEquals(Arrays.asList("8", "21"), likes(main));
        assertEquals(Arrays.asList("108", "104"), ids(Utils.GetLikedImages(Utils.LIKES_IMAGES_TYPE)));

        menuRow(main, 1).performClick();
        waitFor(() -> main.getCategoryId() == -2 && grid(main).getChildCount() == 1);
        assertEquals(Arrays.asList("3"), likes(main));
        assertEquals(Arrays.asList("103"), ids(Utils.GetLikedImages(Utils.HISTORY_IMAGES_TYPE)));
        ImageView heart = grid(main).getChildAt(0).findViewById(R.id.likeIcon);
        assertEquals(R.drawable.ic_favorite_white, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void offlineShowsTryAgainWhichLoadsOnceOnline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.labelOffline) != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.labelOffline).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tryAgain).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        main.findViewById(R.id.tryAgain).performClick();
        waitFor(() -> grid(main).getChildCount() > 0);
        assertEquals(View.GONE, main.findViewById(R.id.labelOffline).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tryAgain).getVisibility());
    }

    @Test
    public void parseJsonImagesReadsBothFormsAndMissingTags() throws Exception {
        String item = "{\"id\":\"7\",\"url\":\"http://h/\",\"file\":\"a.png\",\"category_id\":\"2\",\"author\":\"x\",\"likes\":0%s}";
        int[] total = {0};
        ImagesCallback callback = new ImagesCallback() {
            public void onResponseReceived(int resultCode, String result) {
            }

            public boolean isRunning() {
                return true;
            }

            public void setTotalCount(int count) {
                total[0] = count;
            }
        };
        List<ImageEntity> paged = Utils.ParseJsonImages("{\"wallpapers\":[" + String.format(item, ",\"tags\":[\"a\",\"b\"]") + "],\"quantityPages\":3}", callback);
        assertEquals(3, total[0]);
        assertEquals("http://h/thumbs/a.png", paged.get(0).simpleUrl);
        assertEquals("http://h/med/a.png", paged.get(0).medUrl);
        assertEquals("http://h/hd/a.png", paged.get(0).fullUrl);
        assertArrayEquals(new String[]{"a", "b"}, paged.get(0).tags);

        List<ImageEntity> bare = Utils.ParseJsonImages("[" + String.format(item, "") + "]", callback);
        assertEquals("7", bare.get(0).id);
        assertNull(bare.get(0).tags);
        ImageEntity single = Utils.ParseJsonImages("[" + String.format(item, "") + "]").get(0);
        assertEquals("2", single.catId);
        assertNull(single.tags);
        single.isLiked = true;
        Utils.SaveLike(single);
        assertEquals(1, DbImageEntity.find(DbImageEntity.class, "image_Id = ?", "7").size());
    }

    @Test
    public void imageAndSearchUrls() {
        assertEquals("http://gallery-server.example:90/api/v6/wallpapers/categories/3/top_likes/2",
                Utils.GetImagesUrl(3, Utils.SORTING_TOP_LIKES, 2));
        assertEquals("http://gallery-server.example:90/api/v6/wallpaper/find/blue/1", Utils.GetSearchsUrl("blue", 1));
    }

    @Test
    public void syncDeletesWhatTheServerLacksAndSavesWhatIsNew() {
        Utils.GetDbImageValue(entity("1", 1), Utils.LIKES_IMAGES_TYPE).save();
        Utils.GetDbImageValue(entity("2", 1), Utils.LIKES_IMAGES_TYPE).save();
        Utils.GetDbImageValue(entity("1", 1), Utils.HISTORY_IMAGES_TYPE).save();

        ArrayList<ImageEntity> synced = Utils.SyncLikes(new ArrayList<>(Arrays.asList(entity("2", 5), entity("3", 0))));
        assertTrue(synced.get(1).isLiked);
        List<ImageEntity> liked = Utils.GetLikedImages(Utils.LIKES_IMAGES_TYPE);
        assertEquals(Arrays.asList("2", "3"), ids(liked));
        assertEquals(5, liked.get(0).likeCount);
        assertEquals(Arrays.asList("1"), ids(Utils.GetLikedImages(Utils.HISTORY_IMAGES_TYPE)));
        assertNotNull(DbImageEntity.listAll(DbImageEntity.class));
    }

    private static ImageEntity entity(String id, int likes) {
        ImageEntity e = new ImageEntity();
        e.id = id;
        e.tags = new String[]{"t"};
        e.likeCount = likes;
        return e;
    }

    private static List<String> ids(List<ImageEntity> list) {
        List<String> out = new ArrayList<>();
        for (ImageEntity e : list) out.add(e.id);
        return out;
    }
}
