/*
 * Runs the settings screen: it shows the cache size, the notification switch, the app version, the
 * grid column count and the theme, and lets the user change each one. onCreate binds the view
 * fields, fills them from AppSettings and ThemeManager, and then attaches the listeners, so every
 * field must be set before the later steps read it. The column and theme pickers share one chooser
 * layout with three radio buttons, and each choice handler saves the value, updates its row label
 * and dismisses the dialog. Clearing the cache deletes the internal cache directory and then
 * measures the internal and external caches again.
 */
package wallpaper.minimalist.minimalist_wallpapers.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import java.io.File;
import java.text.DecimalFormat;

import prefs.AppSettings;
import utils.ThemeManager;

import wallpaper.minimalist.minimalist_wallpapers.R;

public class SettingsActivity extends AppCompatActivity {
    /**
     * View references set by bindViews; they stay null until onCreate calls it after
     * setContentView.
     */
    private TextView cacheValueText;
    private Switch notificationSwitch;
    private TextView versionText;
    private LinearLayout policyLayout;
    private LinearLayout contactLayout;
    private LinearLayout hashLayout;
    private LinearLayout columnsLayout;
    private LinearLayout clearCacheLayout;
    private LinearLayout themeLayout;
    private TextView columnsText;
    private TextView themeText;
    /**
     * Preference store created in onCreate; every read and write of columns and notifications goes
     * through it.
     */
    private AppSettings settings;

    /**
     * Any exception during deletion is swallowed, so a partial delete leaves the screen running
     * and the label shows whatever size remains.
     */
    public static void clearCache(Context context) {
        try {
            File cacheDir = context.getCacheDir();
            deleteRecursive(cacheDir);
        } catch (Exception ignored) {
        }
    }

    /**
     * Depth-first delete: the children go first because a directory can only be deleted once it is
     * empty, and the directory itself is removed last. It stops at the first child that fails and
     * returns false. A null or nonexistent path also returns false.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(fileOrDirectory, children[i]));
                if (!success) {
                    return false;
                }
            }
            return fileOrDirectory.delete();
        } else if (fileOrDirectory != null && fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        } else {
            return false;
        }
    }

    private void setListeners() {

        clearCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The application context is passed so the same cache directory is reached as in
                // onCreate, and the size is measured again right away so the label matches the
                // files left on disk.
                clearCache(getApplicationContext());
                updateCacheSize();
            }
        });

        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored as the strings "true"/"false"; refreshValues treats anything but "false"
                // as enabled.
                settings.putString("notifications", isChecked ? "true" : "false");
            }
        });

        policyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PolicyActivity.class);
                startActivity(intent);
                // Custom enter/exit animation replaces the default transition for the opened
                // screen.
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SupportActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        hashLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so the row has no long-press
                // action of its own.
                return false;
            }
        });

        columnsLayout.setOnClickListener(this::onColumnsClicked);
        themeLayout.setOnClickListener(this::onThemeClicked);
    }

    private void bindViews() {
        clearCacheLayout = findViewById(R.id.linear_layout_clea_cache);
        cacheValueText = findViewById(R.id.text_view_cache_value);
        notificationSwitch = findViewById(R.id.switch_button_notification);
        versionText = findViewById(R.id.text_view_version);
        policyLayout = findViewById(R.id.linearLayout_policy_privacy);
        contactLayout = findViewById(R.id.linearLayout_contact_us);
        hashLayout = findViewById(R.id.linear_layout_hash);
        columnsLayout = findViewById(R.id.linear_no_of_columns);
        columnsText = findViewById(R.id.no_columns_text);
        themeLayout = findViewById(R.id.linear_theme);
        themeText = findViewById(R.id.linear_theme_text);
    }

    /**
     * Sums the internal and external cache trees. A null external cache dir adds 0 through
     * getDirectorySize's null check.
     */
    private void updateCacheSize() {

        long cacheSize = getDirectorySize(getCacheDir());
        cacheSize += getDirectorySize(getExternalCacheDir());
        cacheValueText.setText(getResources().getString(R.string.label_cache) +
                formatSize(cacheSize));
    }

