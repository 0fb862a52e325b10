/*
 * Shows the privacy policy under a toolbar whose up arrow just finishes the activity, returning to
 * whichever screen opened it.
 */
package wallpaper.minimalist.minimalist_wallpapers.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import wallpaper.minimalist.minimalist_wallpapers.R;

/** The app's privacy policy. */
public class PolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        setSupportActionBar(findViewById(R.id.toolbar));
        // Non-null here because setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
