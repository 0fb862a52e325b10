/*
 * Shows a grid of random wallpapers fetched page by page from ApiService.getRandomWallpapers, with
 * ad placeholder entries mixed into the same list. onCreateView finds the views and builds the
 * grid in initViews, then wires the scroll, pull-to-refresh and retry listeners. The first page
 * loads through refreshItems when the tab becomes visible, and later pages load through
 * loadNextPage when the user scrolls to the end. Both loaders append to the shared items list,
 * skip ids already present and add a full-width placeholder after every columnCount × adInterval
 * counted wallpapers. onResume reapplies the phone column setting and re-spaces the placeholders
 * through insertAds.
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

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import api.ApiService;

import models.Category;
import models.FavoriteItem;

import prefs.AppSettings;

import adapters.WallpaperAdapter;

import wallpaper.minimalist.minimalist_wallpapers.R;
import wallpaper.minimalist.minimalist_wallpapers.ui.activities.MainActivity;

/**
 * Acts as a MainActivity.TabPage, so it must supply getTitle as its tab label.
 */
public class RandomFragment extends Fragment implements MainActivity.TabPage {

    private AppSettings prefs;
    private View rootView;
    private RelativeLayout randomLayout;
    private SwipeRefreshLayout swipeRefresh;
    private ImageView emptyView;
    private RecyclerView recyclerView;
    private RelativeLayout loadMoreLayout;
    private LinearLayout errorLayout;
    private Button retryButton;
    private GridLayoutManager layoutManager;
    /**
     * Layout metrics from the most recent downward scroll, used only to decide whether the end of
     * the grid has been reached.
     */
    private int firstVisibleItem, visibleCount, totalItemCount;

    private WallpaperAdapter adapter;
    /**
     * Index of the next page to request; each non-empty successful load increments it, and refresh
     * or retry resets it to 0.
     */
    private Integer page = 0;
    /**
     * Becomes true only after a non-empty first page, so an empty or failed load lets
     * setUserVisibleHint try again.
     */
    private Boolean pageLoaded = false;
    /**
     * Alternates between 0 and 1 under the BOTH setting, so placeholders switch between view types
     * 9 and 4; refresh does not reset it.
     */
    private Integer bothToggle = 0;
    /**
     * Gate that lets only one next-page request run at a time. It stays false after an empty or
     * failed page, stopping further paging until refresh or retry.
     */
    private boolean canLoadMore = true;
    /**
     * Kept so pull-to-refresh can cancel a next-page request that is still on its way.
     */
    private Call<List<FavoriteItem>> nextPageCall;

    /**
     * Backs both the adapter and the span lookup, so positions in this list are grid positions; it
     * is always changed in place rather than replaced.
     */
    private List<FavoriteItem> items = new ArrayList<>();
    /**
     * Only cleared here and handed to the adapter; nothing in this class fills it.
     */
    private List<Category> groupItems = new ArrayList<>();

    /**
     * Counts wallpapers toward the next placeholder. A placeholder is due when it reaches a
     * multiple of columnCount × adInterval.
     */
    private Integer adCounter = 0;
    /**
     * Wallpaper rows between placeholders; initViews overwrites it from ADMIN_NATIVE_LINES when
     * ads are on.
     */
    private Integer adInterval = 8;
    private boolean isTablet = false;
    private Boolean adsEnabled = false;

    private int columnCount = 0;

    /**
     * Applies a changed column setting on phones only; tablets keep their fixed four columns.
     */
    private void updateGridColumns() {

        if (layoutManager != null) {  // check if manager exists and is not tablet
            if (!getResources().getBoolean(R.bool.isTablet)) {

                AppSettings prefs = new AppSettings(getActivity().getApplicationContext());

                // A stored 0 means no choice was saved yet, so 2 columns is used and written back
                // for later reads.
                columnCount = prefs.getInt("GRID_NO_OF_COLUMNS");

                if (columnCount == 0) {
                    columnCount = 2;
                    prefs.putInt("GRID_NO_OF_COLUMNS", columnCount);
                }

                // Returning early avoids rebuilding placeholders and redrawing when nothing
                // changed.
                if (columnCount == layoutManager.getSpanCount()) {  // columns haven't changed
                    return;
                }

                layoutManager.setSpanCount(columnCount);
                recyclerView.setLayoutManager(layoutManager);

                if (adapter != null) {
                    // Placeholder spacing depends on columnCount, so the list is re-spaced for the
                    // new width before the redraw.
                    insertAds();

                    // Posted to the view's queue so the redraw runs after the layout manager
                    // change has been applied.
                    recyclerView.post(adapter::notifyDataSetChanged);
                }
            }
        }
    }