    private void onColumnsClicked(View view) {
        showColumnsDialog();
    }

    private void onThemeClicked(View view) {
        showThemeDialog();
    }

    /**
     * Saves the count, updates the row label to match and closes the dialog that the listener
     * captured.
     */
    private void onColumnsTwoSelected(final AlertDialog dialog, View view) {
        settings.putInt("GRID_NO_OF_COLUMNS", 2);
        columnsText.setText("2 Columns");
        dialog.dismiss();
    }

    private void onColumnsThreeSelected(final AlertDialog dialog, View view) {
        settings.putInt("GRID_NO_OF_COLUMNS", 3);
        columnsText.setText("3 Columns");
        dialog.dismiss();
    }

    /**
     * Reads the index back from ThemeManager instead of reusing the literal, so the label follows
     * what the manager stored. Then it applies the manager's night mode app-wide through
     * AppCompatDelegate.
     */
    private void onThemeFirstSelected(final AlertDialog dialog, View view) {
        ThemeManager.getInstance(this).setCurrentTheme(0);
        String s = getResources().getStringArray(R.array.themes)[ThemeManager.getInstance(this).getCurrentTheme()];
        themeText.setText(s);
        AppCompatDelegate.setDefaultNightMode(ThemeManager.getInstance(this).getNightMode());
        dialog.dismiss();
    }

    private void onThemeSecondSelected(final AlertDialog dialog, View view) {
        ThemeManager.getInstance(this).setCurrentTheme(1);
        String s = getResources().getStringArray(R.array.themes)[ThemeManager.getInstance(this).getCurrentTheme()];
        themeText.setText(s);
        AppCompatDelegate.setDefaultNightMode(ThemeManager.getInstance(this).getNightMode());
        dialog.dismiss();
    }

    private void onThemeThirdSelected(final AlertDialog dialog, View view) {
        ThemeManager.getInstance(this).setCurrentTheme(2);
        String s = getResources().getStringArray(R.array.themes)[ThemeManager.getInstance(this).getCurrentTheme()];
        themeText.setText(s);
        AppCompatDelegate.setDefaultNightMode(ThemeManager.getInstance(this).getNightMode());
        dialog.dismiss();
    }

