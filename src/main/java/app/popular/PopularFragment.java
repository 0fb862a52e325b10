/*
 * Shows a grid of wallpapers requested with the sort key "views", page by page, with one category
 * header row at the top and native ad rows mixed into the wallpapers. A load first fetches
 * categories in loadCategories, which then always calls loadWallpapers for the first page, and
 * scrolling near the end calls loadMoreWallpapers for each later page. All three steps append to
 * the shared items list shown by WallpaperAdapter and share the counters page, adCounter,
 * nativeAdToggle and canLoadMore. Swipe refresh and the try-again button reset those counters and
 * start the chain again. Resuming with a changed column count rebuilds the ad rows.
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import api.ApiService;

import models.Category;
import models.FavoriteItem;

import adapters.WallpaperAdapter;
import prefs.AppSettings;

import wallpaper.minimalist.minimalist_wallpapers.R;
import wallpaper.minimalist.minimalist_wallpapers.ui.activities.MainActivity;

public class PopularFragment extends Fragment implements MainActivity.TabPage {

    private View rootView;

    private RelativeLayout contentLayout;
    private SwipeRefreshLayout refreshLayout;
    private ImageView emptyImage;
    private RecyclerView recyclerView;
    private RelativeLayout loadMoreLayout;
    private LinearLayout errorLayout;
    private Button tryAgainButton;

    private GridLayoutManager gridLayoutManager;
    AppSettings columnSettings;

    /**
     * Filled by the scroll listener, and only on downward scrolls, to decide when the last item is
     * on screen.
     */
    private int firstVisibleItem, visibleItemCount, totalItemCount;
    private WallpaperAdapter adapter;
    /**
     * Index of the next page to request; it advances only after a page with at least one wallpaper
     * arrives, and refresh or try again resets it to 0.
     */
    private Integer page = 0;
    /**
     * Set to true only in loadWallpapers, after a non-empty first page; setUserVisibleHint reads
     * it to skip reloading.
     */
    private Boolean loaded = false;
    /**
     * Used only in the "BOTH" ad mode, alternating 0 and 1 so that ad rows switch between view
     * types 9 and 4; refresh and try again do not reset it, so the alternation carries over.
     */
    private Integer nativeAdToggle = 0;

    /**
     * Cleared just before a next-page request and set again only when that page brings wallpapers,
     * so an empty, unsuccessful or failed page stops paging until refresh or try again.
     */
    private boolean canLoadMore = true;
    /**
     * Holds the latest next-page request so swipe refresh can cancel it.
     */
    private Call<List<FavoriteItem>> loadMoreCall;
    /**
     * Rows handed to WallpaperAdapter: the category header (type 6), wallpapers and ad rows (types
     * 9 and 4). It is changed in place and then followed by notifyDataSetChanged.
     */
    private List<FavoriteItem> items = new ArrayList<>();
    private List<Category> categories = new ArrayList<>();
    /**
     * Counts wallpapers added while ads are enabled; an ad row follows each multiple of
     * columnCount * adInterval.
     */
    private Integer adCounter = 0;
    /**
     * Grid lines between ads; it keeps 8 unless ads are enabled, when ADMIN_NATIVE_LINES replaces
     * it. With 2 columns and 8 lines, ad rows follow the 16th, 32nd, 48th wallpaper and so on.
     */
    private Integer adInterval = 8;
    private boolean isTablet = false;
    private AppSettings settings;
    private Boolean adsEnabled = false;
    /**
     * Column count from the settings, defaulting to 2; ad spacing uses it even on tablets, where
     * the grid itself uses 4 spans.
     */
    private int columnCount = 0;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The first load starts only when the page becomes visible, and is skipped once wallpapers
        // have been loaded or while a load runs. A page left without wallpapers starts again from
        // empty lists.
        if (isVisibleToUser) {
            if (!loaded && !refreshLayout.isRefreshing()) {
                categories.clear();
                items.clear();
                adapter.notifyDataSetChanged();
                loadCategories();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateColumnCount();
    }

    /**
     * Runs only on phones once the grid exists; tablets keep the fixed 4 spans set in initViews.
     */
    private void updateColumnCount() {
        if (gridLayoutManager != null && !getResources().getBoolean(R.bool.isTablet)) {
            AppSettings settings = new AppSettings(getActivity().getApplicationContext());
            columnCount = settings.getInt("GRID_NO_OF_COLUMNS");
            // A stored 0 means the setting was never written, so 2 is saved and used, the same
            // default initViews applies.
            if (columnCount == 0) {
                settings.putInt("GRID_NO_OF_COLUMNS", 2);
                columnCount = 2;
            }
            // Returning when the span count already matches means a plain resume does not rebuild
            // the ad rows.
            if (columnCount == gridLayoutManager.getSpanCount()) {
                return;
            }
            gridLayoutManager.setSpanCount(columnCount);
            recyclerView.setLayoutManager(gridLayoutManager);
            if (adapter != null) {
                // Ad spacing depends on columnCount, so the ad rows are placed again before the
                // grid is redrawn; the notify is posted so it runs after the current layout work.
                insertNativeAds();
                recyclerView.post(adapter::notifyDataSetChanged);
            }
        }
    }

    // Drops the existing native ad rows and inserts them again for the current column count.
    private synchronized void insertNativeAds() {
        // The counter restarts from zero and is rebuilt from the kept rows, so pages loaded later
        // continue the same spacing.
        adCounter = 0;
        List<FavoriteItem> rebuilt = new ArrayList<>();
        String nativeType = new AppSettings(getActivity().getApplicationContext()).getString("ADMIN_NATIVE_TYPE");
        for (FavoriteItem item : items) {
            // Rows of types 9 and 4 are old ad rows and are dropped; only type 1 rows advance the
            // counter, so the header row (type 6) is kept but not counted.
            if (item.getViewType() != 9 && item.getViewType() != 4) {
                rebuilt.add(item);
                if (item.getViewType() == 1) {
                    adCounter++;
                }
                // Counts 0 and 1 never trigger an ad. With 3 columns and 8 lines, an ad row
                // follows every 24th counted wallpaper.
                if (adsEnabled && adCounter != 0 && adCounter != 1 && adCounter % (columnCount * adInterval) == 0) {
                    // A native type that matches none of the cases keeps the wallpapers but
                    // inserts no ad rows.
                    switch (nativeType) {
                        case "ADMOB":
                        case "MAX":
                            rebuilt.add(new FavoriteItem().setViewType(9));
                            break;

                        case "FACEBOOK":
                            rebuilt.add(new FavoriteItem().setViewType(4));
                            break;

                        // Continues the alternation from whatever nativeAdToggle held before the
                        // rebuild.
                        case "BOTH": {
                            if (nativeAdToggle == 0) {
                                rebuilt.add(new FavoriteItem().setViewType(9));
                                nativeAdToggle = 1;
                            } else if (nativeAdToggle == 1) {
                                rebuilt.add(new FavoriteItem().setViewType(4));
                                nativeAdToggle = 0;
                            }
                            break;
                        }
                    }
                }
            }
        }
        // The list is refilled in place rather than replaced, so the list object passed to the
        // adapter is the one that holds the new rows.
        items.clear();
        items.addAll(rebuilt);
    }

    private void initViews() {

        settings = new AppSettings(requireActivity().getApplicationContext());
        // Any value other than "FALSE" turns ads on and reads the line count as an integer; a
        // non-numeric value makes Integer.parseInt throw NumberFormatException.
        if (!settings.getString("ADMIN_NATIVE_TYPE").equals("FALSE")) {
            adsEnabled = true;
            adInterval = Integer.parseInt(settings.getString("ADMIN_NATIVE_LINES"));
        }
        // Checked after the admin setting, so a subscription turns ads off whatever
        // ADMIN_NATIVE_TYPE says.
        if (settings.getString("SUBSCRIBED").equals("TRUE")) {
            adsEnabled = false;
        }

        contentLayout = rootView.findViewById(R.id.relative_layout_popular_fragment);
        refreshLayout = rootView.findViewById(R.id.swipe_refreshl_popular_fragment);
        emptyImage = rootView.findViewById(R.id.image_view_empty);
        recyclerView = rootView.findViewById(R.id.recycle_view_popular_fragment);
        loadMoreLayout = rootView.findViewById(R.id.relative_layout_load_more);
        errorLayout = rootView.findViewById(R.id.linear_layout_page_error);
        tryAgainButton = rootView.findViewById(R.id.button_try_again);

        columnCount = settings.getInt("GRID_NO_OF_COLUMNS");
        if (columnCount == 0) {
            settings.putInt("GRID_NO_OF_COLUMNS", 2);
            columnCount = 2;
        }

        gridLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), columnCount, GridLayoutManager.VERTICAL, false);
        // Tablets replace the manager with a fixed 4-column grid, while columnCount still holds
        // the stored setting used for ad spacing.
        if (getResources().getBoolean(R.bool.isTablet)) {
            gridLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 4, GridLayoutManager.VERTICAL, false);
        }

        // Both lists are created empty here and filled later by the load callbacks.
        adapter = new WallpaperAdapter(items, categories, getActivity());
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before setListeners, because the listeners are attached to the views
        // and the layout manager it sets up.
        rootView = inflater.inflate(R.layout.fragment_popular, container, false);
        initViews();
        setListeners();
        return rootView;
    }

    private void loadWallpapers() {
        // The grid is hidden while the first page loads; loadCategories had just made it visible.
        recyclerView.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        refreshLayout.setRefreshing(true);

        ApiService api = ApiClient.getClient().create(ApiService.class);
        // The page index is read when the request is built; after a reset it is 0.
        Call<List<FavoriteItem>> call = api.getWallpapers("views", page);
        call.enqueue(new Callback<List<FavoriteItem>>() {
            @Override
            public void onResponse(Call<List<FavoriteItem>> call, Response<List<FavoriteItem>> response) {
                ApiClient.checkResponse(getActivity(), response);
                if (response.isSuccessful()) {
                    // An empty body marks the end of data and is shown as the empty image instead
                    // of the error layout.
                    if (response.body().size() != 0) {
                        for (int i = 0; i < response.body().size(); i++) {
                            items.add(response.body().get(i));
                            if (adsEnabled) {

                                // The counter advances only while ads are enabled, so with ads off
                                // it stays at 0 and no ad rows are inserted.
                                adCounter++;

                                // Same placement rule as insertNativeAds, but the native type is
                                // read from the settings for each wallpaper that reaches a
                                // multiple.
                                if (adCounter != 0 && adCounter != 1 && adCounter % (columnCount * adInterval) == 0) {
                                    switch (settings.getString("ADMIN_NATIVE_TYPE")) {
                                        case "BOTH": {
                                            if (nativeAdToggle == 0) {
                                                items.add(new FavoriteItem().setViewType(9));
                                                nativeAdToggle = 1;
                                            } else if (nativeAdToggle == 1) {
                                                items.add(new FavoriteItem().setViewType(4));
                                                nativeAdToggle = 0;
                                            }
                                            break;
                                        }

                                        case "ADMOB":
                                        case "MAX":
                                            items.add(new FavoriteItem().setViewType(9));
                                            break;

                                        case "FACEBOOK":
                                            items.add(new FavoriteItem().setViewType(4));
                                            break;
                                    }

                                }

                            }
                        }
                        adapter.notifyDataSetChanged();
                        // Advanced only here after a non-empty page, so an empty or failed first
                        // load retries page 0.
                        page++;
                        // loaded is set only once wallpapers have arrived. Until then, each time
                        // setUserVisibleHint is called with true and no load runs, the whole load
                        // starts again.
                        loaded = true;
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.VISIBLE);
                    }
                    errorLayout.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
                // Ending the refresh also ends the in-progress guard that setUserVisibleHint
                // checks.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<FavoriteItem>> call, Throwable t) {
                recyclerView.setVisibility(View.GONE);
                emptyImage.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void setListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls and layout passes (dy of 0 or less) never start a next-page load.
                if (dy > 0) {
                    visibleItemCount = gridLayoutManager.getChildCount();
                    totalItemCount = gridLayoutManager.getItemCount();
                    firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();

                    if (canLoadMore) {
                        // The last item is reached when the first visible index plus the visible
                        // count covers the total; with the first visible at 10, 6 visible and 16
                        // in total, the next page is requested.
                        if (visibleItemCount + firstVisibleItem >= totalItemCount) {
                            // Cleared before the request, so further scroll events do not request
                            // the same page twice.
                            canLoadMore = false;
                            loadMoreWallpapers();
                        }
                    }

                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // State is reset before loadCategories, so the category header is added again at
                // position 0 and paging restarts from page 0. A next page still on its way is
                // cancelled.
                if (loadMoreCall != null) {
                    loadMoreCall.cancel();
                }
                adCounter = 0;
                page = 0;
                canLoadMore = true;
                categories.clear();
                items.clear();
                adapter.notifyDataSetChanged();
                loadCategories();
            }
        });

        // Same reset as swipe refresh, except that a next-page request in flight is not cancelled.
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adCounter = 0;
                page = 0;
                canLoadMore = true;
                categories.clear();
                items.clear();
                adapter.notifyDataSetChanged();
                loadCategories();
            }
        });
    }

    private void loadMoreWallpapers() {
        // The footer spinner shows while the page loads, and every response or failure path hides
        // it.
        loadMoreLayout.setVisibility(View.VISIBLE);
        ApiService api = ApiClient.getClient().create(ApiService.class);
        // Stored so that swipe refresh can cancel the request while it is still in flight.
        Call<List<FavoriteItem>> call = loadMoreCall = api.getWallpapers("views", page);
        call.enqueue(new Callback<List<FavoriteItem>>() {
            @Override
            public void onResponse(Call<List<FavoriteItem>> call, Response<List<FavoriteItem>> response) {
                if (response.isSuccessful()) {
                    if (response.body().size() != 0) {
                        for (int i = 0; i < response.body().size(); i++) {
                            items.add(response.body().get(i));
                            if (adsEnabled) {

                                adCounter++;

                                // Same placement rule as the first page; adCounter carries over,
                                // so spacing continues across page boundaries.
                                if (adCounter != 0 && adCounter != 1 && adCounter % (columnCount * adInterval) == 0) {
                                    switch (settings.getString("ADMIN_NATIVE_TYPE")) {
                                        case "BOTH": {
                                            if (nativeAdToggle == 0) {
                                                items.add(new FavoriteItem().setViewType(9));
                                                nativeAdToggle = 1;
                                            } else if (nativeAdToggle == 1) {
                                                items.add(new FavoriteItem().setViewType(4));
                                                nativeAdToggle = 0;
                                            }
                                            break;
                                        }

                                        case "ADMOB":
                                        case "MAX":
                                            items.add(new FavoriteItem().setViewType(9));
                                            break;

                                        case "FACEBOOK":
                                            items.add(new FavoriteItem().setViewType(4));
                                            break;
                                    }

                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        page++;
                        // Paging is allowed again only here, after a non-empty page; empty,
                        // unsuccessful or failed pages leave canLoadMore false.
                        canLoadMore = true;
                    }
                }
                loadMoreLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<FavoriteItem>> call, Throwable t) {
                loadMoreLayout.setVisibility(View.GONE);
            }
        });
    }

    private void loadCategories() {
        // Kept in a field because the response callback chooses span lookups from it.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        columnSettings = new AppSettings(requireContext());

        // Before categories arrive, ad rows span the full width (4 on tablets, the stored column
        // count on phones) and other rows take 1 span; with ads off, no lookup is set here.
        if (adsEnabled) {
            if (isTablet) {
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (items.get(position).getViewType() == 9 || items.get(position).getViewType() == 4)
                            return 4;
                        else
                            return 1;
                    }
                });
            } else {
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // The phone span width is read from the settings each time the span size
                        // is asked for, so a changed column count is picked up on later layout.
                        if (items.get(position).getViewType() == 9 || items.get(position).getViewType() == 4)
                            return columnSettings.getInt("GRID_NO_OF_COLUMNS");
                        else
                            return 1;
                    }
                });
            }
        }

        // Clearing the error and empty states lets the refresh spinner show over the grid while
        // categories load.
        recyclerView.setVisibility(View.VISIBLE);
        emptyImage.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        refreshLayout.setRefreshing(true);

        ApiService api = ApiClient.getClient().create(ApiService.class);
        Call<List<Category>> call = api.getCategories();
        call.enqueue(new Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                ApiClient.checkResponse(getActivity(), response);
                if (response.isSuccessful()) {
                    if (response.body().size() != 0) {
                        if (adsEnabled) {
                            if (isTablet) {
                                // Once categories exist, position 0 also spans the full width,
                                // because items was cleared before this load and the header row is
                                // added first.
                                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                    @Override
                                    public int getSpanSize(int position) {
                                        if (items.get(position).getViewType() == 9 || items.get(position).getViewType() == 4 || position == 0)
                                            return 4;
                                        else
                                            return 1;
                                    }
                                });
                            } else {
                                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                    @Override
                                    public int getSpanSize(int position) {
                                        if (items.get(position).getViewType() == 9 || items.get(position).getViewType() == 4 || position == 0)
                                            return columnSettings.getInt("GRID_NO_OF_COLUMNS");
                                        else
                                            return 1;
                                    }
                                });
                            }
                        } else {

                            // With ads off, only the header at position 0 gets the full width and
                            // every other row takes 1 span.
                            if (isTablet) {
                                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                                    @Override
                                    public int getSpanSize(int position) {
                                        if (position == 0)
                                            return 4;
                                        else
                                            return 1;
                                    }
                                });
                            } else {
                                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                                    @Override
                                    public int getSpanSize(int position) {
                                        if (position == 0)
                                            return columnSettings.getInt("GRID_NO_OF_COLUMNS");
                                        else
                                            return 1;
                                    }
                                });
                            }
                        }

                        for (int i = 0; i < response.body().size(); i++) {
                            categories.add(response.body().get(i));
                        }

                        // A single row of type 6 stands for the whole category list, which the
                        // adapter receives separately.
                        items.add(new FavoriteItem().setViewType(6));
                    }
                    adapter.notifyDataSetChanged();
                }
                // Wallpapers load next in every case: successful, unsuccessful or empty category
                // responses all continue the chain.
                loadWallpapers();
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
                // A failed category request still loads wallpapers, just without the header row.
                loadWallpapers();
            }
        });
    }

    @Override
    public String getTitle() {
        return "Popular";
    }
}
