/*
 * Launches the app under Robolectric and waits for the car list to hold at least one car. It then
 * reports what the screen shows: the class of any dialog still open over it, every visible text of
 * the window, and a PNG screenshot drawn with native graphics.
 */
package com.tortelin.evmotorist.launch;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.tortelin.evmotorist.AppHost;
import com.tortelin.evmotorist.MotoristActivity2;
import com.tortelin.evmotorist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start under Robolectric (run by Launcher, not by Surefire): the launcher activity,
 * the opening screen until it closes, then the car list once it holds cars.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        final MotoristActivity2 activity = AppHost.launch().get();
        final ListView cars = (ListView) activity.findViewById(R.id.lv_car);
        // Header and footer views count in getCount, so the list holds a car only when its count
        // exceeds both together.
        AppHost.waitFor(() -> cars.getAdapter() != null && cars.getCount() > cars.getHeaderViewsCount() + cars.getFooterViewsCount(), 30);

        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Over the car list: " + dialog.getClass().getSimpleName());
        }
        List<String> texts = new ArrayList<>();
        // The decor view covers the whole window, so the texts and the drawing include more than
        // the content area.
        View screen = activity.getWindow().getDecorView();
        AppHost.visibleTexts(screen, texts);
        System.out.println("Screen:");
        for (String text : texts) {
            System.out.println("  " + text);
        }

        // Native graphics mode makes this draw real pixels into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/launch/car_list.png");
        // The folder under target is created if absent; the result of mkdirs is not checked.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getPath());
    }
}