    /**
     * Rebuilds items with placeholders spaced for the current columnCount. Existing placeholders
     * (view types 9 and 4) are dropped, and only view type 1 entries are counted. For example,
     * with 3 columns and an interval of 8, a placeholder follows the 24th and 48th counted
     * wallpapers.
     */
    private synchronized void insertAds() {

        adCounter = 0;
        List<FavoriteItem> tempItems = new ArrayList<>();

        String adType = new AppSettings(getActivity().getApplicationContext()).getString("ADMIN_NATIVE_TYPE");

        for (FavoriteItem item : items) {
            // Both placeholder types are discarded here so they are not carried over with their
            // old spacing.
            if (item.getViewType() == 9 || item.getViewType() == 4) {
                // ignore old objects
            } else {
                tempItems.add(item);

                if (item.getViewType() == 1) {
                    adCounter++;
                }

                if (adsEnabled) {
                    // The second check keeps a 1-column, 1-row interval from placing a placeholder
                    // after the very first wallpaper.
                    if (adCounter != 0 && adCounter != 1) {
                        if (adCounter % (columnCount * adInterval) == 0) {
                            // ads can be added

                            switch (adType) {

                                case "ADMOB":
                                case "MAX":
                                    tempItems.add(new FavoriteItem().setViewType(9));
                                    break;

                                case "FACEBOOK":
                                    tempItems.add(new FavoriteItem().setViewType(4));
                                    break;

                                case "BOTH":
                                    if (bothToggle == 0) {
                                        tempItems.add(new FavoriteItem().setViewType(9));
                                        bothToggle = 1;
                                    } else if (bothToggle == 1) {
                                        tempItems.add(new FavoriteItem().setViewType(4));
                                        bothToggle = 0;
                                    }
                                    break;

                            }

                        }
                    }
                }
            }

        }

        // The list is refilled in place so the adapter and span lookup keep reading the same list.
        items.clear();
        items.addAll(tempItems);
    }

    /**
     * Linear scan comparing ids; it returns true if any entry, placeholders included, shares the
     * id.
     */
    private boolean containsItem(FavoriteItem thisItem) {

        boolean contains = false;

        for (int j = 0; j < items.size(); j++) {
            if (thisItem.getId() == items.get(j).getId()) {
                contains = true;
            }
        }

        return contains;
    }

