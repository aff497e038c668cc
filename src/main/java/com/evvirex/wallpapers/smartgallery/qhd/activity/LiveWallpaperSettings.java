/*
 * Lets the user set up automatic wallpaper rotation and start or stop it: the update interval, a
 * Wi-Fi-only flag, the source category and the sorting type. onCreate reads each saved value from
 * Settings into its label. Each picker dialog writes the chosen value back to Settings and
 * refreshes the matching label through the invalidate methods. The category list is taken from
 * MainActivity when it has more than two entries; otherwise it is rebuilt here and extended by
 * onResponseReceived when the category download returns. The start/stop button flips the saved
 * running state, schedules or cancels the alarms, and closes the screen.
 */
package com.evvirex.wallpapers.smartgallery.qhd.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.crashlytics.android.Crashlytics;
import com.evvirex.wallpapers.smartgallery.qhd.R;
import com.evvirex.wallpapers.smartgallery.qhd.Utils;
import com.evvirex.wallpapers.smartgallery.qhd.background.GetCategoriesTask;
import com.evvirex.wallpapers.smartgallery.qhd.background.ImagesCallback;
import com.evvirex.wallpapers.smartgallery.qhd.entity.CategoryEntity;
import com.evvirex.wallpapers.smartgallery.qhd.livewallpaper.AppListener;
import com.evvirex.wallpapers.smartgallery.qhd.livewallpaper.AppService;
import com.evvirex.wallpapers.smartgallery.qhd.livewallpaper.Settings;
import com.evvirex.wallpapers.smartgallery.qhd.view.PickerDialogFragment;
import com.yandex.metrica.YandexMetrica;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveWallpaperSettings extends AppCompatActivity implements ImagesCallback {

    private TextView intervalValueView;
    private TextView categoryValueView;
    private TextView categoryTypeValueView;

    /**
     * intervalStrings and intervalValues are parallel arrays loaded from resources, so label i
     * describes minute value i; invalidateInterval relies on this pairing.
     */
    private String[] intervalStrings;
    private int[] intervalValues;
    /**
     * Picker position and list index are the same, so a picked position maps straight to an entry
     * whose id is then stored in Settings.
     */
    private ArrayList<CategoryEntity> categoryEntities;
    private View categoryTypeLayout;
    /**
     * Set to true in onCreate and false in onDestroy, and reported through isRunning().
     */
    private boolean isRunning;
    public static final String[] TYPES = new String[]{Utils.SORTING_NEW,
            Utils.SORTING_TOP_RAITING,
            Utils.SORTING_TOP_LIKES};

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
        // Crash reporting is set up only if it is not already initialized, so recreating this
        // activity does not initialize it a second time.
        if (!Fabric.isInitialized()) {
            Fabric.with(this, new Crashlytics());
        }
        setContentView(R.layout.activity_live_wallpaper_settings);
        isRunning =true;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        actionBar.setTitle(R.string.live_wallpapers_settings);


        intervalStrings = getResources().getStringArray(R.array.live_wallpapers_update_intervals);
        intervalValues = getResources().getIntArray(R.array.live_wallpapers_update_intervals_minutes);

        categoryTypeValueView = (TextView) findViewById(R.id.categoryTypeValue);
        categoryValueView = (TextView) findViewById(R.id.categoryValue);
        intervalValueView = (TextView) findViewById(R.id.intervalValue);


        CheckBox checkBox = (CheckBox) findViewById(R.id.wifiCheckbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener is attached before setChecked restores the saved state, so
                // restoring can fire it, which only writes the same value back.
                Settings.SaveWifiState(LiveWallpaperSettings.this, isChecked);
            }
        });
        checkBox.setChecked(Settings.GetWifiState(this));

        invalidateInterval();
        invalidateType();

        // Any exception while reading MainActivity's list, or a list that is null or has two or
        // fewer entries, falls back to building the list locally.
        try {
            categoryEntities = MainActivity.CurentInstance.getCategoryEntities();
            if (categoryEntities == null || categoryEntities.size() <= 2) {
                setupCategories();
            }
        } catch (Exception ex) {
            setupCategories();
        }

        findViewById(R.id.intervalLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickerDialogFragment p = new PickerDialogFragment();
                p.setArray(getResources().getStringArray(R.array.live_wallpapers_update_intervals));
                p.setDialogListener(new DialogListener() {
                    @Override
                    public void onPicked(int position) {
                        // The picked position indexes the minutes array, so choosing the second
                        // label saves the array's second minute value.
                        int[] array = getResources().getIntArray(R.array.live_wallpapers_update_intervals_minutes);
                        Settings.SaveInterval(LiveWallpaperSettings.this, array[position]);
                        invalidateInterval();
                    }
                });
                p.show(getSupportFragmentManager(), getResources().getString(R.string.live_wallpapers_update));
            }
        });

        findViewById(R.id.categoryLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names are copied in list order so the picked position can be looked up again
                // with categoryEntities.get(position).
                String[] buff = new String[categoryEntities.size()];
                for (int i = 0; i < buff.length; i++) {
                    buff[i] = categoryEntities.get(i).name;
                }
                PickerDialogFragment p = new PickerDialogFragment();
                p.setArray(buff);
                p.setDialogListener(new DialogListener() {
                    @Override
                    public void onPicked(int position) {
                        Settings.SaveCategory(LiveWallpaperSettings.this, categoryEntities.get(position).id);
                        invalidateCategory();
                        // A new category clears the saved page, position and cached JSON, so
                        // rotation starts from the beginning of that category. If rotation is
                        // already running, a wallpaper is set straight away.
                        restoreDefaultSettings();
                        if (Settings.GetLiveWallpaperState(LiveWallpaperSettings.this)) {
                            setInstantWallpaper();
                        }
                    }
                });
                p.show(getSupportFragmentManager(), getResources().getString(R.string.live_wallpapers_update));
            }
        });

        categoryTypeLayout = findViewById(R.id.categoryTypeLayout);
        categoryTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickerDialogFragment p = new PickerDialogFragment();
                p.setArray(getResources().getStringArray(R.array.live_wallpapers_types));
                p.setDialogListener(new DialogListener() {
                    @Override
                    public void onPicked(int position) {
                        // The type is stored as the picker position, which invalidateType later
                        // uses as an index into the same live_wallpapers_types array.
                        Settings.SaveTypeCategory(LiveWallpaperSettings.this, position);
                        invalidateType();
                    }
                });
                p.show(getSupportFragmentManager(), "");
            }
        });
        invalidateCategory();


        Button liveWallpaperAction = (Button) findViewById(R.id.startLiveWallpaper);
        liveWallpaperAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stop branch: it cancels the alarms, clears the running flag, reports an event
                // carrying the interval label currently shown, and closes the screen.
                if (Settings.GetLiveWallpaperState(LiveWallpaperSettings.this)) {
                    WakefulIntentService.cancelAlarms(LiveWallpaperSettings.this);
                    Settings.SaveLiveWallpaperState(LiveWallpaperSettings.this, false);
                    Map<String, Object> eventAttributes = new HashMap<>();
                    eventAttributes.put("interval" , intervalValueView.getText());
                    YandexMetrica.reportEvent("Live Wallpapers Stopped", eventAttributes);
                    Toast.makeText(LiveWallpaperSettings.this, R.string.live_wallpapers_stopped, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    // Start branch: it schedules the alarms with AppListener, resets paging, marks
                    // rotation as running, and sets a wallpaper at once instead of waiting for the
                    // first alarm.
                    WakefulIntentService.scheduleAlarms(new AppListener(), LiveWallpaperSettings.this, false);
                    restoreDefaultSettings();
                    Settings.SaveLiveWallpaperState(LiveWallpaperSettings.this, true);
                    Toast.makeText(LiveWallpaperSettings.this, R.string.live_wallpapers_running, Toast.LENGTH_LONG).show();
                    setInstantWallpaper();
                    finish();
                }
            }
        });
        // The button text matches the saved state, and the labelState view is hidden while
        // rotation is stopped.
        if (Settings.GetLiveWallpaperState(this)) {
            liveWallpaperAction.setText(R.string.live_wallpapers_stop);
        } else {
            findViewById(R.id.labelState).setVisibility(View.GONE);
            liveWallpaperAction.setText(R.string.live_wallpapers_start);
        }

    }

    /**
     * AppService.SetWallpaper runs on a new thread, off the UI thread. Nothing happens if
     * MainActivity has no current instance.
     */
    private void setInstantWallpaper() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.CurentInstance != null) {
                    AppService.SetWallpaper(MainActivity.CurentInstance);
                }
            }
        }).start();
    }

    /**
     * Local entries come first: the liked-images category with id -1, added only when liked images
     * exist, then the all-images category with id 0. Downloaded categories are appended after them
     * in onResponseReceived.
     */
    private void setupCategories() {
        categoryEntities = new ArrayList<>();
        if (!Utils.GetLikedImages(Utils.LIKES_IMAGES_TYPE).isEmpty()) {
            categoryEntities.add(new CategoryEntity(-1, getResources().getString(R.string.category_my_liked), null));
        }
        categoryEntities.add(new CategoryEntity(0, getResources().getString(R.string.category_all), null));
        new GetCategoriesTask(this).execute("http://wallpapers.example:90/api/v6/categories");
    }

    /**
     * Resets page, position and cached JSON to their starting values. Both starting rotation and
     * changing the category call it.
     */
    private void restoreDefaultSettings() {
        Settings.SaveCurrentPage(this, 0);
        Settings.SaveCurrentPosition(this, 0);
        Settings.SaveJsonArray(this, null);
    }

    /**
     * Linear search for the saved minute value. For example, with values {15, 30, 60} and 60
     * saved, the loop stops at i = 2 and shows the third label. If the saved value is absent, i
     * runs past the end; the exception is reported and the label keeps its previous text.
     */
    private void invalidateInterval() {
        int currentInterval = Settings.GetIntervalValue(this);
        int i = -1;
        try {
            do {
                i++;
            } while (currentInterval != intervalValues[i]);
            intervalValueView.setText(intervalStrings[i]);
        } catch (ArrayIndexOutOfBoundsException e) {
            Utils.SendException(e);
        }
    }

    private void invalidateCategory() {
        // A negative id, such as the liked-images entry, hides the sorting-type row. An id not yet
        // in the list blanks the label until onResponseReceived adds it and calls this method
        // again.
        int id = Settings.GetCategoryValue(this);
        if (id < 0) {
            categoryTypeLayout.setVisibility(View.GONE);
        } else {
            categoryTypeLayout.setVisibility(View.VISIBLE);
        }
        for(CategoryEntity c : categoryEntities) {
            if (c.id == id) {
                categoryValueView.setText(c.name);
                return;
            }
        }
        categoryValueView.setText("");
    }
    private void invalidateType() {
        int currentType = Settings.GetTypeCategory(this);
        // The saved type is used directly as an index into the types array, so it must stay within
        // that array's length.
        categoryTypeValueView.setText(getResources().getStringArray(R.array.live_wallpapers_types)[currentType]);
    }
    @Override
    public void onResponseReceived(int type, String response) {
        // A successful response is the only one handled here. Any other type is ignored.
        switch (type) {
            // Each JSON object becomes a category appended after the local entries, with its id
            // taken from the "imageId" field. If parsing fails partway, the entries added before
            // the failure stay in the list and the label is not refreshed.
            case ImagesCallback.RESULT_OK:
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        int id = jsonObject.getInt("imageId");
                        String name = jsonObject.getString("name");
                        String iconUrl = jsonObject.getString("icon_url");
                        CategoryEntity categoryEntity = new CategoryEntity(id, name, iconUrl);
                        categoryEntities.add(categoryEntity);
                    }
                    // The label is refreshed here so that a saved category id which only arrives
                    // with the download now shows its name.
                    invalidateCategory();
                } catch (JSONException e) {
                    Utils.SendException(e);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public void setTotalCount(int totalCount) {
        // do nothing
    }

}
