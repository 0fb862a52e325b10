/*
 * Keeps one Retrofit instance and rebuilds it whenever baseUrl no longer matches the URL it was
 * built with, so a new baseUrl takes effect on the next getClient call. checkResponse is the
 * pages' shared way to report a non-2xx answer with a short toast.
 */
package api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /** The API's base URL: the one place that points the app at a server. */
    public static String baseUrl = "http://127.0.0.1:8080/";

    private static Retrofit retrofit;

    public static synchronized Retrofit getClient() {
        // A changed baseUrl, such as the one each test sets for its own server, replaces the
        // client here.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    // Callbacks reach the pages on the main thread, as they do on a device.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /** Tells the user of an unsuccessful answer; a successful one, or a page gone, needs nothing. */
    public static void checkResponse(Activity activity, Response<?> response) {
        if (activity != null && !response.isSuccessful()) {
            // For example, a 500 answer shows "Server error 500".
            Toast.makeText(activity, "Server error " + response.code(), Toast.LENGTH_SHORT).show();
        }
    }
}
