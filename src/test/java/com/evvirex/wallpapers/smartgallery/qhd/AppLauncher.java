package com.evvirex.wallpapers.smartgallery.qhd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvirex.wallpapers.smartgallery.qhd.activity.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's start: run by `mvn test -Dtest=AppLauncher`, skipped by the plain test run. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup menu = activity.findViewById(R.id.menuList);
        menu.setVisibility(View.VISIBLE);
        waitFor(() -> menu.getChildCount() > 3 && activity.findViewById(R.id.recyclerView) != null
                && ((ViewGroup) activity.findViewById(R.id.recyclerView)).getChildCount() > 0);
        System.out.println("Menu:");
        for (int i = 0; i < menu.getChildCount(); i++) {
            System.out.println("  " + ((TextView) menu.getChildAt(i).findViewById(R.id.nameView)).getText());
        }
        ViewGroup cells = activity.findViewById(R.id.recyclerView);
        System.out.println("Grid:");
        for (int i = 0; i < cells.getChildCount(); i++) {
            System.out.println("  cell " + i + ": likes "
                    + ((TextView) cells.getChildAt(i).findViewById(R.id.likeCount)).getText());
        }
        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/main-activity.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-activity.png");
    }
}
