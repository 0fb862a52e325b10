/*
 * Hosts the four tab pages in a ViewPager under the toolbar, applies the saved night mode first,
 * and opens Settings from the one menu item. The page fragments are created with the activity and
 * handed to the pager by position. Each page must implement TabPage, since the pager asks it for
 * its tab title. The pager marks the shown page with the user-visible hint.
 */
package wallpaper.minimalist.minimalist_wallpapers.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.popular.CategoriesFragment;
import app.popular.FavoritesFragment;
import app.popular.PopularFragment;
import app.popular.RandomFragment;
import utils.ThemeManager;
import wallpaper.minimalist.minimalist_wallpapers.R;

public class MainActivity extends AppCompatActivity {

    /** A tab page, titled in the pager's tab strip. */
    public interface TabPage {
        String getTitle();
    }

    private final Fragment[] pages = {
            new PopularFragment(), new RandomFragment(), new CategoriesFragment(), new FavoritesFragment()
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the activity is created in that mode rather than recreated
        // afterwards.
        AppCompatDelegate.setDefaultNightMode(ThemeManager.getInstance(this).getNightMode());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));

        ViewPager pager = findViewById(R.id.view_pager);
        // All four pages stay alive, so a page chosen directly has its view.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // A page that is not a TabPage would throw ClassCastException here.
                return ((TabPage) pages[position]).getTitle();
            }

            // The pages load when made visible and use their views then: the hint waits until the
            // page is added, and the pager's next pass hands it on.
            @Override
            public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                if (((Fragment) object).isAdded()) {
                    super.setPrimaryItem(container, position, object);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu has only this one item, so onOptionsItemSelected needs no id check.
        menu.add(R.string.action_settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        startActivity(new Intent(this, SettingsActivity.class));
        return true;
    }
}
