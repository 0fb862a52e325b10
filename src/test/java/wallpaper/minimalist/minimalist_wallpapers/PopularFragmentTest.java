/*
 * Drives the popular-wallpapers page against scripted server answers and checks its grid: a
 * category header row, paged wallpaper rows, the error and empty states, and native-ad rows placed
 * according to settings. Each test first primes settings and answers. Then startPopular launches
 * the app and keeps the page's grid, and waitFor blocks until the adapter reaches the expected
 * count before anything is asserted. Row kinds are read through adapter view types: 6 for the
 * header, 1 for a wallpaper and 9 for an ad.
 */
package wallpaper.minimalist.minimalist_wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.popular.PopularFragment;
import okhttp3.mockwebserver.MockResponse;

public class PopularFragmentTest extends AppTestBase {

    private RecyclerView grid;

    /**
     * The categories answer is registered before startApp so the header row can show both names
     * joined.
     */
    private void startPopular() {
        answer("/categories", "[{\"id\":1,\"name\":\"Nature\"},{\"id\":2,\"name\":\"City\"}]");
        startApp();
        grid = grid(page(PopularFragment.class), R.id.recycle_view_popular_fragment);
    }

    /** Ten wallpapers with an ad row after every columns x 2 of them. */
    private void startTenWallpapersWithAds(String type) {
        settings.putString("ADMIN_NATIVE_TYPE", type);
        settings.putString("ADMIN_NATIVE_LINES", "2");
        answer("/wallpapers?order=views&page=0", wallpapers(range(1, 10)));
        startPopular();
        // 13 rows with the default two columns and two lines: header at 0, wallpapers 1-4, ad at
        // 5, wallpapers 6-9, ad at 10, wallpapers 11-12.
        waitFor(() -> grid.getAdapter().getItemCount() == 13);
    }

    /**
     * Positions whose view type is 9, the ad row type, in adapter order; the list is empty when no
     * ad is placed.
     */
    private List<Integer> adRows() {
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            if (grid.getAdapter().getItemViewType(i) == 9) {
                rows.add(i);
            }
        }
        return rows;
    }

    @Test
    public void showsCategoryHeaderThenPagesOnScroll() {
        answer("/wallpapers?order=views&page=0", wallpapers(range(1, 10)));
        answer("/wallpapers?order=views&page=1", wallpapers(range(11, 20)));
        startPopular();
        // 11 rows is the header plus the ten wallpapers of page 0.
        waitFor(() -> grid.getAdapter().getItemCount() == 11);

        assertEquals(6, grid.getAdapter().getItemViewType(0));
        assertEquals("Nature  ·  City", ((TextView) rowView(grid, 0)).getText().toString());
        assertEquals(1, grid.getAdapter().getItemViewType(1));
        assertEquals("W1", ((TextView) rowView(grid, 1).findViewById(R.id.text_view_title)).getText().toString());

        // Scrolling far past the end reaches the last row, which makes page 1 load; its ten
        // wallpapers bring the count to 21.
        grid.scrollBy(0, 100000);
        waitFor(() -> grid.getAdapter().getItemCount() == 21);
    }

    @Test
    public void failureShowsErrorAndTryAgainLoadsAgain() {
        // A status 500 for page 0 must make the page show its error layout instead of rows.
        answers.put("/wallpapers?order=views&page=0", new MockResponse().setResponseCode(500));
        startPopular();
        View error = page(PopularFragment.class).getView().findViewById(R.id.linear_layout_page_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);

        answer("/wallpapers?order=views&page=0", wallpapers(1, 2));
        error.findViewById(R.id.button_try_again).performClick();
        // Three rows (header plus two wallpapers) with the error layout hidden again show that the
        // retry replaced the error state.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, grid.getVisibility());
    }

    @Test
    public void adRowsFollowEveryColumnsTimesLinesWallpapersAndMoveWithTheColumns() {
        startTenWallpapersWithAds("ADMOB");
        // Unset columns read as 2 and are written back: an ad after every 2 x 2 wallpapers.
        assertEquals(2, settings.getInt("GRID_NO_OF_COLUMNS"));
        assertEquals(List.of(5, 10), adRows());
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        // The ad row at 5 spans both columns while a wallpaper row takes one.
        assertEquals(2, layout.getSpanSizeLookup().getSpanSize(5));
        assertEquals(1, layout.getSpanSizeLookup().getSpanSize(4));

        // With three columns an ad follows every 3 x 2 = 6 wallpapers: header 0, wallpapers 1-6,
        // ad 7, then only four wallpapers remain, too few for a second ad.
        changeColumnsTo(3);
        assertEquals(3, layout.getSpanCount());
        assertEquals(List.of(7), adRows());
    }

    @Test
    public void maxAdRowsStayWhenTheColumnsChange() {
        startTenWallpapersWithAds("MAX");
        changeColumnsTo(3);
        // MAX ad rows must be regrouped exactly as in the ADMOB case, ending with the single ad at
        // 7.
        assertEquals(List.of(7), adRows());
    }

    @Test
    public void chosenAgainWithoutWallpapersLoadsOnceFromEmptyLists() {
        answer("/wallpapers?order=views&page=0", "[]");
        startPopular();
        View root = page(PopularFragment.class).getView();
        waitFor(() -> root.findViewById(R.id.image_view_empty).getVisibility() == View.VISIBLE);

        // The one-second body delay keeps this load running while the page is chosen again.
        answers.put("/wallpapers?order=views&page=0",
                new MockResponse().setBody(wallpapers(1, 2, 3)).setBodyDelay(1, TimeUnit.SECONDS));
        choose(3);
        choose(0);
        // Chosen once more while that load is still running.
        choose(3);
        choose(0);
        SwipeRefreshLayout refresh = root.findViewById(R.id.swipe_refreshl_popular_fragment);
        waitFor(() -> !refresh.isRefreshing());
        // Four rows, the header plus the three wallpapers once, show the lists were emptied and
        // filled by a single load rather than appended twice.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(4, server.getRequestCount());
    }

    @Test
    public void subscribedShowsNoAds() {
        settings.putString("ADMIN_NATIVE_TYPE", "ADMOB");
        settings.putString("ADMIN_NATIVE_LINES", "1");
        settings.putString("SUBSCRIBED", "TRUE");
        answer("/wallpapers?order=views&page=0", wallpapers(range(1, 10)));
        startPopular();
        // Eleven rows and no type-9 positions: with SUBSCRIBED set to TRUE the ad settings are not
        // applied.
        waitFor(() -> grid.getAdapter().getItemCount() == 11);
        assertTrue(adRows().isEmpty());
    }
}