    /**
     * Picks the largest 1024-based unit: digitGroups is floor(log10(size)/log10(1024)). For
     * example, 1536 gives 1.058, so 1, and 1536/1024 = 1.5, which prints as "1.5 kB". Values of 0
     * or less return early, because log10 is undefined there.
     */
    public static String formatSize(long size) {

        if (size <= 0) return "0 Bytes";
        final String[] units = new String[]{"Bytes", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Must run before setListeners, so that setChecked here does not fire the switch listener and
     * write the setting back.
     */
    private void refreshValues() {
        // if not false then enabled
        notificationSwitch.setChecked(!settings.getString("notifications").equals("false"));
        PackageInfo pInfo = null;
        try {
            // A lookup failure only logs, and the version label keeps its layout text.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            versionText.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The stored theme index selects the label from the themes array, so the array order must
        // match the indices 0–2 used by the theme handlers.
        String s = getResources().getStringArray(R.array.themes)[ThemeManager.getInstance(this).getCurrentTheme()];
        themeText.setText(s);
        columnsText.setText(settings.getInt("GRID_NO_OF_COLUMNS") + " Columns");
    }

    /**
     * iterate over files and check file size
     *
     * @param directory cache directory
     * @return long - cache size in bytes.
     */
    public long getDirectorySize(File directory) {

        long size = 0;
        File[] files = directory == null ? null : directory.listFiles();
        if (files == null) {
            // missing or unreadable directory counts as empty
            return size;
        }
        for (File file : files) {

            // Subdirectories are summed recursively. Entries that are neither file nor directory
            // add nothing.
            if (file != null && file.isDirectory()) {
                size += getDirectorySize(file);
            } else if (file != null && file.isFile()) {
                size += file.length();
            }
        }
        return size;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // The slide animation is applied after the screen finishes, matching the toolbar home
        // button path.
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Created before refreshValues and the listeners, which both read or write it.
        settings = new AppSettings(getApplicationContext());
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.action_settings));
        // The toolbar becomes the support action bar here, so the up arrow is enabled again on it
        // in the next line.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The order is bind, refresh, listen: fields must exist before they are filled, and
        // filling comes before listening so that setting initial values fires no handlers.
        bindViews();
        refreshValues();
        setListeners();
        // A failure while measuring the cache is ignored, so the screen still opens and the cache
        // label keeps its layout text.
        try {
            updateCacheSize();
        } catch (Exception ignored) {
        }

        // Overwrites the label set in refreshValues: only a stored 3 shows "3 Columns", and any
        // other value, including an unset one, shows "2 Columns".
        columnsText.setText(settings.getInt("GRID_NO_OF_COLUMNS") == 3 ? "3 Columns" : "2 Columns");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // respond to menu item selection
        switch (item.getItemId()) {
            // The toolbar up arrow behaves like the back key, with the same slide animation.
            case android.R.id.home: {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void showColumnsDialog() {
        LayoutInflater inflater = getLayoutInflater();
        // The dialog is built and shown first, and then its buttons are wired, so each lambda
        // captures the dialog instance it will dismiss.
        View alertLayout = inflater.inflate(R.layout.dialog_chooser, null);

        Drawable icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_palette, null);
        icon.setTint(getResources().getColor(R.color.black));

        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.update_dialog)
                .setTitle("Change Columns")
                .setView(alertLayout)
                .setIcon(icon)
                .show();

        int noColumns = settings.getInt("GRID_NO_OF_COLUMNS");

        RadioButton firstValue = alertLayout.findViewById(R.id.first);
        firstValue.setText("2 Columns");
        firstValue.setOnClickListener(
                v -> onColumnsTwoSelected(dialog, v)
        );

        RadioButton secondValue = alertLayout.findViewById(R.id.second);
        secondValue.setText("3 Columns");
        secondValue.setOnClickListener(
                v -> onColumnsThreeSelected(dialog, v)
        );

        View thirdValue = alertLayout.findViewById(R.id.third);
        // Only two column counts are offered, so the shared layout's third option is hidden.
        thirdValue.setVisibility(View.GONE);

        // The current count is preselected. A stored value other than 2 or 3 leaves both buttons
        // unchecked.
        switch (noColumns) {
            case 2:
                RadioButton btFirst = alertLayout.findViewById(R.id.first);
                btFirst.setChecked(true);
                break;
            case 3:
                RadioButton btSecond = alertLayout.findViewById(R.id.second);
                btSecond.setChecked(true);
                break;
        }

    }

    public void showThemeDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.dialog_chooser, null);

        Drawable icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_palette, null);
        icon.setTint(getResources().getColor(R.color.black));
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.update_dialog)
                .setTitle("Change Theme")
                .setView(alertLayout)
                .setIcon(icon)
                .show();

        // Read before the buttons are checked, so the dialog opens showing the active theme.
        int currentTheme = ThemeManager.getInstance(this).getCurrentTheme();

        alertLayout.findViewById(R.id.first).setOnClickListener(
                v -> onThemeFirstSelected(dialog, v)
        );

        alertLayout.findViewById(R.id.second).setOnClickListener(
                v -> onThemeSecondSelected(dialog, v)
        );

        alertLayout.findViewById(R.id.third).setOnClickListener(
                v -> onThemeThirdSelected(dialog, v)
        );

        RadioButton r = null;
        // Indices 0 and 1 map to the first two buttons, and any other index falls to the third, so
        // r is never null when it is checked.
        switch (currentTheme) {

            case 0:
                r = alertLayout.findViewById(R.id.first);
                break;
            case 1:
                r = alertLayout.findViewById(R.id.second);
                break;
            default:
                r = alertLayout.findViewById(R.id.third);
                break;
        }
        r.setChecked(true);
    }
}
