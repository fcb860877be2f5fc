/*
 * Scan-mode settings screen that reads five booleans from the "APP_SETTING" shared preferences,
 * shows them in a radio group and checkboxes, and writes each change straight back. onCreate sets
 * the layout and action bar, goes full screen on displays up to 1920 pixels high, then calls
 * findViews to load the stored values and attach listeners. The auto-open checkbox and its
 * description are enabled only while auto mode is selected, both at startup and when the radio
 * choice changes.
 */
package zenmevia.life.qrscanner;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class ModeActivity extends AppCompatActivity {

    /**
     * Preference keys shared with whatever code reads these settings; the stored values live in
     * the "APP_SETTING" file.
     */
    public static final String LASER_EFFECT = "LASER_EFFECT";
    public static final String AUTO_OPEN = "AUTO_OPEN";
    public static final String CHECK_DUPLICATE = "CHECK_DUPLICATE";
    public static final String COPY_TO_CLIPBOARD = "COPY_TO_CLIPBOARD";
    public static final String AUTO_MODE = "AUTO_MODE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mode);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.scan_mode));
        }

        fullScreenAtOldPhone();


        findViews();
    }

    private void fullScreenAtOldPhone() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            // Full screen applies at 1920 pixels high or less, so a 1080x1920 display hides the
            // status bar while a 1080x2340 one keeps it.
            if (metrics.heightPixels <= 1920) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    private void findViews() {
        //Get saved info as boolean inside SharedPreferences. And according to that, set Settings.
        final SharedPreferences shPref = getSharedPreferences("APP_SETTING", MODE_PRIVATE);
        boolean autoMode = shPref.getBoolean(AUTO_MODE, true);
        boolean autoOpen = shPref.getBoolean(AUTO_OPEN, false);
        boolean checkDuplicate = shPref.getBoolean(CHECK_DUPLICATE, false);
        boolean copyToClipboard = shPref.getBoolean(COPY_TO_CLIPBOARD, false);
        boolean laserEffect = shPref.getBoolean(LASER_EFFECT, true);


        final CheckBox autoOpenCheckBox = findViewById(R.id.auto_open);

        if (autoOpen) {
            autoOpenCheckBox.setChecked(true);
        } else {
            autoOpenCheckBox.setChecked(false);
        }
        // An OnClickListener runs only for user taps and after the box has toggled, so isChecked
        // gives the new state and the setChecked calls above write nothing back.
        autoOpenCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoOpenCheckBox.isChecked()) {
                    shPref.edit().putBoolean(AUTO_OPEN, true).apply();
                } else {
                    shPref.edit().putBoolean(AUTO_OPEN, false).apply();
                }
            }
        });

        final TextView autoOpenDesc = findViewById(R.id.auto_open_textview_desc);

        // The initial radio choice is set before the group listener is attached below, so
        // restoring the saved mode does not write AUTO_MODE again.
        if (autoMode) {
            RadioButton autoModeButton = findViewById(R.id.auto_mode);
            autoModeButton.setChecked(true);
            autoOpenCheckBox.setEnabled(true);
            autoOpenDesc.setEnabled(true);
        } else {
            RadioButton scanOnlyMode = findViewById(R.id.scan_only_mode);
            scanOnlyMode.setChecked(true);
            autoOpenCheckBox.setEnabled(false);
            autoOpenDesc.setEnabled(false);
        }
        RadioGroup radioGroup = findViewById(R.id.scan_mode_radio_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Only the two known radio ids write a value; any other id leaves the stored mode
                // and the enabled states unchanged.
                if (checkedId == R.id.auto_mode) {
                    // apply() updates the in-memory preferences at once and writes them to disk in
                    // the background.
                    shPref.edit().putBoolean(AUTO_MODE, true).apply();
                    autoOpenCheckBox.setEnabled(true);
                    autoOpenDesc.setEnabled(true);
                } else if (checkedId == R.id.scan_only_mode) {
                    shPref.edit().putBoolean(AUTO_MODE, false).apply();
                    autoOpenCheckBox.setEnabled(false);
                    autoOpenDesc.setEnabled(false);
                }
            }
        });


        final CheckBox duplicateCheckbox = findViewById(R.id.duplicate_check);
        // As with auto open, setChecked runs before the click listener exists and would not
        // trigger it anyway, so loading never writes.
        duplicateCheckbox.setChecked(checkDuplicate);
        duplicateCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (duplicateCheckbox.isChecked()) {
                    shPref.edit().putBoolean(CHECK_DUPLICATE, true).apply();
                } else {
                    shPref.edit().putBoolean(CHECK_DUPLICATE, false).apply();
                }
            }
        });

        final CheckBox copyToClipboardCheckbox = findViewById(R.id.copy_to_clipboard);
        copyToClipboardCheckbox.setChecked(copyToClipboard);
        copyToClipboardCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (copyToClipboardCheckbox.isChecked()) {
                    shPref.edit().putBoolean(COPY_TO_CLIPBOARD, true).apply();
                } else {
                    shPref.edit().putBoolean(COPY_TO_CLIPBOARD, false).apply();
                }
            }
        });


        final CheckBox laserEffectCheckBox = findViewById(R.id.laser_effect);
        laserEffectCheckBox.setChecked(laserEffect);
        laserEffectCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (laserEffectCheckBox.isChecked()) {
                    shPref.edit().putBoolean(LASER_EFFECT, true).apply();
                } else {
                    shPref.edit().putBoolean(LASER_EFFECT, false).apply();
                }
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item is reported as handled, but only the action-bar home arrow closes the
        // screen.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

}
