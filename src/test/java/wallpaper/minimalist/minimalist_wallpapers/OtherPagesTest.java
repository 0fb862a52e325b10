/*
 * Drives the Random, Categories and Favorites pages against canned answers and checks what their
 * grids hold. A body delay keeps a load running, showing that choosing a page again mid-load asks
 * the server only once; server.getRequestCount does the counting. Other tests check duplicate
 * removal, ad rows that move with the column count, the subcategory strip, a failed answer, and
 * the favourite round trip through FavoriteStore.
 */
package wallpaper.minimalist.minimalist_wallpapers;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.popular.CategoriesFragment;
import app.popular.FavoritesFragment;
import app.popular.PopularFragment;
import app.popular.RandomFragment;
import okhttp3.mockwebserver.MockResponse;
import storage.FavoriteStore;

/** The Random, Categories and Favorites pages, each chosen in the pager as a person would. */
public class OtherPagesTest extends AppTestBase {

    private String title(RecyclerView grid, int position) {
        // The row must be a wallpaper or category cell, whose layout holds text_view_title.
        return ((TextView) rowView(grid, position)
                .findViewById(R.id.text_view_title)).getText().toString();
    }

    @Test
    public void randomSkipsIdsAlreadyShown() {
        // Five entries with ids 1 and 2 repeated must leave 3 rows.
        answer("/wallpapers/random?page=0", wallpapers(1, 2, 3, 2, 1));
        startApp();
        choose(1);
        RecyclerView grid = grid(page(RandomFragment.class), R.id.recycle_view_random_fragment);
        waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getItemCount() > 0);
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void randomChosenAgainWhileLoadingLoadsOnce() {
        answers.put("/wallpapers/random?page=0",
                new MockResponse().setBody(wallpapers(range(1, 10))).setBodyDelay(1, TimeUnit.SECONDS));
        startApp();
        choose(1);
        // Leaving for Favorites and returning hands Random the visible hint again while its first
        // load is still pending.
        choose(3);
        choose(1);
        SwipeRefreshLayout refresh = page(RandomFragment.class).getView().findViewById(R.id.swipe_refreshl_random_fragment);
        waitFor(() -> !refresh.isRefreshing());
        // Popular's two requests at start, then page 0 once.
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void randomPutsMaxAdRowsAndMovesThemWithTheColumns() {
        // MAX ad rows spaced by two lines, with the column count left at its default.
        settings.putString("ADMIN_NATIVE_TYPE", "MAX");
        settings.putString("ADMIN_NATIVE_LINES", "2");
        answer("/wallpapers/random?page=0", wallpapers(range(1, 10)));
        startApp();
        choose(1);
        RecyclerView grid = grid(page(RandomFragment.class), R.id.recycle_view_random_fragment);
        // 12 rows: the ten wallpapers plus two ad rows, one of them at position 9.
        waitFor(() -> grid.getAdapter().getItemCount() == 12);
        assertEquals(9, grid.getAdapter().getItemViewType(9));

        // Three columns leave 11 rows: ten wallpapers and one ad row, now at position 6, after two
        // rows of three.
        changeColumnsTo(3);
        assertEquals(11, grid.getAdapter().getItemCount());
        assertEquals(9, grid.getAdapter().getItemViewType(6));
    }

    @Test
    public void categoriesPutTheSubcategoryStripFirstThenTheCells() {
        // Urban has two subcategories, Solo one and Sky three. The expected strip holds the second
        // subcategory of each entry that has one, Skylines and Planets, so Solo adds nothing.
        answer("/category-items", "[{\"id\":1,\"name\":\"Urban\",\"subcategories\":[{\"id\":11,\"name\":\"Streets\"},{\"id\":12,\"name\":\"Skylines\"}]},"
                + "{\"id\":2,\"name\":\"Solo\",\"subcategories\":[{\"id\":21,\"name\":\"Only\"}]},"
                + "{\"id\":3,\"name\":\"Sky\",\"subcategories\":[{\"id\":31,\"name\":\"Stars\"},{\"id\":32,\"name\":\"Planets\"},{\"id\":33,\"name\":\"Moons\"}]}]");
        answer("/categories", "[{\"id\":1,\"name\":\"Nature\"},{\"id\":2,\"name\":\"City\"}]");
        startApp();
        choose(2);
        RecyclerView grid = grid(page(CategoriesFragment.class), R.id.recycle_view_categories_fragment);
        // 3 rows: the strip and the two categories.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        // One more pass lays out the rows before rowView reads them.
        idle();

        assertEquals(2, grid.getAdapter().getItemViewType(0));
        assertEquals("Skylines  ·  Planets",
                ((TextView) rowView(grid, 0)).getText().toString());
        assertEquals(1, grid.getAdapter().getItemViewType(1));
        assertEquals("City", title(grid, 2));
    }

    @Test
    public void categoriesChosenAgainWhileLoadingLoadOnce() {
        // The subcategories carry no names, and the one-second delay keeps the load running across
        // the page changes.
        answers.put("/category-items", new MockResponse().setBodyDelay(1, TimeUnit.SECONDS)
                .setBody("[{\"id\":1,\"name\":\"Urban\",\"subcategories\":[{\"id\":11},{\"id\":12}]}]"));
        answer("/categories", "[{\"id\":1,\"name\":\"Nature\"},{\"id\":2,\"name\":\"City\"}]");
        startApp();
        choose(2);
        choose(3);
        choose(2);
        Fragment categories = page(CategoriesFragment.class);
        SwipeRefreshLayout refresh = categories.getView().findViewById(R.id.swipe_refreshl_categories_fragment);
        waitFor(() -> !refresh.isRefreshing());
        // Still 3 rows, the strip and the two categories, so nothing was added twice.
        assertEquals(3, grid(categories, R.id.recycle_view_categories_fragment).getAdapter().getItemCount());
        // Popular's two requests at start, then the category items and the categories once each.
        assertEquals(4, server.getRequestCount());
    }

    @Test
    public void failedCategoryItemsShowTheErrorAndNeverAskForCategories() throws Exception {
        // Only category-items is answered, with a 500. The Popular page's own requests get 404s
        // from the dispatcher.
        answers.put("/category-items", new MockResponse().setResponseCode(500));
        startApp();
        // The Popular page asks for its own categories at start: let it finish first.
        waitFor(() -> server.getRequestCount() == 2);
        // Takes Popular's two recorded requests off the queue, so the next takeRequest returns the
        // Categories page's request.
        server.takeRequest();
        server.takeRequest();
        choose(2);
        View error = page(CategoriesFragment.class).getView().findViewById(R.id.linear_layout_page_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        // After the failed request the page sends nothing more, so the count stays at 3.
        assertEquals("/category-items", server.takeRequest().getPath());
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void favoritesShowMarkedWallpapersNewestFirstAndUnmarkingTakesThemOff() {
        // /categories gets a 404, so the Popular grid holds only the three wallpaper rows waited
        // for below.
        answer("/wallpapers?order=views&page=0", wallpapers(1, 2, 3));
        startApp();
        RecyclerView popular = grid(page(PopularFragment.class), R.id.recycle_view_popular_fragment);
        waitFor(() -> popular.getAdapter().getItemCount() == 3);
        idle();
        // Marks W1 and then W3, so the store holds them in that order.
        rowView(popular, 0).findViewById(R.id.check_box_favorite).performClick();
        rowView(popular, 2).findViewById(R.id.check_box_favorite).performClick();

        choose(3);
        RecyclerView favorites = grid(page(FavoritesFragment.class), R.id.recycle_view_favorites_fragment);
        idle();
        assertEquals(2, favorites.getAdapter().getItemCount());
        // The page lists the most recently marked first, so W3 sits above W1.
        assertEquals("W3", title(favorites, 0));
        assertEquals("W1", title(favorites, 1));

        // Unchecking on the Favorites page removes W3 from the store and also drops its row from
        // the grid.
        rowView(favorites, 0).findViewById(R.id.check_box_favorite).performClick();
        idle();
        assertEquals(1, favorites.getAdapter().getItemCount());
        List<String> stored = new ArrayList<>();
        FavoriteStore.getFavorites(activity).forEach(item -> stored.add(item.getTitle()));
        // Only W1 remains stored.
        assertEquals(List.of("W1"), stored);
    }
}
