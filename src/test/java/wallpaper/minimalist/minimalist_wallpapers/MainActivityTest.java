/*
 * Checks startup end to end: the saved theme, the four tab titles, the Popular page's first load,
 * the Favorites page getting the visible hint when chosen directly, and the Settings menu item.
 */
package wallpaper.minimalist.minimalist_wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.popular.FavoritesFragment;
import app.popular.PopularFragment;
import utils.ThemeManager;
import wallpaper.minimalist.minimalist_wallpapers.ui.activities.SettingsActivity;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startsWithFourPagesLoadsPopularAndOpensSettings() {
        answer("/categories", "[{\"id\":1,\"name\":\"Nature\"}]");
        answer("/wallpapers?order=views&page=0", wallpapers(1, 2, 3));
        // Theme 1 maps to MODE_NIGHT_YES, which startApp must apply before the assertion below.
        ThemeManager.getInstance(RuntimeEnvironment.getApplication()).setCurrentTheme(1);
        startApp();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        ViewPager pager = activity.findViewById(R.id.view_pager);
        String[] titles = {"Popular", "Random", "Categories", "Favorite"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
        }

        RecyclerView popular = grid(page(PopularFragment.class), R.id.recycle_view_popular_fragment);
        // Three wallpapers give 4 rows, one more than the wallpapers answered. The rows arrive
        // later, so the test waits rather than asserting at once.
        waitFor(() -> popular.getAdapter().getItemCount() == 4);

        // Jumping straight from page 0 to page 3 checks that the last page, kept alive by the
        // offscreen limit, still gets the visible hint.
        pager.setCurrentItem(3);
        idle();
        FavoritesFragment favorites = page(FavoritesFragment.class);
        assertTrue(favorites.getUserVisibleHint());
        // Nothing has been marked as a favourite, so the empty image shows.
        assertEquals(View.VISIBLE, favorites.getView().findViewById(R.id.image_view_empty).getVisibility());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Settings", toolbar.getMenu().getItem(0).getTitle());
        // Calling the handler directly and then reading the next started intent from the shadow
        // checks that the item opens SettingsActivity without running it.
        activity.onOptionsItemSelected(toolbar.getMenu().getItem(0));
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
