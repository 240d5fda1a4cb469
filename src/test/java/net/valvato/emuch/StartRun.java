package net.valvato.emuch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import net.valvato.emuch.activity.MainActivity;

import org.junit.Test;

/**
 * The start run (README): starts the app against the stub server as the launcher would, waits for
 * the 导读 tab to show the first channel's articles, and saves a PNG of that screen.
 */
public class StartRun extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity main = startApp();
        ListView list = Views.articleList(main);
        // More than two rows means articles have arrived.
        waitFor("articles", () -> list.getAdapter().getCount() > 2);
        // One second lets images and layout settle before the screen is drawn.
        idleFor(1000);
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Relative to the working directory; the absolute path is printed.
        File png = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start screen saved to " + png);
    }
}
