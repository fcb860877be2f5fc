/*
 * Robolectric tests of the settings screens reached from MainActivity. open() taps a main-screen
 * button and builds the activity from the intent it started. Each test checks the defaults shown,
 * that taps write preferences readable through Codes.settings(), and that MainActivity picks them
 * up after a pause and resume. The last test ties the banner views to the stored REMOVE_ADS flag,
 * which is written only when BillingStandIn.purchase returns true.
 */
package zenmevia.life.qrscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import zenmevia.life.qrscanner.billing.BillingStandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void unpaid() {
        // paid is a static field in BillingStandIn, so without this reset a true value could leak
        // into later tests.
        BillingStandIn.setPaidForTest(false);
    }

    /** Taps the button on the main screen and opens the screen it starts. */
    private static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
        from.findViewById(button).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails early if the button opened a different screen than the caller expects.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static boolean checked(Activity activity, int id) {
        // The id must name a CheckBox, or the cast throws.
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    @Test
    public void modeScreenShowsDefaultsStoresTapsAndTheScannerFollows() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ModeActivity mode = open(main.get(), R.id.mode_button, ModeActivity.class);
        // Defaults: auto mode selected, laser effect on, and the other three boxes off.
        assertTrue(((RadioButton) mode.findViewById(R.id.auto_mode)).isChecked());
        assertFalse(checked(mode, R.id.auto_open));
        assertFalse(checked(mode, R.id.duplicate_check));
        assertFalse(checked(mode, R.id.copy_to_clipboard));
        assertTrue(checked(mode, R.id.laser_effect));

        mode.findViewById(R.id.auto_open).performClick();
        mode.findViewById(R.id.scan_only_mode).performClick();
        mode.findViewById(R.id.duplicate_check).performClick();
        mode.findViewById(R.id.copy_to_clipboard).performClick();
        mode.findViewById(R.id.laser_effect).performClick();
        // Picking scan-only mode disables auto_open, but the tap made before it still stays stored
        // as true.
        assertFalse(mode.findViewById(R.id.auto_open).isEnabled());
        assertTrue(Codes.settings().getBoolean(ModeActivity.AUTO_OPEN, false));
        assertFalse(Codes.settings().getBoolean(ModeActivity.AUTO_MODE, true));
        assertTrue(Codes.settings().getBoolean(ModeActivity.CHECK_DUPLICATE, false));
        assertTrue(Codes.settings().getBoolean(ModeActivity.COPY_TO_CLIPBOARD, false));
        assertFalse(Codes.settings().getBoolean(ModeActivity.LASER_EFFECT, true));

        // The mode label is set on resume, so the pause and resume makes it show the new mode.
        main.pause().resume();
        assertEquals("Scan only", ((TextView) main.get().findViewById(R.id.mode_text)).getText().toString());
        // A reopened mode screen restores every choice from the stored preferences.
        ModeActivity again = open(main.get(), R.id.mode_button, ModeActivity.class);
        assertTrue(((RadioButton) again.findViewById(R.id.scan_only_mode)).isChecked());
        assertTrue(checked(again, R.id.auto_open));
        assertTrue(checked(again, R.id.duplicate_check));
        assertFalse(checked(again, R.id.laser_effect));
    }

    @Test
    public void noticeScreenShowsDefaultsAndStoresTaps() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NotificationsSettingsActivity settings = open(main, R.id.settings_button, NotificationsSettingsActivity.class);
        assertEquals("Sound & vibration", settings.getSupportActionBar().getTitle().toString());
        int[] boxes = {R.id.beep_sounds, R.id.viewfinder_flickering, R.id.vibration, R.id.gallery_notify};
        // All four boxes start checked, and each tap both unchecks one and stores false for it.
        for (int box : boxes) {
            assertTrue(checked(settings, box));
            settings.findViewById(box).performClick();
        }
        assertFalse(Codes.settings().getBoolean(NotificationsSettingsActivity.BEEP_SOUNDS, true));
        assertFalse(Codes.settings().getBoolean(NotificationsSettingsActivity.VIEWFINDER_FLICKERING, true));
        assertFalse(Codes.settings().getBoolean(NotificationsSettingsActivity.VIBRATION, true));
        assertFalse(Codes.settings().getBoolean(NotificationsSettingsActivity.GALLERY_NOTIFY, true));
        // The reopened screen reads the stored false values.
        NotificationsSettingsActivity again = open(main, R.id.settings_button, NotificationsSettingsActivity.class);
        for (int box : boxes) {
            assertFalse(checked(again, box));
        }
    }

    @Test
    public void bannersShowUntilRemoveAdsIsPaid() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // AdView.loadAd posts its loaded report to the main looper, so the looper is idled before
        // the banner's visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.adView).getVisibility());
        Codes.scan(main.get(), "text");
        Intent result = shadowOf(main.get()).getNextStartedActivity();
        ScannedResultActivity resultScreen = Robolectric.buildActivity(ScannedResultActivity.class, result).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, resultScreen.findViewById(R.id.adView).getVisibility());

        NotificationsSettingsActivity settings = open(main.get(), R.id.settings_button, NotificationsSettingsActivity.class);
        View removeAds = settings.findViewById(R.id.remove_ads_settings);
        removeAds.performClick();
        // Unpaid, purchase returns false, so REMOVE_ADS is never written and the button stays.
        assertFalse(Codes.settings().contains("REMOVE_ADS"));
        assertEquals(View.VISIBLE, removeAds.getVisibility());

        // Only after setPaidForTest(true) does purchase answer true, so the tap stores REMOVE_ADS
        // and hides both the button and its description.
        BillingStandIn.setPaidForTest(true);
        removeAds.performClick();
        assertTrue(Codes.settings().getBoolean("REMOVE_ADS", false));
        assertEquals(View.GONE, removeAds.getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.ads_desc_settings).getVisibility());

        // Resume rereads REMOVE_ADS and hides the whole ad layout.
        main.pause().resume();
        assertEquals(View.GONE, main.get().findViewById(R.id.ad_layout).getVisibility());
        // A fresh result screen built from the same intent also reads the paid flag and hides its
        // ads.
        ScannedResultActivity paid = Robolectric.buildActivity(ScannedResultActivity.class, result).setup().get();
        assertEquals(View.GONE, paid.findViewById(R.id.ad_layout).getVisibility());
        NotificationsSettingsActivity reopened = open(main.get(), R.id.settings_button, NotificationsSettingsActivity.class);
        assertEquals(View.GONE, reopened.findViewById(R.id.remove_ads_settings).getVisibility());
    }
}
