/*
 * Base class for the app's Robolectric tests. Before each test it starts a MockWebServer whose
 * dispatcher answers from the answers map, and it points ApiClient.baseUrl at that server so the
 * next getClient builds a client for it. Tests fill answers, call startApp, then move the app with
 * choose and changeColumnsTo. Network callbacks are posted to the main looper, which Robolectric
 * does not run by itself, so idle and waitFor drain it to let answers reach the pages.
 */
package wallpaper.minimalist.minimalist_wallpapers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import api.ApiClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import prefs.AppSettings;
import wallpaper.minimalist.minimalist_wallpapers.ui.activities.MainActivity;

/** Starts the app as a person would, against a server of the test's own that answers by path. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected final MockWebServer server = new MockWebServer();
    /** Answers by path and query ("/wallpapers?order=views&page=0"); anything else is a 404. */
    protected final Map<String, MockResponse> answers = new HashMap<>();
    protected AppSettings settings;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // getPath includes the query, so a key must match it exactly, with the parameters
                // in the same order.
                MockResponse answer = answers.get(request.getPath());
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Uses the same settings file as the app, so values put here before startApp reach the
        // pages.
        settings = new AppSettings(RuntimeEnvironment.getApplication());
        // The next ApiClient.getClient sees a different URL and builds a client for this server.
        ApiClient.baseUrl = server.url("/").toString();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    protected void answer(String path, String json) {
        answers.put(path, new MockResponse().setBody(json));
    }

    /** Wallpapers with the given ids, titled "W" and the id. */
    protected static String wallpapers(int... ids) {
        StringBuilder json = new StringBuilder("[");
        for (int id : ids) {
            // A length over 1 means an object already follows the "[", so a comma must come first.
            json.append(json.length() > 1 ? "," : "").append("{\"id\":").append(id).append(",\"title\":\"W").append(id).append("\"}");
        }
        return json.append("]").toString();
    }

    /**
     * Inclusive at both ends: range(1, 10) gives the ten ids 1 to 10.
     */
    protected static int[] range(int from, int to) {
        int[] ids = new int[to - from + 1];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = from + i;
        }
        return ids;
    }

    protected void startApp() {
        // setup takes the activity through create, start and resume, so the pager and its pages
        // exist when it returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as the answers arrive from the server. */
    protected void waitFor(BooleanSupplier condition) {
        // Allows at most 1500 passes with 10 ms sleeps, about 15 seconds, before failing. The
        // sleep gives the server's answer time to arrive on its own thread.
        for (int i = 0; i < 1500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for the page");
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T page(Class<T> type) {
        // Returns the first fragment of the given type; each page exists only once in the pager.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Saves another column count while the app is paused, as Settings does, and resumes it. */
    protected void changeColumnsTo(int columns) {
        // The pause and resume mirror leaving for Settings and coming back.
        controller.pause();
        settings.putInt("GRID_NO_OF_COLUMNS", columns);
        controller.resume();
        idle();
    }

    /** Chooses the pager's page at this position, as a person would. */
    protected void choose(int position) {
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(position);
        idle();
    }

    protected RecyclerView grid(Fragment page, int id) {
        return page.getView().findViewById(id);
    }

    protected View rowView(RecyclerView grid, int position) {
        // The row must already be laid out, or findViewHolderForAdapterPosition returns null, so
        // tests idle first.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }
}
