/*
 * Robolectric tests of the scanner screen. Each test starts MainActivity through start(),
 * optionally with camera permission already granted. Preferences are written through
 * Codes.settings() before start(), because the activity reads them when it is created. Codes.scan
 * then feeds it text as a scan, and each test checks the outcome: intents the activity started,
 * toasts, clipboard contents, tones, vibration and view state, read through Robolectric shadows.
 */
package zenmevia.life.qrscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.zxing.client.result.ParsedResultType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Robolectric gives each test a fresh application, so preferences and granted permissions start
 * empty in every test.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    /**
     * Camera permission must be granted before the activity is built so that its creation already
     * sees it. Without it, the activity shows a permission dialog instead, as
     * deniedCameraAsksThenNeverAskOffersTheSettings expects.
     */
    static MainActivity start(boolean camera) {
        if (camera) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static int color(View view) {
        // The cast holds only for views whose background is a plain ColorDrawable; any other
        // background throws ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void scannerScreenOpensWithItsViewsAndModeText() {
        MainActivity activity = start(false);
        assertEquals("Auto", ((TextView) activity.findViewById(R.id.mode_text)).getText().toString());
        // 470 / 320 = 1.47 is the low-ratio band; the 360 px image is scaled to the 320 px width.
        ImageView image = activity.findViewById(R.id.image_view);
        assertEquals(R.drawable.img999_low_ratio, shadowOf(image.getDrawable()).getCreatedFromResId());
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // 320 / 360 ≈ 0.889 is the horizontal scale that fits the image to the screen width; 0.001
        // absorbs float rounding.
        assertEquals(320f / 360f, values[Matrix.MSCALE_X], 0.001f);
        FrameLayout frame = activity.findViewById(R.id.one_ratio_frame_layout);
        assertEquals("H,100:78", ((ConstraintLayout.LayoutParams) frame.getLayoutParams()).dimensionRatio);
        // This is the resting border colour, the same one border0 returns to once a flicker ends
        // in beepVibrationAndFlickerFollowTheirSettings.
        assertEquals(0x80FFFFFF, color(activity.findViewById(R.id.border7)));
        // Without camera permission the torch control stays hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.flashlight_button).getVisibility());
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void veryLongDisplayGetsItsOwnImageAndFrame() {
        MainActivity activity = start(true);
        ImageView image = activity.findViewById(R.id.image_view);
        assertEquals(R.drawable.img999_very_long, shadowOf(image.getDrawable()).getCreatedFromResId());
        FrameLayout frame = activity.findViewById(R.id.one_ratio_frame_layout);
        assertEquals("H,100:139", ((ConstraintLayout.LayoutParams) frame.getLayoutParams()).dimensionRatio);
        // The camera is granted here, so unlike the first test the torch control is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flashlight_button).getVisibility());
    }

    @Test
    public void infoButtonOpensInfoWithTheVersion() {
        MainActivity activity = start(true);
        activity.findViewById(R.id.info_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The shadow only records the started intent, so the next screen is built from it by hand.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        assertEquals("Info", info.getSupportActionBar().getTitle().toString());
        // Only the ending is compared, so the label text in front of the version may change
        // freely.
        assertTrue(((TextView) info.findViewById(R.id.info_version)).getText().toString().endsWith("27.0"));
    }

    @Test
    public void deniedCameraAsksThenNeverAskOffersTheSettings() {
        MainActivity activity = start(false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button of the first-launch dialog should trigger the platform permission
        // request.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs any work the click posted before the recorded request is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // No rationale and still denied: the user chose "don't ask again".
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial without a rationale is stored under NEVER_ASK_CAMERA, and later launches read
        // it.
        assertTrue(Codes.settings().getBoolean(MainActivity.NEVER_ASK_CAMERA, false));

        // Clears the first activity's dialog so the next assertion sees only dialogs from the
        // second launch.
        ShadowDialog.reset();
        MainActivity next = start(false);
        // With the flag stored, the second launch skips the dialog and shows the settings button
        // instead.
        assertNull(ShadowDialog.getLatestDialog());
        View settingsButton = next.findViewById(R.id.never_ask_camera_button);
        assertEquals(View.VISIBLE, settingsButton.getVisibility());
        settingsButton.performClick();
        Intent intent = shadowOf(next).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The settings intent points at this app's own package entry.
        assertEquals("package:zenmevia.life.qrscanner", intent.getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A granted result, delivered after the user enables the camera in settings, should show
        // the torch and clear the stored flag.
        next.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, next.findViewById(R.id.flashlight_button).getVisibility());
        assertFalse(Codes.settings().getBoolean(MainActivity.NEVER_ASK_CAMERA, true));
    }

    @Test
    public void autoModeScanOpensTheResultScreenAndCopies() throws Exception {
        // Stored before start() so the activity copies to the clipboard on this scan.
        Codes.settings().edit().putBoolean("COPY_TO_CLIPBOARD", true).apply();
        MainActivity activity = start(true);
        // Codes.scan hands the text to the activity as a scan; the extras below show it arrives as
        // QR_CODE and is parsed as a URI.
        Codes.scan(activity, "https://example.com");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScannedResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://example.com", intent.getStringExtra("BARCODE_VALUE"));
        assertEquals("QR_CODE", intent.getStringExtra("BARCODE_FORMAT"));
        assertEquals("URI", intent.getStringExtra("PARSED_RESULT_TYPE"));
        assertEquals("https://example.com", intent.getStringExtra("DISPLAY_VALUE_STRING"));
        // The parsed type is also kept in ResultSingleton, besides being sent as an intent extra.
        assertEquals(ParsedResultType.URI, ResultSingleton.getInstance().getType());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void scanOnlySavesOneResultPer700msWithToastAndCopy() throws Exception {
        // AUTO_MODE false selects scan-only mode: results are saved and announced in place, and no
        // result screen opens.
        Codes.settings().edit().putBoolean("AUTO_MODE", false).putBoolean("COPY_TO_CLIPBOARD", true).apply();
        MainActivity activity = start(true);
        assertEquals("Scan only", ((TextView) activity.findViewById(R.id.mode_text)).getText().toString());
        Codes.scan(activity, "first");
        // Arrives inside the 700 ms window after "first", so it should be dropped.
        Codes.scan(activity, "too soon");
        // Sleeps just past the 700 ms window so that "second" is accepted.
        Thread.sleep(701);
        Codes.scan(activity, "second");

        assertNull(shadowOf(activity).getNextStartedActivity());
        // Saved results are found in history through checkDuplicate; the dropped one is not there.
        assertTrue(HistoryActivity.checkDuplicate("first", activity));
        assertFalse(HistoryActivity.checkDuplicate("too soon", activity));
        assertTrue(HistoryActivity.checkDuplicate("second", activity));
        // The toast shows the saved text followed by the copy note on a new line.
        assertEquals("second\nCopied to clipboard.", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("second", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void duplicateShowsTheNoticeAndGoesNoFurther() throws Exception {
        Codes.settings().edit().putBoolean("CHECK_DUPLICATE", true).apply();
        MainActivity activity = start(true);
        // Seeds history so the next scan of "seen" counts as a duplicate.
        HistoryActivity.addItemToDB(activity, new HistoryItem("seen", "seen", "QR_CODE", "1000"));
        Codes.scan(activity, "seen");
        TextView notice = activity.findViewById(R.id.duplicate_textview);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("This code is already in history.", notice.getText().toString());
        // The duplicate stops the scan before the result screen and before the beep.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
    }

    @Test
    public void beepVibrationAndFlickerFollowTheirSettings() throws Exception {
        // The vibrator comes from the application context so its shadow can be read after the
        // activity vibrates.
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        MainActivity activity = start(true);
        Codes.scan(activity, "on");
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        // With default settings, a scan plays one tone and vibrates for 300 ms.
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        // Immediately after the scan, border0 has its flicker colour.
        assertEquals(0xFF00E2E6, color(activity.findViewById(R.id.border0)));
        // Advances the main looper's clock 701 ms, past the flicker, so the resting colour is
        // back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(701));
        assertEquals(0x80FFFFFF, color(activity.findViewById(R.id.border0)));

        // Clears the tones and vibration recorded by the first half so the quiet half counts only
        // its own.
        ShadowToneGenerator.reset();
        ShadowVibrator.reset();
        // Written before the quiet activity starts, so that activity reads all three switches as
        // off.
        Codes.settings().edit().putBoolean("BEEP_SOUNDS", false).putBoolean("VIBRATION", false)
                .putBoolean("VIEWFINDER_FLICKERING", false).apply();
        MainActivity quiet = start(true);
        Codes.scan(quiet, "off");
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        assertEquals(0x80FFFFFF, color(quiet.findViewById(R.id.border0)));
    }

    @Test
    public void flashlightButtonTurnsTheTorchOnAndOff() {
        MainActivity activity = start(true);
        ImageView button = activity.findViewById(R.id.flashlight_button);
        // Each click toggles the torch, and the icon follows: on after the first click, back to
        // the plain icon after the second.
        button.performClick();
        assertEquals(R.drawable.flashlight_on, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertEquals(R.drawable.flashlight, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void laserSweepsOnFocusAndStopsWhenTurnedOffInTheModeScreen() {
        // Robolectric runs an animator to its end at the first frame, so its state is read before
        // the looper runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The controller is kept so the activity can be paused and resumed around the mode screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Window focus is what starts the laser sweep.
        activity.onWindowFocusChanged(true);
        // Reads the private field by its name, so renaming translationAnimator breaks this test.
        ObjectAnimator laser = ReflectionHelpers.getField(activity, "translationAnimator");
        View bar = activity.findViewById(R.id.scan_bar1);
        assertTrue(laser.isStarted());
        assertEquals(View.VISIBLE, bar.getVisibility());

        activity.findViewById(R.id.mode_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Pausing before the mode screen is built mirrors the scanner going to the background.
        controller.pause();
        ModeActivity mode = Robolectric.buildActivity(ModeActivity.class, intent).setup().get();
        mode.findViewById(R.id.laser_effect).performClick();
        // On resume the activity rereads LASER_EFFECT, stops the animator and hides the bar.
        controller.resume();
        assertFalse(laser.isStarted());
        assertEquals(View.INVISIBLE, bar.getVisibility());

        // A second tap turns the effect back on; the next pause and resume should restart the
        // sweep.
        mode.findViewById(R.id.laser_effect).performClick();
        controller.pause().resume();
        assertTrue(laser.isStarted());
        assertEquals(View.VISIBLE, bar.getVisibility());
    }
}
