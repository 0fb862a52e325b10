/*
 * Declares the API's four GET endpoints for Retrofit. For example, getWallpapers("views", 0)
 * requests wallpapers?order=views&page=0, and a null query argument is left out of the URL.
 */
package api;

import java.util.List;

import models.Category;
import models.CategoryItem;
import models.FavoriteItem;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {

    @GET("categories")
    Call<List<Category>> getCategories();

    @GET("category-items")
    Call<List<CategoryItem>> getCategoryItems();

    @GET("wallpapers")
    Call<List<FavoriteItem>> getWallpapers(@Query("order") String order, @Query("page") Integer page);

    @GET("wallpapers/random")
    Call<List<FavoriteItem>> getRandomWallpapers(@Query("page") Integer page);
}
