/*
 * Points ApiClient at an address given as a system property, starts MainActivity, and advances the
 * main looper while real time passes so network answers can arrive. It then draws the whole window
 * into a bitmap and saves it as a PNG. Native graphics mode makes the drawing produce real pixels.
 */
package wallpaper.minimalist.minimalist_wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import api.ApiClient;
import wallpaper.minimalist.minimalist_wallpapers.ui.activities.MainActivity;

/**
 * The host's part of the start command (README): Robolectric stands in for the device. Starts
 * MainActivity against the API at -Dapi.url, lets the first page load and writes a screenshot of
 * the window to target/start.png. Not part of the plain test run (its name is not a test's).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Set before the activity is built so its first requests go to the chosen address; without
        // the property the current base URL stays.
        ApiClient.baseUrl = System.getProperty("api.url", ApiClient.baseUrl);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycle_view_popular_fragment);
        // Ten seconds at most for the first page and its thumbnails.
        for (int i = 0; i < 100 && (i < 20 || grid.getAdapter().getItemCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the screenshot covers the full
        // window.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File file = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file + " (" + grid.getAdapter().getItemCount() + " rows on the first page)");
    }
}
