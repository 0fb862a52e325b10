/*
 * Wraps the private "settings" preferences file with string and int accessors. Every instance
 * reads and writes the same file, so a value put through one instance is seen by all the others.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, kept in its SharedPreferences. */
public class AppSettings {

    private final SharedPreferences preferences;

    public AppSettings(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** A key never saved reads "FALSE": ads off, not subscribed, notifications on. */
    public String getString(String key) {
        return preferences.getString(key, "FALSE");
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but the next get sees the new value at once.
        preferences.edit().putString(key, value).apply();
    }

    /** A key never saved reads 0. */
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