    private void setupListeners() {

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int x, int y) {
                // Only downward scrolls can reach the end, so upward scrolls skip the check.
                if (y > 0) { // check for scroll down
                    visibleCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    if (canLoadMore) {
                        // The end is reached when the visible window covers the last position. For
                        // example, 6 visible from position 34 of 40 gives 40 ≥ 40, and the next
                        // page is requested.
                        if ((visibleCount + firstVisibleItem) >= totalItemCount) {
                            // Cleared before the request so further scroll events cannot start a
                            // second request; loadNextPage sets it back only on a non-empty page.
                            canLoadMore = false;
                            loadNextPage();
                        }
                    }
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Resetting page and the counter makes the next request fetch page 0 and restart
                // ad spacing from the top. A next page still on its way is cancelled.
                if (nextPageCall != null) {
                    nextPageCall.cancel();
                }
                adCounter = 0; // reset the ad counter

                page = 0;
                canLoadMore = true;

                groupItems.clear();
                items.clear();

                refreshItems();
                // Tells the adapter the list was emptied, so old rows disappear while the new
                // first page loads.
                adapter.notifyDataSetChanged();

            }
        });

        // Same reset as pull-to-refresh, used from the error layout after the first page failed.
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                adCounter = 0; // reset the ad counter

                page = 0;
                canLoadMore = true;

                groupItems.clear();
                items.clear();

                refreshItems();
                adapter.notifyDataSetChanged();

            }
        });

    }

    /**
     * Reads the ad settings, finds the views and builds the grid layout manager. It must run
     * before setupListeners, which attaches to these views.
     */
    private void initViews() {

        AppSettings prefs = new AppSettings(getActivity().getApplicationContext());

        // Any ADMIN_NATIVE_TYPE other than "FALSE" turns ads on. The interval string must then
        // parse as an integer, or parseInt throws NumberFormatException.
        if (!prefs.getString("ADMIN_NATIVE_TYPE").equals("FALSE")) {
            adsEnabled = true;
            adInterval = Integer.parseInt(prefs.getString("ADMIN_NATIVE_LINES"));
        }

        // A subscription turns ads off even when a type is set.
        if (prefs.getString("SUBSCRIBED").equals("TRUE")) {
            adsEnabled = false;
        }

        // setup view for the page

        randomLayout = rootView.findViewById(R.id.relative_layout_random_fragment);

        swipeRefresh = rootView.findViewById(R.id.swipe_refreshl_random_fragment);
        emptyView = rootView.findViewById(R.id.image_view_empty);
        recyclerView = rootView.findViewById(R.id.recycle_view_random_fragment);
        loadMoreLayout = rootView.findViewById(R.id.relative_layout_load_more);
        errorLayout = rootView.findViewById(R.id.linear_layout_page_error);
        retryButton = rootView.findViewById(R.id.button_try_again);

        // checks if it is a phone or a tablet
        // loads columns from settings

        columnCount = prefs.getInt("GRID_NO_OF_COLUMNS");
        if (columnCount == 0) {
            columnCount = 2;
            prefs.putInt("GRID_NO_OF_COLUMNS", columnCount);
        }

        layoutManager = new GridLayoutManager(
                getActivity().getApplicationContext(),
                columnCount,
                GridLayoutManager.VERTICAL,
                false
        );

        isTablet = getResources().getBoolean(R.bool.isTablet);

        if (isTablet) {
            // Tablets ignore the column setting and always use 4 columns. columnCount still holds
            // the phone value and is used for placeholder spacing.
            layoutManager = new GridLayoutManager(
                    getActivity().getApplicationContext(),
                    4,
                    GridLayoutManager.VERTICAL,
                    false
            );
        }

        // ad entries span the full row
        if (adsEnabled) {

            if (isTablet) {
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Placeholders take all 4 spans so each one fills a row of its own.
                        if (items.get(position).getViewType() == 9 || items.get(position).getViewType() == 4) {
                            return 4;
                        }
                        return 1;
                    }
                });
            } else {
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (items.get(position).getViewType() == 9 || items.get(position).getViewType() == 4) {
                            // Reads the setting at each lookup, so a placeholder spans whatever
                            // column count was last saved.
                            return prefs.getInt("GRID_NO_OF_COLUMNS");
                        }
                        return 1;
                    }
                });
            }

        }

        // apply settings to adapter and recycler view
        adapter = new WallpaperAdapter(items, groupItems, getActivity());

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

    }

    /**
     * Fetches page number `page` and appends it below the current items while the load-more
     * indicator is shown.
     */
    private void loadNextPage() {

        loadMoreLayout.setVisibility(View.VISIBLE);

        ApiService api = ApiClient.getClient().create(ApiService.class);
        Call<List<FavoriteItem>> call = nextPageCall = api.getRandomWallpapers(page);
        call.enqueue(new Callback<List<FavoriteItem>>() {

            @Override
            public void onResponse(Call<List<FavoriteItem>> call, Response<List<FavoriteItem>> response) {

                // An empty or failed response leaves page and canLoadMore unchanged, so paging
                // stops at the last non-empty page.
                if (response.isSuccessful() && response.body().size() != 0) {

                    ApiClient.checkResponse(getActivity(), response);

                    for (int i = 0; i < response.body().size(); i++) {

                        // Random pages can repeat wallpapers, so ids already in the list are
                        // skipped and do not count toward placeholders.
                        if (!containsItem(response.body().get(i))) { // prevent duplicate items being shown in recyclerview

                            items.add(response.body().get(i));

                            if (adsEnabled) {

                                // Here every appended wallpaper counts. insertAds later recounts
                                // only view type 1 entries when columns change.
                                adCounter++; // number of items loaded - no of ads loaded...  to check for ad loading

                                if (adCounter != 0 && adCounter != 1) {

                                    // For example, with 2 columns and the default interval of 8, a
                                    // placeholder is added after the 16th, 32nd and later new
                                    // wallpapers.
                                    if (adCounter % (columnCount * adInterval) == 0) {

                                        if (prefs.getString("ADMIN_NATIVE_TYPE").equals("ADMOB") || prefs.getString("ADMIN_NATIVE_TYPE").equals("MAX")) {
                                            items.add(new FavoriteItem().setViewType(9));
                                        } else if (prefs.getString("ADMIN_NATIVE_TYPE").equals("FACEBOOK")) {
                                            items.add(new FavoriteItem().setViewType(4));
                                        } else if (prefs.getString("ADMIN_NATIVE_TYPE").equals("BOTH")) {
                                            if (bothToggle == 0) {
                                                items.add(new FavoriteItem().setViewType(9));
                                                bothToggle = 1;
                                            } else if (bothToggle == 1) {
                                                items.add(new FavoriteItem().setViewType(4));
                                                bothToggle = 0;
                                            }

                                        }

                                    }
                                }
                            }
                        }
                    }

                    adapter.notifyDataSetChanged();

                    page++;
                    canLoadMore = true;
                }

                // Runs on every response, including empty and unsuccessful ones, so the indicator
                // never stays visible.
                loadMoreLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<FavoriteItem>> call, Throwable t) {

                // A cancelled call from pull-to-refresh also ends here, hiding the indicator.
                loadMoreLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads the current page as the first screen. It hides the grid and shows the refresh spinner
     * until the response decides between grid, empty image and error layout.
     */
    private void refreshItems() {

        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(true);

        ApiService api = ApiClient.getClient().create(ApiService.class);
        Call<List<FavoriteItem>> call = api.getRandomWallpapers(page);
        call.enqueue(new Callback<List<FavoriteItem>>() {

            @Override
            public void onResponse(Call<List<FavoriteItem>> call, Response<List<FavoriteItem>> response) {

                ApiClient.checkResponse(getActivity(), response);

                if (response.isSuccessful()) {

                    errorLayout.setVisibility(View.GONE);

                    // An empty first page shows the empty image, and pageLoaded stays false.
                    if (response.body().size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {

                        for (int i = 0; i < response.body().size(); i++) {

                            if (!containsItem(response.body().get(i))) { // prevent duplicate items being shown in recyclerview

                                items.add(response.body().get(i));

                                if (adsEnabled) {

                                    adCounter++; // number of items loaded - no of ads loaded...  to check for ad loading

                                    if (adCounter != 0 && adCounter != 1) {

                                        if (adCounter % (columnCount * adInterval) == 0) {

                                            switch (prefs.getString("ADMIN_NATIVE_TYPE")) {

                                                case "ADMOB":
                                                case "MAX":
                                                    items.add(new FavoriteItem().setViewType(9));
                                                    break;

                                                case "FACEBOOK":
                                                    items.add(new FavoriteItem().setViewType(4));
                                                    break;

                                                case "BOTH":
                                                    if (bothToggle == 0) {
                                                        items.add(new FavoriteItem().setViewType(9));
                                                        bothToggle = 1;
                                                    } else if (bothToggle == 1) {
                                                        items.add(new FavoriteItem().setViewType(4));
                                                        bothToggle = 0;
                                                    }
                                                    break;

                                            }

                                        }
                                    }
                                }
                            }
                        }

                        adapter.notifyDataSetChanged();

                        page++;
                        // From here on, becoming visible again no longer reloads; only refresh or
                        // retry does.
                        pageLoaded = true;

                        recyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }

                } else {
                    // A non-success HTTP status shows the same error layout and retry button as a
                    // network failure.
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }

                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<FavoriteItem>> call, Throwable t) {

                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
            }
        });

    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        // Loads the first page when the tab becomes visible, unless a non-empty page has already
        // loaded or a load runs.
        if (isVisibleToUser) {
            // The refreshing check keeps a load already in progress from being started twice.
            if (!pageLoaded && !swipeRefresh.isRefreshing())
                refreshItems();
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // Picks up a column setting changed elsewhere while this tab was hidden.
        updateGridColumns();
    }

    @Override
    public String getTitle() {

        return "Random";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The field instance serves the load callbacks; initViews reads the same settings through
        // its own instance.
        prefs = new AppSettings(getActivity().getApplicationContext());

        rootView = inflater.inflate(R.layout.fragment_random, container, false);

        initViews();
        // Listeners are attached after initViews because they use the views and adapter it
        // creates.
        setupListeners();

        return rootView;
    }
}
