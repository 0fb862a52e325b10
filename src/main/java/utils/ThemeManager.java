/*
 * Maps the saved theme index to an AppCompatDelegate night mode. One instance is kept over the
 * application context, so no activity is held.
 */
package utils;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import prefs.AppSettings;

/** The saved theme, an index into R.array.themes: Light, Dark, System default. */
public class ThemeManager {

    /**
     * getNightMode indexes this array, so a saved theme must be 0, 1 or 2. A theme never saved
     * reads 0 and gives MODE_NIGHT_NO.
     */
    private static final int[] NIGHT_MODES = {
            AppCompatDelegate.MODE_NIGHT_NO,
            AppCompatDelegate.MODE_NIGHT_YES,
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
    };

    private static ThemeManager instance;

    private final AppSettings settings;

    private ThemeManager(Context context) {
        settings = new AppSettings(context);
    }

    public static synchronized ThemeManager getInstance(Context context) {
        if (instance == null) {
            // Taking the application context lets the singleton outlive the activity that first
            // asked for it.
            instance = new ThemeManager(context.getApplicationContext());
        }
        return instance;
    }

    public int getCurrentTheme() {
        return settings.getInt("THEME");
    }

    public void setCurrentTheme(int theme) {
        settings.putInt("THEME", theme);
    }

    public int getNightMode() {
        // For example, theme 1 gives MODE_NIGHT_YES.
        return NIGHT_MODES[getCurrentTheme()];
    }
}
