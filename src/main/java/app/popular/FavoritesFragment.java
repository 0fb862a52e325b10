/*
 * Shows the locally stored favorites in a grid, newest first, with no network use. The column
 * count comes from the saved settings on phones and is fixed at four on tablets. onResume applies
 * a column count changed while the page was away. Loading reads the store synchronously and runs
 * when the page becomes visible while loaded is false, or on swipe. initViews also reads the
 * native-ad settings into the fields below.
 */
package app.popular;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import adapters.WallpaperAdapter;

import models.FavoriteItem;
import models.Category;

import storage.FavoriteStore;

import prefs.AppSettings;

import wallpaper.minimalist.minimalist_wallpapers.R;
import wallpaper.minimalist.minimalist_wallpapers.ui.activities.MainActivity;

public class FavoritesFragment extends Fragment implements MainActivity.TabPage{

    /****************************************
     * Fragment Variables
     *****************************************/
    private View rootView;
    /**
     * Checked in setUserVisibleHint; no code shown sets it to true, so every visible selection
     * reloads.
     */
    private Boolean loaded;
    private boolean loadMoreEnabled;
    /**
     * Zero until read from settings; zero in settings is treated as unset and becomes 2.
     */
    private int columnCount;

    /****************************************
     * UI Components
     *****************************************/
    private RelativeLayout favoritesContainer;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RelativeLayout loadMoreLayout;
    private GridLayoutManager gridManager;
    private WallpaperAdapter adapter;
    private ImageView emptyImage;
    private LinearLayout errorLayout;
    private Button retryButton;

    /****************************************
     * List Variables
     *****************************************/
    private List<FavoriteItem> favorites;
    /**
     * Passed to the adapter empty; nothing in this class adds to it.
     */
    private List<Category> categories;

    /****************************************
     * Native Ad Variables
     *****************************************/
    private Integer adCount = 0;
    /**
     * Field initializers run before the constructor body, so this copies adCount's 0.
     */
    private Integer adPosition;
    /**
     * Default of 8, replaced by the saved line count only when native ads are enabled.
     */
    private Integer nativeAdLines;
    private Boolean showNativeAds;

    /***********************************************************************************************
     *
     * <p> Custom Fragment Constructor </p>
     *
     **********************************************************************************************/
    public FavoritesFragment() {
        super();

        loaded = false;
        loadMoreEnabled = true;
        adPosition = adCount;
        columnCount = 0;
        nativeAdLines = 8;
        showNativeAds = false;

        favorites = new ArrayList<>();
        categories = new ArrayList<>();
    }


    /***********************************************************************************************
     *
     * <p> Public Methods </p>
     *
     **********************************************************************************************/
    @Override
    public String getTitle() {
        return "Favorite";
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);

        // Only the visible transition can trigger a load; becoming hidden does nothing.
        if (isVisible) {
            if (!loaded) {
                loadFavorites();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The column setting can change while this page is away, so it is checked again on every
        // resume.
        updateGridColumns();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_favorite, container, false);

        initViews();
        setListeners();

        return rootView;
    }

    /***********************************************************************************************
     *
     * <p> Private Methods </p>
     *
     **********************************************************************************************/
    private void initViews() {
        /*
         * Initialize Native Ad settings
         */
        AppSettings settings = new AppSettings(getActivity().getApplicationContext());
        // Ads are on for any value other than "FALSE", and the line count must parse as an integer
        // or parseInt throws NumberFormatException.
        if (!settings.getString("ADMIN_NATIVE_TYPE").equals("FALSE")) {
            showNativeAds = true;
            nativeAdLines = Integer.parseInt(settings.getString("ADMIN_NATIVE_LINES"));
        }
        // Checked after the ad setting, so a subscription always turns ads off.
        if (settings.getString("SUBSCRIBED").equals("TRUE")) { showNativeAds = false; }

        favoritesContainer =  rootView.findViewById(R.id.relative_layout_favorites_fragment);
        refreshLayout =  rootView.findViewById(R.id.swipe_refreshl_favorites_fragment);
        emptyImage =  rootView.findViewById(R.id.image_view_empty);
        recyclerView = rootView.findViewById(R.id.recycle_view_favorites_fragment);
        loadMoreLayout = rootView.findViewById(R.id.relative_layout_load_more);
        errorLayout = rootView.findViewById(R.id.linear_layout_page_error);
        retryButton = rootView.findViewById(R.id.button_try_again);

        // Tablets ignore the saved column count and always get four columns.
        if (getResources().getBoolean(R.bool.isTablet)) {
            gridManager = new GridLayoutManager(getActivity().getApplicationContext(), 4, RecyclerView.VERTICAL, false);
        } else {
            columnCount = settings.getInt("GRID_NO_OF_COLUMNS");
            if (columnCount == 0){
                columnCount = 2;
                // Writing the default back means later reads, including updateGridColumns, find 2
                // rather than 0.
                settings.putInt("GRID_NO_OF_COLUMNS", columnCount);
            }
            gridManager = new GridLayoutManager(getActivity().getApplicationContext(), columnCount, RecyclerView.VERTICAL, false);
        }

        adapter = new WallpaperAdapter(favorites, categories, getActivity(), true);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(gridManager);
    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFavorites();
            }
        });
    }


    /**
     * Runs synchronously on the calling thread, so the spinner goes on and off within this one
     * call.
     */
    private void loadFavorites() {
        refreshLayout.setRefreshing(true);

        List<FavoriteItem> stored = FavoriteStore.getFavorites(requireContext());
        // A missing store is treated as an empty one and leads to the empty image.
        if (stored == null) {
            stored = new ArrayList<>();
        }

        if(stored.size() != 0) {
            // Cleared only when favorites exist; in the empty branch old entries stay in the list
            // but the grid is hidden.
            favorites.clear();

            /* Newest favorites first */
            for (int i = stored.size() - 1; i  >= 0; i--) {
                // Example: stored [A, B, C] is read from index 2 down to 0, giving favorites [C,
                // B, A].
                favorites.add(stored.get(i));
            }

            adapter.notifyDataSetChanged();

            emptyImage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyImage.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        refreshLayout.setRefreshing(false);
    }

    private void updateGridColumns() {
        // Null before onCreateView has run, so an early onResume skips the update.
        if (gridManager != null) {
            if (!getResources().getBoolean(R.bool.isTablet)) {
                /*
                 * Update Grid Columns
                 */
                AppSettings settings = new AppSettings(getActivity().getApplicationContext());
                columnCount = settings.getInt("GRID_NO_OF_COLUMNS");
                if (columnCount == 0){
                    columnCount = 2;
                    settings.putInt("GRID_NO_OF_COLUMNS", columnCount);
                }

                // Example: the saved value is 3 and the grid has 2 spans, so the spans become 3
                // and the grid is laid out again; an equal count returns without re-layout.
                if (columnCount == gridManager.getSpanCount()) { return; }

                gridManager.setSpanCount(columnCount);
                // Setting the layout manager again after changing the span count makes the grid
                // re-measure with the new columns.
                recyclerView.setLayoutManager(gridManager);

                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }
}
