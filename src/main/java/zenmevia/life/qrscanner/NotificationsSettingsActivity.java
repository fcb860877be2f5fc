/*
 * Alert settings screen that maps four checkboxes (beep, vibration, viewfinder flicker, gallery
 * notify) to booleans in the "APP_SETTING" shared preferences, each defaulting to true. findViews
 * attaches click listeners first and then sets the checkboxes from stored values; because click
 * listeners fire only on user taps, loading writes nothing back. It also holds the remove-ads
 * button, which is hidden together with its divider and description once REMOVE_ADS is stored,
 * either at load time or right after a paid purchase in removeAdsAction.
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
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import zenmevia.life.qrscanner.billing.BillingStandIn;

public class NotificationsSettingsActivity extends AppCompatActivity {

    public static final String BEEP_SOUNDS = "BEEP_SOUNDS";
    public static final String VIBRATION = "VIBRATION";
    public static final String VIEWFINDER_FLICKERING = "VIEWFINDER_FLICKERING";
    public static final String GALLERY_NOTIFY = "GALLERY_NOTIFY";

    /**
     * Same preferences file name that ModeActivity opens by its literal name, so both screens read
     * and write one set of settings.
     */
    static public final String SHARED_PREF_NAME = "APP_SETTING";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The title string may contain line breaks for other layouts; they are replaced with
            // spaces so the action bar shows one line.
            actionBar.setTitle(getString(R.string.notification).replace("\n", " "));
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

            // At 1920 pixels high or less the status bar is hidden, so a 1920-pixel display goes
            // full screen and a 2400-pixel one does not.
            if (metrics.heightPixels <= 1920) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    private void findViews() {

        //Get saved info as boolean inside SharedPreferences.
        final SharedPreferences shPref = getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        final CheckBox beepCheckbox = findViewById(R.id.beep_sounds);
        beepCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (beepCheckbox.isChecked()) {
                    shPref.edit().putBoolean(BEEP_SOUNDS, true).apply();
                } else {
                    shPref.edit().putBoolean(BEEP_SOUNDS, false).apply();
                }
            }
        });
        final CheckBox viewfinderFlickeringCheckbox = findViewById(R.id.viewfinder_flickering);
        viewfinderFlickeringCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewfinderFlickeringCheckbox.isChecked()) {
                    shPref.edit().putBoolean(VIEWFINDER_FLICKERING, true).apply();
                } else {
                    shPref.edit().putBoolean(VIEWFINDER_FLICKERING, false).apply();
                }
            }
        });
        final CheckBox vibrationCheckbox = findViewById(R.id.vibration);
        vibrationCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vibrationCheckbox.isChecked()) {
                    shPref.edit().putBoolean(VIBRATION, true).apply();
                } else {
                    shPref.edit().putBoolean(VIBRATION, false).apply();
                }
            }
        });
        final CheckBox galleryNotifyCheckBox = findViewById(R.id.gallery_notify);
        galleryNotifyCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (galleryNotifyCheckBox.isChecked()) {
                    shPref.edit().putBoolean(GALLERY_NOTIFY, true).apply();
                } else {
                    shPref.edit().putBoolean(GALLERY_NOTIFY, false).apply();
                }
            }
        });

        //Remove ads action
        Button removeAds = findViewById(R.id.remove_ads_settings);
        removeAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAdsAction();
            }
        });
        // When REMOVE_ADS is already stored, the button, its divider and its description all end
        // up GONE, so they take no layout space.
        if (shPref.getBoolean("REMOVE_ADS", false)) {
            removeAds.setVisibility(View.INVISIBLE);
            removeAds.setVisibility(View.GONE);
            findViewById(R.id.settings_ad_line).setVisibility(View.GONE);
            findViewById(R.id.ads_desc_settings).setVisibility(View.GONE);
        }

        // Every one of these four settings defaults to on when it has never been saved.
        boolean beepCheckboxValue = shPref.getBoolean(BEEP_SOUNDS, true);
        boolean viewfinderFlickeringValue = shPref.getBoolean(VIEWFINDER_FLICKERING, true);
        boolean vibrationCheckboxValue = shPref.getBoolean(VIBRATION, true);
        boolean galleryNotifyValue = shPref.getBoolean(GALLERY_NOTIFY, true);

        // These setChecked calls come after the listeners are attached but do not fire them,
        // because the listeners are OnClickListeners, which react to taps only.
        beepCheckbox.setChecked(beepCheckboxValue);
        viewfinderFlickeringCheckbox.setChecked(viewfinderFlickeringValue);
        vibrationCheckbox.setChecked(vibrationCheckboxValue);
        galleryNotifyCheckBox.setChecked(galleryNotifyValue);


    }

    /**
     * Asks the billing service for the remove-ads item. A paid answer stores REMOVE_ADS and
     * collapses the row at once; an unpaid one stores nothing.
     */
    private void removeAdsAction() {
        if (BillingStandIn.purchase(BillingStandIn.REMOVE_ADS_ITEM)) {
            getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE).edit().putBoolean("REMOVE_ADS", true).apply();
            findViewById(R.id.remove_ads_settings).setVisibility(View.GONE);
            findViewById(R.id.settings_ad_line).setVisibility(View.GONE);
            findViewById(R.id.ads_desc_settings).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item returns true; only the home arrow finishes the activity.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

}
