/*
 * Builds a screen that fills info_version with the version label followed by
 * BuildConfig.VERSION_NAME. The action bar gets an up arrow whose tap finishes the activity.
 */
package zenmevia.life.qrscanner;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the app's name and version. MainActivity's info button opens it.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info);

        ActionBar actionBar = getSupportActionBar();
        // Some themes have no action bar, so the up arrow and title are set only when one exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.info_title));
        }

        TextView versionTextView = findViewById(R.id.info_version);
        versionTextView.setText(getString(R.string.version) + " " + BuildConfig.VERSION_NAME);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // True is returned for every item, home or not.
        return true;
    }
}
