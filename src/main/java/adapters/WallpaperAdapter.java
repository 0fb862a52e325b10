/*
 * Feeds the wallpaper grids from one list of FavoriteItem rows whose view type picks the layout.
 * Type 6 is a strip of every category name, 9 and 4 are ad rows that bind nothing, and anything
 * else is a wallpaper cell. A wallpaper cell shows its thumbnail and title and a check box that
 * reads and writes FavoriteStore by the wallpaper's id. With favoritesPage set, unchecking also
 * removes the row from the held list and notifies the grid, so the caller's list shrinks too.
 */
package adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import models.Category;
import models.FavoriteItem;
import storage.FavoriteStore;
import wallpaper.minimalist.minimalist_wallpapers.R;

/**
 * The wallpaper grid: type 6 is the category header, 9 and 4 native ad rows (placeholders), any
 * other type a wallpaper cell with its favourite toggle.
 */
public class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held, not copied: the Favorites removal in WallpaperHolder edits the caller's own list.
     */
    private final List<FavoriteItem> items;
    private final List<Category> categories;
    private final Activity activity;
    /** On the Favorites page, un-marking a wallpaper also takes it off the list. */
    private final boolean favoritesPage;

    public WallpaperAdapter(List<FavoriteItem> items, List<Category> categories, Activity activity) {
        this(items, categories, activity, false);
    }

    public WallpaperAdapter(List<FavoriteItem> items, List<Category> categories, Activity activity, boolean favoritesPage) {
        this.items = items;
        this.categories = categories;
        this.activity = activity;
        this.favoritesPage = favoritesPage;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 6:
                return new StripHolder(inflater.inflate(R.layout.row_strip, parent, false));
            case 9:
            case 4:
                // ViewHolder is abstract, hence the empty anonymous subclass. onBindViewHolder
                // matches neither branch for these rows and leaves them untouched.
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.row_ad, parent, false)) {};
            default:
                return new WallpaperHolder(inflater.inflate(R.layout.item_wallpaper, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StripHolder) {
            List<String> names = new ArrayList<>();
            for (Category category : categories) {
                names.add(category.getName());
            }
            ((StripHolder) holder).show(names);
        } else if (holder instanceof WallpaperHolder) {
            ((WallpaperHolder) holder).bind(items.get(position));
        }
    }

    /**
     * Static and package-visible so that CategoriesAdapter can reuse it for its own strip row.
     */
    static class StripHolder extends RecyclerView.ViewHolder {
        final TextView text;

        StripHolder(View view) {
            super(view);
            text = view.findViewById(R.id.text_view_strip);
        }

        void show(List<String> names) {
            // For example, the names Nature and City give "Nature  ·  City". An empty list gives
            // empty text.
            text.setText(TextUtils.join("  ·  ", names));
        }
    }

    /**
     * Inner rather than static, so it can reach the adapter's activity, items, favoritesPage and
     * notifyItemRemoved.
     */
    class WallpaperHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView title;
        final CheckBox favorite;

        WallpaperHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.image_view_thumbnail);
            title = view.findViewById(R.id.text_view_title);
            favorite = view.findViewById(R.id.check_box_favorite);
        }

        void bind(FavoriteItem item) {
            Picasso.with(activity).load(item.getThumbnail()).into(thumbnail);
            title.setText(item.getTitle());
            // The box is set before the listener, and a click listener is used rather than a
            // checked-change one. Restoring the state on a rebind therefore never writes to the
            // store.
            favorite.setChecked(FavoriteStore.isFavorite(activity, item));
            // By the time onClick runs the box has already toggled, so isChecked is the state the
            // user wants. Each bind replaces the listener, so it always acts on the row's current
            // item.
            favorite.setOnClickListener(v -> {
                FavoriteStore.setFavorite(activity, item, favorite.isChecked());
                if (favoritesPage && !favorite.isChecked()) {
                    // The position is read at click time, not at bind time, because earlier
                    // removals shift the rows below.
                    int position = getBindingAdapterPosition();
                    items.remove(position);
                    notifyItemRemoved(position);
                }
            });
        }
    }
}
