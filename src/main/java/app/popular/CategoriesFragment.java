/*
 * Shows a two-column grid of categories loaded from the server, refreshed on the first visible
 * selection, by swipe or by the retry button. Every refresh first clears the lists and requests
 * the category items. On success it adds one full-width type-2 row and then chains to the category
 * request, which appends type-1 tiles. The spinner stays on across both requests and goes off when
 * the chain ends or fails. The adapter reads the same two final lists that the callbacks fill in
 * place. dataLoaded becomes true only when the second request succeeds.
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

import adapters.CategoriesAdapter;

import api.ApiClient;
import api.ApiService;

import models.Category;
import models.CategoryItem;

import wallpaper.minimalist.minimalist_wallpapers.R;
import wallpaper.minimalist.minimalist_wallpapers.ui.activities.MainActivity;

public class CategoriesFragment extends Fragment implements MainActivity.TabPage{

    /****************************************
     * Fragment Variables
     *****************************************/
    private View rootView;
    /**
     * Set only when the category request succeeds, including with an empty body, and never reset,
     * so until then each visible selection tries again.
     */
    private boolean dataLoaded;

    /****************************************
     * UI Components
     *****************************************/
    private RelativeLayout categoriesContainer;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RelativeLayout loadMoreLayout;
    private GridLayoutManager gridManager;
    private CategoriesAdapter adapter;
    private ImageView emptyImage;
    private LinearLayout errorLayout;
    private Button retryButton;

    /****************************************
     * List Variables
     *****************************************/
    private final List<Category> categories = new ArrayList<>();
    /**
     * Holds the entry at index 1 of each server item whose subcategories length exceeds one;
     * filled only by loadSubcategories.
     */
    private final List<CategoryItem> subcategories = new ArrayList<>();


    /***********************************************************************************************
     *
     * <p> Public Methods </p>
     *
     **********************************************************************************************/
    @Override
    public String getTitle() {
        return "Categories";
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);

        // Only the visible transition can start a load; hiding the page does nothing.
        if (isVisible) {
            // The spinner is on while a load runs, so a page chosen again meanwhile waits for it.
            if (!dataLoaded && !refreshLayout.isRefreshing()) {
                refresh();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_categories, container, false);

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
        categoriesContainer = rootView.findViewById(R.id.relative_layout_categories_fragment);
        refreshLayout =  rootView.findViewById(R.id.swipe_refreshl_categories_fragment);
        emptyImage =  rootView.findViewById(R.id.image_view_empty);
        recyclerView = rootView.findViewById(R.id.recycle_view_categories_fragment);
        loadMoreLayout = rootView.findViewById(R.id.relative_layout_load_more);
        errorLayout = rootView.findViewById(R.id.linear_layout_page_error);
        retryButton = rootView.findViewById(R.id.button_try_again);

        // Two spans per row: type-1 tiles take one span each and pair up, while full-width rows
        // take both.
        gridManager = new GridLayoutManager(getActivity().getApplicationContext(), 2, RecyclerView.VERTICAL, false);
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            /* Items of type 2 and 3 take the full row */
            @Override
            public int getSpanSize(int position) {
                // Example: categories [type 2, type 1, type 1, type 1] gives a full row, then two
                // tiles, then one tile alone on the last row.
                if(categories.get(position).getType() == 3) {
                    return 2;
                }
                else if(categories.get(position).getType() == 2) {
                    return 2;
                }

                return 1;
            }
        });

        adapter = new CategoriesAdapter(categories, subcategories, getActivity());

        // The lists are changed in place and followed by notifyDataSetChanged, so the adapter and
        // layout manager are wired once here.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(gridManager);
    }

    private void setListeners() {
        // Swipe and retry share refresh, so both restart the whole two-step chain.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
    }

    /**
     * The spinner turned on here is what setUserVisibleHint checks, so a load in flight is not
     * started twice.
     */
    private void refresh() {
        /*
         * Reset the list
         */
        categories.clear();

        recyclerView.setVisibility(View.VISIBLE);
        emptyImage.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        refreshLayout.setRefreshing(true);

        loadSubcategories();
    }

    /**
     * Runs only after loadSubcategories succeeds; each result is copied into a new type-1 Category
     * appended after the type-2 row.
     */
    private void loadCategories() {
        ApiService service = ApiClient.getClient().create(ApiService.class);
        Call<List<Category>> call = service.getCategories();

        call.enqueue(new Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                if (response.isSuccessful()) {
                    // With an empty body the grid is hidden and the empty image shown, even if a
                    // type-2 row was added just before.
                    if (response.body().size() != 0) {
                        for (int i = 0; i < response.body().size(); i++) {
                            Category category = new Category();
                            category.setId(response.body().get(i).getId());
                            category.setName(response.body().get(i).getName());
                            category.setThumbnail(response.body().get(i).getThumbnail());
                            category.setType(1);

                            categories.add(category);
                        }

                        adapter.notifyDataSetChanged();

                        recyclerView.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.VISIBLE);
                    }

                    errorLayout.setVisibility(View.GONE);

                    // A failed or error response leaves dataLoaded false, so the next visible
                    // selection reloads.
                    dataLoaded = true;
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }

                // Ends the spinner that loadSubcategories kept on through both requests.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
                recyclerView.setVisibility(View.GONE);
                emptyImage.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Clears both lists and notifies before the request, so old rows disappear while the new data
     * loads.
     */
    private void loadSubcategories() {
        subcategories.clear();
        categories.clear();

        adapter.notifyDataSetChanged();

        recyclerView.setVisibility(View.VISIBLE);
        emptyImage.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);

        // refresh already sets this; setting it here too covers this method on its own.
        refreshLayout.setRefreshing(true);

        ApiService service = ApiClient.getClient().create(ApiService.class);
        Call<List<CategoryItem>> call = service.getCategoryItems();

        call.enqueue(new Callback<List<CategoryItem>>() {
            @Override
            public void onResponse(Call<List<CategoryItem>> call, Response<List<CategoryItem>> response) {
                /* Handle the response */
                ApiClient.checkResponse(getActivity(), response);

                // checkResponse receives every response, successful or not, before the status is
                // tested here.
                if (response.isSuccessful()) {
                    if (response.body().size() != 0) {
                        for (int i = 0; i < response.body().size(); i++) {
                            // Items whose subcategories length is one or less contribute nothing;
                            // the entry kept is the one at index 1.
                            if(response.body().get(i).getSubcategories().length() > 1) {
                                subcategories.add(response.body().get(i).getSubcategory(1));
                            }
                        }

                        // Added once whenever the body is non-empty, even if no item passed the
                        // test above; the lists were cleared, so it is always first.
                        categories.add(new Category().setType(2));
                    }

                    adapter.notifyDataSetChanged();

                    // Chained rather than run in parallel, so the type-2 row is in place before
                    // the type-1 tiles are appended.
                    loadCategories();
                } else {
                    // An error here stops the chain: categories are never requested, and the
                    // spinner must be turned off here.
                    recyclerView.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<List<CategoryItem>> call, Throwable t) {
                // Network or parsing failure gets the same error view as an error status, and
                // retry restarts from refresh.
                recyclerView.setVisibility(View.GONE);
                emptyImage.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(false);
            }
        });
    }

}
