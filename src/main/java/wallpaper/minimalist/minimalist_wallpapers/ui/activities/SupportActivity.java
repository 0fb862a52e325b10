/*
 * Lets the user type a message and, on Send, opens a mail app with the message as the body and the
 * app name as the subject. A blank message shows a toast instead. The up arrow finishes the
 * activity.
 */
package wallpaper.minimalist.minimalist_wallpapers.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import wallpaper.minimalist.minimalist_wallpapers.R;

/** Contact: hands the user's message to the mail app, addressed to support. */
public class SupportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        EditText message = findViewById(R.id.edit_text_message);
        findViewById(R.id.button_send).setOnClickListener(v -> {
            // Trimmed first, so a message of only spaces counts as empty and is never sent.
            String text = message.getText().toString().trim();
            if (text.isEmpty()) {
                Toast.makeText(this, R.string.message_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            // ACTION_SENDTO with a mailto: URI limits the choice to email apps and fills in the
            // support address.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.support_email)));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(intent);
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
