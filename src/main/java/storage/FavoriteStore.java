/*
 * Keeps the favourite wallpapers as one JSON array, stored under the key "favorites" in a
 * preferences file of the same name. Every call parses the whole array, and setFavorite edits it
 * and writes it all back. Two wallpapers count as the same favourite when their ids match,
 * whatever their titles.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import models.FavoriteItem;

/** The favourite wallpapers, in the order they were added, as JSON in the app's preferences. */
public class FavoriteStore {

    private static final String KEY = "favorites";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
    }

    /** The stored wallpapers, oldest first, or null when none were ever stored. */
    public static List<FavoriteItem> getFavorites(Context context) {
        // This is null only before the first setFavorite. Once every favourite has been removed,
        // the stored "[]" reads back as an empty list.
        String json = preferences(context).getString(KEY, null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, new TypeToken<List<FavoriteItem>>() {}.getType());
    }

    public static boolean isFavorite(Context context, FavoriteItem item) {
        return indexOf(getFavorites(context), item) >= 0;
    }

    /** Adds the wallpaper at the end, or removes it. */
    public static void setFavorite(Context context, FavoriteItem item, boolean favorite) {
        List<FavoriteItem> favorites = getFavorites(context);
        if (favorites == null) {
            favorites = new ArrayList<>();
        }
        // Adding a wallpaper already present, or removing one that is absent, changes nothing,
        // though the array is still written. For example, marking 1 then 3 stores [1, 3], and
        // unmarking 3 leaves [1].
        int index = indexOf(favorites, item);
        if (favorite && index < 0) {
            favorites.add(item);
        } else if (!favorite && index >= 0) {
            favorites.remove(index);
        }
        preferences(context).edit().putString(KEY, new Gson().toJson(favorites)).apply();
    }

    private static int indexOf(List<FavoriteItem> favorites, FavoriteItem item) {
        // A null list, as getFavorites gives before any write, yields -1 without a separate check.
        for (int i = 0; favorites != null && i < favorites.size(); i++) {
            if (favorites.get(i).getId() == item.getId()) {
                return i;
            }
        }
        return -1;
    }
}
