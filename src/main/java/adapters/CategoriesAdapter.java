/*
 * Feeds the categories grid from one list of Category rows, where each row's type picks its
 * holder. Type 2 inflates the strip row shared with WallpaperAdapter, and any other type inflates
 * a category cell with a thumbnail and a name. The strip row ignores its own Category and shows
 * the names from the separate subcategories list, joined by StripHolder.show. Both lists are held,
 * not copied, so a caller that changes them must also notify this adapter.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import models.Category;
import models.CategoryItem;
import wallpaper.minimalist.minimalist_wallpapers.R;

/** The categories grid: type 2 is the subcategory strip, any other type a category cell. */
public class CategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The strip row is one of these entries, so getItemCount counts it as a row like any cell.
     */
    private final List<Category> categories;
    private final List<CategoryItem> subcategories;
    private final Activity activity;

    public CategoriesAdapter(List<Category> categories, List<CategoryItem> subcategories, Activity activity) {
        this.categories = categories;
        this.subcategories = subcategories;
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        return categories.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The strip reuses WallpaperAdapter's holder and layout, so both grids draw their strips
        // the same way.
        if (viewType == 2) {
            return new WallpaperAdapter.StripHolder(inflater.inflate(R.layout.row_strip, parent, false));
        }
        return new CategoryHolder(inflater.inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof WallpaperAdapter.StripHolder) {
            // The names are rebuilt on every bind, so the strip shows the list as it is now. An
            // empty list leaves the strip's text blank.
            List<String> names = new ArrayList<>();
            for (CategoryItem subcategory : subcategories) {
                names.add(subcategory.getName());
            }
            ((WallpaperAdapter.StripHolder) holder).show(names);
        } else {
            Category category = categories.get(position);
            CategoryHolder cell = (CategoryHolder) holder;
            // For a recycled cell, Picasso replaces any earlier request aimed at the same
            // ImageView, so a stale image never lands on the new row.
            Picasso.with(activity).load(category.getThumbnail()).into(cell.thumbnail);
            cell.name.setText(category.getName());
        }
    }

    static class CategoryHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView name;

        CategoryHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.image_view_thumbnail);
            name = view.findViewById(R.id.text_view_title);
        }
    }
}
