/*
 * Lets the user pick an image, decodes a barcode from it with ZXing, and then either opens the
 * result screen or records the scan straight into history. onCreate sets up the screen and calls
 * codeRecognitionFromGallery, which starts the image picker at once when storage read permission
 * is held, or otherwise asks for it through a dialog; onRequestPermissionsResult moves on to
 * startPick after a grant. A picked image flows through onActivityResult into scanQRImage and then
 * scannedResultProcess, which reads the "APP_SETTING" preferences to choose between launching
 * ScannedResultActivity and calling saveToHistory. The NEVER_ASK_GALLERY flag in those preferences
 * links the permission flow across launches by deciding whether the settings button replaces the
 * dialog.
 */
package zenmevia.life.qrscanner;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

import static zenmevia.life.qrscanner.MainActivity.customToastLong;
import static zenmevia.life.qrscanner.MainActivity.customToastLongAndClip;

public class GalleryActivity extends AppCompatActivity {
    /**
     * Request code given to startActivityForResult; onActivityResult decodes an image only when
     * the returned code matches it.
     */
    private static final int PICK_IMAGE = 1000;
    /**
     * Key in the "APP_SETTING" preferences; true means an earlier request ended denied with no
     * rationale, so showExternalPermission shows the settings button instead of the dialog.
     */
    public static final String NEVER_ASK_GALLERY = "NEVER_ASK_GALLERY";
    /**
     * Shown when the permission can no longer be obtained through the dialog, and hidden again
     * after a grant.
     */
    private Button neverAskGalleryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        //ACTION BAR DETAIL
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            setTitle(getString(R.string.gallery_title));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // DisplayMetrics reports the current orientation, so a 1080x1920 phone in portrait has
        // height 1920 and gets fullscreen, while a 1440x2560 phone in portrait does not.
        fullScreenAtOldPhone();

