/*
 * Tests the splash screen. The first start shows the built-in background, fetches the splash
 * model, saves its image to the splash folder, and goes on to MainActivity. A second start then
 * uses the saved image as the background.
 */
package net.valvato.emuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.io.File;

import net.valvato.emuch.activity.MainActivity;
import net.valvato.emuch.activity.SplashActivity;
import net.valvato.emuch.model.UpdateSplashModel;
import net.valvato.emuch.storage.SplashDBHelper;
import net.valvato.framework.tools.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends AppTestBase {

    @Test
    public void startSavesTheSplashAndTheNextStartShowsIt() {
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View layout = first.findViewById(R.id.splash_layout);
        // On the first start no saved image exists, so the layout uses the resource background.
        assertEquals(R.drawable.splash_activity_bg, shadowOf(layout.getBackground()).getCreatedFromResId());
        waitForStarted(MainActivity.class);
        UpdateSplashModel splash = SplashDBHelper.getInstance().getSplashModel();
        assertEquals("http://forum.example/img/splash.png", splash.getSplashUrl());
        // The saved file's path is the splash folder followed by the model's begin value; the file
        // must not be empty.
        assertTrue(new File(ImageLoader.getSplashPath(first) + splash.getBegin()).length() > 0);

        SplashActivity next = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // On the second start the background is a BitmapDrawable decoded from the saved file, not
        // the resource.
        BitmapDrawable shown = (BitmapDrawable) next.findViewById(R.id.splash_layout).getBackground();
        assertEquals(320, shown.getBitmap().getWidth());
        assertEquals(0xFFE65100, shown.getBitmap().getPixel(10, 10));
    }
}
