/*
 * Checks the settings screen under Robolectric: choices made in its dialogs, the notification
 * switch, the cache size readout and clearing, the static size formatter and recursive delete, and
 * the links to the policy and support screens. setUp plants a cache file before building the
 * activity so the size shown on start is known, and saved values are read back through
 * AppSettings. Screens started by a click are caught as intents through the activity's shadow,
 * then built from those intents to check what they show or send.
 */
package wallpaper.minimalist.minimalist_wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import prefs.AppSettings;
import utils.ThemeManager;
import wallpaper.minimalist.minimalist_wallpapers.ui.activities.PolicyActivity;
import wallpaper.minimalist.minimalist_wallpapers.ui.activities.SettingsActivity;
import wallpaper.minimalist.minimalist_wallpapers.ui.activities.SupportActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SettingsActivity activity;
    private AppSettings settings;

    @Before
    public void setUp() throws Exception {
        // 1536 bytes in a nested cache folder.
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images");
        // The folder is created first because FileOutputStream does not create missing parent
        // folders.
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "a.png"))) {
            // Zeroed content is enough; only the length counts toward the reported size.
            out.write(new byte[1536]);
        }
        // The file exists before setup() takes the activity through its start, so the size it
        // shows right away already includes it.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings = new AppSettings(activity);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a settings row, then an option in the dialog that row opened, and requires the choice
     * to close the dialog; getLatestDialog returns the most recently shown dialog, so the row must
     * open one.
     */
    private void choose(int row, int option) {
        activity.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(option).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void columnsAndThemeDialogsSaveTheChoice() {
        assertEquals("2 Columns", text(R.id.no_columns_text));
        // R.id.second in the columns dialog stands for three columns, stored as the int 3 and
        // shown as "3 Columns".
        choose(R.id.linear_no_of_columns, R.id.second);
        assertEquals(3, settings.getInt("GRID_NO_OF_COLUMNS"));
        assertEquals("3 Columns", text(R.id.no_columns_text));

        // The second theme option is Dark, index 1, and also switches the app-wide night mode on;
        // the first switches it back off.
        choose(R.id.linear_theme, R.id.second);
        assertEquals(1, ThemeManager.getInstance(activity).getCurrentTheme());
        assertEquals("Dark", text(R.id.linear_theme_text));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        choose(R.id.linear_theme, R.id.first);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void versionNotificationsSwitchAndCache() {
        assertEquals("1.0", text(R.id.text_view_version));
        // The switch starts on, so the first click saves "false" and the second "true"; the value
        // is stored as a string, not a boolean.
        activity.findViewById(R.id.switch_button_notification).performClick();
        assertEquals("false", settings.getString("notifications"));
        activity.findViewById(R.id.switch_button_notification).performClick();
        assertEquals("true", settings.getString("notifications"));

        // 1536 / 1024 = 1.5, so the planted file reads as 1.5 kB; after clearing, the readout is
        // recomputed to 0 Bytes and the images folder itself is gone, not just emptied.
        assertEquals("Cache size: 1.5 kB", text(R.id.text_view_cache_value));
        activity.findViewById(R.id.linear_layout_clea_cache).performClick();
        assertEquals("Cache size: 0 Bytes", text(R.id.text_view_cache_value));
        assertFalse(new File(activity.getCacheDir(), "images").exists());
    }

    @Test
    public void formatSizeAndDeleteRecursiveEdgeCases() throws Exception {
        // Zero and negative sizes both give 0 Bytes; 1536 gives one decimal, while 2 * 1024 * 1024
        // = 2097152 bytes gives a whole 2 MB with no decimal.
        assertEquals("0 Bytes", SettingsActivity.formatSize(0));
        assertEquals("0 Bytes", SettingsActivity.formatSize(-5));
        assertEquals("1.5 kB", SettingsActivity.formatSize(1536));
        assertEquals("2 MB", SettingsActivity.formatSize(2 * 1024 * 1024));

        // deleteRecursive reports false for null and for a path that does not exist, and true once
        // a folder holding a file is removed together with its content.
        assertFalse(SettingsActivity.deleteRecursive(null));
        File missing = new File(activity.getCacheDir(), "missing");
        assertFalse(SettingsActivity.deleteRecursive(missing));
        File nested = new File(activity.getCacheDir(), "images");
        assertTrue(SettingsActivity.deleteRecursive(nested));
        assertFalse(nested.exists());
    }

    @Test
    public void policyAndContactScreens() {
        activity.findViewById(R.id.linearLayout_policy_privacy).performClick();
        // getNextStartedActivity takes the intent the click started, so the check sees exactly the
        // start caused by this row.
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), policy.getComponent().getClassName());
        PolicyActivity policyScreen = Robolectric.buildActivity(PolicyActivity.class, policy).setup().get();
        ArrayList<View> shown = new ArrayList<>();
        // The policy text must appear in exactly one view of the built policy screen's window.
        policyScreen.getWindow().getDecorView().findViewsWithText(shown,
                policyScreen.getString(R.string.policy_text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());

        activity.findViewById(R.id.linearLayout_contact_us).performClick();
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), contact.getComponent().getClassName());
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class, contact).setup().get();
        support.findViewById(R.id.button_send).performClick();
        // Sending an empty message only shows the message_empty toast; no activity is started.
        assertEquals(support.getString(R.string.message_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(support).getNextStartedActivity());

        ((EditText) support.findViewById(R.id.edit_text_message)).setText("Hello");
        support.findViewById(R.id.button_send).performClick();
        Intent mail = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:" + support.getString(R.string.support_email)), mail.getData());
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void upGoesBackWithTheSlideAnimation() {
        // Up (android.R.id.home) finishes the screen and sets slide_enter as the enter transition.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.slide_enter, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }
}