        neverAskGalleryButton = findViewById(R.id.never_ask_gallery_button);
        neverAskGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() after startActivity removes this screen, so coming back from settings
                // returns to whatever activity was below it rather than resuming the gallery flow.
                customToastLong(getString(R.string.grant_storage_permission_message), GalleryActivity.this);
                // Open the app setting
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package:" scheme opens the details page of this one app instead of the full
                // app list.
                Uri uri = Uri.parse("package:" + GalleryActivity.this.getPackageName());
                intent.setData(uri);
                startActivity(intent);
                finish();
            }
        });

        // Runs after neverAskGalleryButton is assigned, because showExternalPermission may change
        // its visibility.
        codeRecognitionFromGallery();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the Up arrow does anything, but true is returned for every item, so all menu
        // selections are reported as handled.
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    private void fullScreenAtOldPhone() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int height = metrics.heightPixels;
            // Screens up to 1920 pixels high get fullscreen
            if (height <= 1920) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    private void showExternalPermission() {
        SharedPreferences sharedPreferences = getSharedPreferences("APP_SETTING", MODE_PRIVATE);

        // Defaults to false, so on a first visit the dialog is shown.
        boolean neverAsk = sharedPreferences.getBoolean(NEVER_ASK_GALLERY, false);

        if (neverAsk) {
            neverAskGalleryButton.setVisibility(View.VISIBLE);
        } else {
            // The dialog cannot be cancelled and has only a positive button, so the sole way
            // onward is the system permission request with code 1.
            AlertDialog.Builder builder = new AlertDialog.Builder(GalleryActivity.this);
            builder.setTitle(getString(R.string.allow_file_permission_message))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ActivityCompat.requestPermissions(GalleryActivity.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    1);
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    // The button exists only once the dialog is shown, hence the resize happens in
                    // the show listener; TextView.setTextSize(float) takes scaled pixels.
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(16);
                }
            });
            alert.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty arrays arrive when a request is interrupted; in that case nothing changes.
        if (permissions.length > 0 && grantResults.length > 0) {
            String permission = permissions[0];
            // A rationale means the user denied but the system will still prompt again, so the
            // settings button is offered alongside.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                neverAskGalleryButton.setVisibility(View.VISIBLE);
            } else {
                // Check if the storage permission is already granted.
                if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                    // External permission is granted. Start launching gallery.
                    neverAskGalleryButton.setVisibility(View.INVISIBLE);

                    // reset NEVER_ASK
                    getSharedPreferences("APP_SETTING", MODE_PRIVATE)
                            .edit()
                            .putBoolean(NEVER_ASK_GALLERY, false)
                            .apply();
                    startPick();
                } else {
                    // External permission has not been granted.
                    SharedPreferences.Editor editor = getSharedPreferences("APP_SETTING", MODE_PRIVATE)
                            .edit();
                    editor.putBoolean(NEVER_ASK_GALLERY, true).apply();
                    neverAskGalleryButton.setVisibility(View.VISIBLE);
                }
            }

            // grantResults[0] is the outcome for permissions[0]; for request code 1, a grant
            // clears the flag and hides the button again.
            if (requestCode == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SharedPreferences sharedPreferences = getSharedPreferences(
                        "APP_SETTING", MODE_PRIVATE);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(NEVER_ASK_GALLERY, false).apply();

                neverAskGalleryButton.setVisibility(View.INVISIBLE);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /************************************************************************************************************/
    /******************************* CODE RECOGNITION FROM GALLERY **********************************************/
    /************************************************************************************************************/
    private void codeRecognitionFromGallery() {
        // The result is either PERMISSION_GRANTED or PERMISSION_DENIED, so any non-denied result
        // goes straight to the picker.
        int rc = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (rc == PackageManager.PERMISSION_DENIED) {
            showExternalPermission();
        } else {
            startPick();
        }
    }

    private void startPick() {
        customToastLong(getString(R.string.select_image_from_gallery_message), GalleryActivity.this);
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code is reported as an unrecognized code and closes the screen; a
        // cancelled pick simply closes it.
        if (requestCode == PICK_IMAGE) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();

                try {
                    // Loads the whole image into memory; a failed load throws IOException and
                    // shows the not-recognized message.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    scanQRImage(bitmap);
                    finish();
                } catch (IOException e) {
                    e.printStackTrace();
                    customToastLong(getString(R.string.code_is_not_recognized), GalleryActivity.this);
                    finish();
                }
            } else {
                finish();
            }
        } else {
            customToastLong(getString(R.string.code_is_not_recognized), GalleryActivity.this);
            finish();
        }
    }

    public void scanQRImage(Bitmap bMap) {
        // One ARGB int per pixel: a 1000x800 image gives 800,000 ints, about 3.2 MB. Passing the
        // width as the stride packs the rows back to back.
        int[] intArray = new int[bMap.getWidth() * bMap.getHeight()];
        bMap.getPixels(intArray, 0, bMap.getWidth(), 0, 0, bMap.getWidth(), bMap.getHeight());

        // RGBLuminanceSource turns the ARGB pixels into grayscale, HybridBinarizer thresholds them
        // by local blocks into black and white, and MultiFormatReader tries each barcode format it
        // supports.
        LuminanceSource source = new RGBLuminanceSource(bMap.getWidth(), bMap.getHeight(), intArray);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        Reader reader = new MultiFormatReader();
        try {
            // decode throws when no code is found; the catch also covers anything thrown inside
            // scannedResultProcess, which then shows the same not-recognized message.
            Result result = reader.decode(bitmap);
            scannedResultProcess(result);
            finish();
        } catch (Exception e) {
            customToastLong(getString(R.string.code_is_not_recognized), GalleryActivity.this);
            finish();
        }
    }

    /**
     * Used when AUTO_MODE is off. With CHECK_DUPLICATE on, a raw text already in history is
     * neither saved nor signalled, only reported by a toast.
     */
    private void saveToHistory(String rawText, String displayValueString, String barCodeFormat) {
        SharedPreferences sharedPreferences = this.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE);

        boolean checkDuplicate = sharedPreferences.getBoolean("CHECK_DUPLICATE", false);
        boolean copyToClipboard = sharedPreferences.getBoolean("COPY_TO_CLIPBOARD", false);

        if (checkDuplicate && HistoryActivity.checkDuplicate(rawText, this)) {
            customToastLong(getString(R.string.duplicated_code), GalleryActivity.this);
        } else {
            if (copyToClipboard) {
                customToastLongAndClip(displayValueString, getString(R.string.copied_message), GalleryActivity.this);
            } else {
                customToastLong(displayValueString, GalleryActivity.this);
            }
            // The timestamp is stored as the decimal string of milliseconds since the epoch.
            HistoryItem historyItem = new HistoryItem(rawText, displayValueString, barCodeFormat, "" + System.currentTimeMillis());
            HistoryActivity.addItemToDB(GalleryActivity.this, historyItem);

            boolean beepSound = sharedPreferences.getBoolean("BEEP_SOUNDS", true);
            boolean vibration = sharedPreferences.getBoolean("VIBRATION", true);

            boolean galleryNotify = sharedPreferences.getBoolean("GALLERY_NOTIFY", true);
            // GALLERY_NOTIFY gates both the beep and the vibration; each of these settings
            // defaults to true.
            if (galleryNotify) {
                if (beepSound) {
                    ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
                    toneGen.startTone(ToneGenerator.TONE_PROP_BEEP);
                    MainActivity.releaseAfterBeep(toneGen);
                }

                if (vibration) {
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    // Vibrate for 300 milliseconds
                    if (v != null) {
                        v.vibrate(300);
                    }
                }
            }
        }
    }

    private void scannedResultProcess(Result result) {
        // Text and format are put twice under different keys ("TEXT"/"BARCODE_VALUE" and
        // "FORMAT"/"BARCODE_FORMAT"); "FROM_GALLERY" marks the source, and "PREVIEW_BITMAP"
        // carries 0 because there is no camera frame.
        Intent scannedResultIntent = new Intent(GalleryActivity.this, ScannedResultActivity.class);
        scannedResultIntent.putExtra("TEXT", result.getText());
        scannedResultIntent.putExtra("FORMAT", result.getBarcodeFormat().toString());

        ParsedResult parsedResult = ResultParser.parseResult(result);
        ParsedResultType type = parsedResult.getType();

        scannedResultIntent.putExtra("BARCODE_FORMAT", result.getBarcodeFormat().toString());
        scannedResultIntent.putExtra("BARCODE_VALUE", result.getText());

        scannedResultIntent.putExtra("PARSED_RESULT_TYPE", type.name());
        scannedResultIntent.putExtra("PREVIEW_BITMAP", 0);

        scannedResultIntent.putExtra("FROM_GALLERY", "from_gallery");

        String displayValue = MainActivity.getDisplayValueString(parsedResult, GalleryActivity.this);

        scannedResultIntent.putExtra("DISPLAY_VALUE_STRING", displayValue);

        // The ParsedResult object itself does not go into the intent; it is handed over through
        // ResultSingleton together with its type.
        ResultSingleton.getInstance().setParsedResult(parsedResult);
        ResultSingleton.getInstance().setParsedResultType(type);

        SharedPreferences sharedPreferences = this.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE);
        boolean checkDuplicate = sharedPreferences.getBoolean("CHECK_DUPLICATE", false);
        boolean copyToClipboard = sharedPreferences.getBoolean("COPY_TO_CLIPBOARD", false);

        // AUTO_MODE defaults to true: clipboard copy, then the duplicate check, then the result
        // screen. When it is off, the scan is saved directly and no result screen opens.
        boolean autoMode = sharedPreferences.getBoolean("AUTO_MODE", true);
        if (autoMode) {
            if (copyToClipboard) {
                // The copy happens before the duplicate check, so a duplicate code still lands on
                // the clipboard.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(getString(R.string.clipboard_label), displayValue);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    customToastLong(getString(R.string.copied_message), GalleryActivity.this);
                }
            }

            // A duplicate closes the screen without opening the result screen; on the other path
            // this activity is closed by the finish() in scanQRImage after this method returns.
            if (checkDuplicate && HistoryActivity.checkDuplicate(result.getText(), GalleryActivity.this)) {
                customToastLong(getString(R.string.duplicated_code), GalleryActivity.this);
                finish();
            } else {
                startActivity(scannedResultIntent);
            }
        } else {
            saveToHistory(result.getText(), displayValue, result.getBarcodeFormat().toString());
            finish();
        }

    }
}
