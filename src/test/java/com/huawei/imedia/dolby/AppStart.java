/*
 * Builds and sets up the main activity under Robolectric with native graphics and lets its main
 * looper run for a second. It then draws the window's decor view into a bitmap and saves it as
 * target/screenshot.png. Last, it creates the tile service, adds its tile, starts listening and
 * prints the tile's label and state.
 */
package com.huawei.imedia.dolby;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.service.quicksettings.Tile;
import android.view.View;

import com.huawei.imedia.dolby.service.FastSetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Starts the app as the phone would, outside the test run: the screen through the launcher, then
 * the Quick Settings tile. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws IOException {
        DolbyActivity activity = Robolectric.buildActivity(DolbyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which needs the setup and the idle
        // above to have run first.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screenshot.png");

        FastSetService service = Robolectric.buildService(FastSetService.class).create().get();
        service.onTileAdded();
        service.onStartListening();
        Tile tile = service.getQsTile();
        // Ordered as Tile.STATE_UNAVAILABLE, STATE_INACTIVE and STATE_ACTIVE, which are 0, 1 and
        // 2, so the tile state indexes the array directly.
        String[] states = {"unavailable", "inactive", "active"};
        System.out.println("Tile: " + tile.getLabel() + ", " + states[tile.getState()]);
    }
}
