/*
 * Drives GalleryActivity the way a user reaches it: the scanner's gallery button starts it, and
 * its image picker is answered with a PNG written to the cache directory. The tests cover a code
 * that opens the result screen, a scan-only pick saved with notices, a duplicate that is copied
 * and then stopped, and an image with no code. They also cover the storage permission flow, from
 * the rationale dialog through never-ask to the system settings. Switches are written through
 * Codes.settings before the screen that reads them opens.
 */
package zenmevia.life.qrscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /** Opens the gallery from the scanner's button, as the user does. */
    private static GalleryActivity openGallery(boolean storage) {
        // Without this grant the gallery opens in its permission flow instead of starting the
        // picker.
        if (storage) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        MainActivity main = ScannerTest.start(true);
        main.findViewById(R.id.gallery_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
    }

    /** Answers the picker that the gallery started with a PNG of the image. */
    private static void pick(GalleryActivity gallery, Bitmap image) throws Exception {
        Intent picker = shadowOf(gallery).getNextStartedActivityForResult().intent;
        // The picker is also queued among plain started activities; popping it here leaves later
        // getNextStartedActivity calls with only what the pick itself starts.
        shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        File file = new File(gallery.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value, so the decoded modules match the
            // generated code exactly.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(gallery).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void pickedCodeOpensTheResultScreenInAutoMode() throws Exception {
        GalleryActivity gallery = openGallery(true);
        pick(gallery, Codes.image("gallery code", BarcodeFormat.QR_CODE));
        // No AUTO_MODE is written, so the default applies. The pick starts the result screen with
        // the value and the FROM_GALLERY marker, and the gallery finishes.
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ScannedResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("gallery code", intent.getStringExtra("BARCODE_VALUE"));
        assertEquals("from_gallery", intent.getStringExtra("FROM_GALLERY"));
        assertTrue(gallery.isFinishing());
        Robolectric.buildActivity(ScannedResultActivity.class, intent).setup();
        // One tone is counted across the whole path, checked once the result screen has been
        // built.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void scanOnlySavesWithToastAndGalleryNotifySetsTheNotices() throws Exception {
        Codes.settings().edit().putBoolean("AUTO_MODE", false).apply();
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        GalleryActivity gallery = openGallery(true);
        pick(gallery, Codes.image("saved", BarcodeFormat.QR_CODE));
        // In scan-only mode nothing starts: the pick is saved to history and its text is toasted.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertTrue(HistoryActivity.checkDuplicate("saved", gallery));
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        // 300 ms of vibration and one tone are the notices for a saved pick.
        assertEquals(300, shadowOf(vibrator).getMilliseconds());

        // With GALLERY_NOTIFY off, a second pick still toasts its text, but the tone count stays
        // at 1.
        Codes.settings().edit().putBoolean("GALLERY_NOTIFY", false).apply();
        pick(openGallery(true), Codes.image("quiet", BarcodeFormat.QR_CODE));
        assertEquals("quiet", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void duplicateCheckStopsAPickedCodeAfterItIsCopied() throws Exception {
        // With both switches on, the duplicate still reaches the clipboard, yet no screen starts
        // and the toast reports the repeat.
        Codes.settings().edit().putBoolean("CHECK_DUPLICATE", true).putBoolean("COPY_TO_CLIPBOARD", true).apply();
        GalleryActivity gallery = openGallery(true);
        // Seeding history with the same text makes the coming pick a duplicate.
        HistoryActivity.addItemToDB(gallery, new HistoryItem("again", "again", "QR_CODE", "1000"));
        pick(gallery, Codes.image("again", BarcodeFormat.QR_CODE));
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertEquals("This code is already in history.", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) gallery.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("again", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void imageWithoutCodeIsNotRecognized() throws Exception {
        GalleryActivity gallery = openGallery(true);
        // A blank 100 x 100 bitmap holds no code, so decoding fails, a toast says so and the
        // gallery finishes.
        pick(gallery, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        assertEquals("The code is not recognized.", ShadowToast.getTextOfLatestToast());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void deniedStorageAsksThenNeverAskOffersTheSettings() {
        GalleryActivity gallery = openGallery(false);
        // Storage is not granted, so the gallery opens with a dialog whose positive button asks
        // the system for READ_EXTERNAL_STORAGE.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(gallery).getLastRequestedPermission().requestedPermissions[0]);
        // A denied answer sets NEVER_ASK_GALLERY to true in the app settings.
        gallery.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(Codes.settings().getBoolean(GalleryActivity.NEVER_ASK_GALLERY, false));

        ShadowDialog.reset();
        // With that flag set, a new gallery shows no dialog. Instead, a visible button opens this
        // app's details page in the system settings and finishes the gallery.
        GalleryActivity next = openGallery(false);
        assertNull(ShadowDialog.getLatestDialog());
        View settingsButton = next.findViewById(R.id.never_ask_gallery_button);
        assertEquals(View.VISIBLE, settingsButton.getVisibility());
        settingsButton.performClick();
        Intent intent = shadowOf(next).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertTrue(next.isFinishing());

        // A grant reported afterwards on the same screen still starts the image picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        next.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(next).getNextStartedActivityForResult().intent.getAction());
    }
}
