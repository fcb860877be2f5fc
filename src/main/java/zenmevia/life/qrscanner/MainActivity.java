/*
 * Runs the main camera screen of a QR and barcode scanner. It sizes the background to the screen's
 * aspect ratio, asks for camera access, decodes continuously and animates a laser bar over the
 * viewfinder. Each decoded result goes through scannedResultProcess, which skips rapid repeats,
 * can reject duplicates, gives beep, vibration and border-flash feedback, then turns the ZXing
 * ParsedResult into a labelled display string with getDisplayValueString. In auto mode that string
 * and the raw result go to ScannedResultActivity; in scan-only mode they are toasted and stored
 * through HistoryActivity. Settings live in the "APP_SETTING" preferences and are reread on every
 * onResume.
 */
package zenmevia.life.qrscanner;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ISBNParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ProductParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.TextParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.VINParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

/**
 * Main Activity
 * MainActivity는 ScannedResultActivity와 HistoryActivity로 이동이 가능하다.
 * 기본 화면에 나타나는 Activity
 */

public class MainActivity extends AppCompatActivity {

    /**
     * The laser bar that translationAnimator moves down and back over the camera preview; it is
     * hidden whenever the laser effect is turned off.
     */
    private LinearLayout scanBar;

    /**
     * Built once in onWindowFocusChanged and null until then. onResume and scannedResultProcess
     * start or cancel it but never create it, so every use checks for null first.
     */
    private ObjectAnimator translationAnimator;
    /**
     * Camera preview and decoder; it is resumed in onResume and paused in onPause, and it delivers
     * decoded results to callback.
     */
    private CompoundBarcodeView barcodeView;
    private ImageButton flashlightButton;

    /**
     * Label under the flashlight button; its visibility always changes together with the button's,
     * following the camera permission state.
     */
    private TextView flashLightTextView;

    /**
     * Preference key in "APP_SETTING" that records a camera refusal with no further rationale.
     * When it is true, showCameraPermissions shows the settings button instead of the request
     * dialog.
     */
    public static final String NEVER_ASK_CAMERA = "NEVER_ASK_CAMERA";

    /**
     * Eight strips that frame the viewfinder. setBordersColor paints all of them the same colour,
     * and that repaint is how the scan flash is shown.
     */
    private LinearLayout border0;
    private LinearLayout border1;
    private LinearLayout border2;
    private LinearLayout border3;
    private LinearLayout border4;
    private LinearLayout border5;
    private LinearLayout border6;
    private LinearLayout border7;

    private int borderHeight;
    private int barcodeViewHeight;


    /**
     * Opens this app's system settings page. It is visible while the camera permission is denied,
     * and its visibility also gates whether the laser animation is built or restarted.
     */
    private Button neverAskCameraButton;

    /**
     * Time in ms of the previous scan callback. The start value of -1 makes the first difference
     * far larger than diff_duration, so the first scan is always handled.
     */
    private long oldTime = -1;

    private int scanBarHeight;

    /**
     * Zero means the laser animator has not been built yet. onWindowFocusChanged sets it to the
     * viewfinder height, so later focus gains do not rebuild the animator.
     */
    private long scanBarLimit = 0;


    /**
     * Camera grant state set by checkPermission. initScanner reads it once to decide whether the
     * flashlight controls start visible.
     */
    private boolean cameraPermission;

    /**
     * Mirrors the torch state reported by the torch listener. The flashlight button therefore
     * toggles from the last confirmed state, not from its own click count.
     */
    private boolean torchOn = false;

    /**
     * Holds the most recent toast made by the static helpers; each new call overwrites it.
     */
    private static Toast toast;

    // Setting
    private boolean autoMode;
    /**
     * Read from "LASER_EFFECT" (default true) in onCreate and again in each onResume. It decides
     * whether the animator is built, started or cancelled.
     */
    private boolean laserEffect;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters. displayRatioAction picks the background drawable before
        // fitImageRatioAtLayout reads its width. findViews binds neverAskCameraButton before
        // checkPermission can show or hide it. checkPermission sets cameraPermission before
        // initScanner reads it.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        displayRatioAction();

        fitImageRatioAtLayout();

        fullScreenAtOldPhone();


        findViews();
        SharedPreferences sharedPreferences = getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE);
        // Ads are requested only when "REMOVE_ADS" is unset. If the flag is set later, onResume
        // hides the ad views.
        isRemoveAds = sharedPreferences.getBoolean("REMOVE_ADS", false);
        if (!isRemoveAds) {
            showAdsView();
        }
        laserEffect = sharedPreferences.getBoolean("LASER_EFFECT", true);
        checkPermission();

        // Runs before initScanner, so it comes before any scan callback that reaches
        // HistoryActivity through checkDuplicate or addItemToDB.
        HistoryActivity.createDB(this);

        initScanner();

    }

    /**
     * 디스플레이의 가로 폭과 세로폭의 비율에 따라 Layout을 setting 한다.
     */
    private void displayRatioAction() {
        // The ratio is height over width in pixels; for example, 1080 x 2340 gives about 2.17 and
        // selects the long variant. Ratios from 1.5 to 1.8 inclusive match no branch and keep the
        // drawable and frame ratio from the layout, so a 1080 x 1920 screen at about 1.78 changes
        // nothing here.
        DisplayMetrics dm = getResources().getDisplayMetrics();

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        float ratio = (float) height / width;

        if (ratio < 1.35F) {
            ImageView backgroundImageView = findViewById(R.id.image_view);
            backgroundImageView.setImageResource(R.drawable.img999_very_low_ratio);

            FrameLayout frameLayout = findViewById(R.id.one_ratio_frame_layout);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) frameLayout.getLayoutParams();
            // In ConstraintLayout the "H," prefix makes the frame's height follow its width at
            // width:height 100:64, so a 1000 px wide frame becomes 640 px tall.
            params.dimensionRatio = "H,100:64";
            frameLayout.setLayoutParams(params);
        }
        // Boundaries: exactly 1.35 falls in this branch, exactly 1.5 and exactly 1.8 fall in no
        // branch, and exactly 2.2 falls in the long branch below.
        if (ratio >= 1.35F && ratio < 1.5F) {
            ImageView backgroundImageView = findViewById(R.id.image_view);
            backgroundImageView.setImageResource(R.drawable.img999_low_ratio);

            FrameLayout frameLayout = findViewById(R.id.one_ratio_frame_layout);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) frameLayout.getLayoutParams();
            // By the same rule, a 1000 px wide frame becomes 780 px tall here.
            params.dimensionRatio = "H,100:78";
            frameLayout.setLayoutParams(params);
        }
        if (ratio > 1.8F && ratio <= 2.2F) {
            ImageView backgroundImageView = findViewById(R.id.image_view);
            backgroundImageView.setImageResource(R.drawable.img999_long);

            FrameLayout frameLayout = findViewById(R.id.one_ratio_frame_layout);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) frameLayout.getLayoutParams();
            // A 1000 px wide frame becomes 1120 px tall here, taller than it is wide.
            params.dimensionRatio = "H,100:112";
            frameLayout.setLayoutParams(params);
        }

        if (ratio > 2.2F) {
            ImageView backgroundImageView = findViewById(R.id.image_view);
            backgroundImageView.setImageResource(R.drawable.img999_very_long);

            FrameLayout frameLayout = findViewById(R.id.one_ratio_frame_layout);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) frameLayout.getLayoutParams();
            // A 1000 px wide frame becomes 1390 px tall for the tallest screens.
            params.dimensionRatio = "H,100:139";
            frameLayout.setLayoutParams(params);
        }

    }


    /**
     * Permission check
     */
    private void checkPermission() {

        // Only a denied camera permission calls showCameraPermissions, which either asks again or
        // shows the settings button, depending on the stored NEVER_ASK_CAMERA flag.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {

            showCameraPermissions();
            cameraPermission = false;

        } else {
            cameraPermission = true;
        }

    }

    /**
     * 화면 폭에 맞게 배경 이미지를 확대/축소한다.
     */
    private void fitImageRatioAtLayout() {
        // Scales the current image matrix by screen width over the drawable's intrinsic width, in
        // both directions so the aspect is kept. For example, a 720 px wide image on a 1080 px
        // screen is scaled by 1.5. It reads whichever drawable displayRatioAction left in place,
        // so it must run after that method.
        ImageView img = findViewById(R.id.image_view);
        Matrix matrix = img.getImageMatrix();
        float imageWidth = img.getDrawable().getIntrinsicWidth();

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        float scaleRatio = screenWidth / imageWidth;
        matrix.postScale(scaleRatio, scaleRatio);
        img.setImageMatrix(matrix);

    }

    /**
     * Full Screen처리
     * 화면 높이가 1920 이하이면 Full Screen으로, 그보다 크면 바텀 Layout에 여백을 준다.
     */
    private void fullScreenAtOldPhone() {

        // A display height of at most 1920 px goes full screen and shows only the part of the
        // notification string before its first line break. Taller screens instead push the bottom
        // layout down by 15 dp.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();

            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);

            int screenHeight = displayMetrics.heightPixels;

            if (screenHeight <= 1920) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                TextView notificationTextView = findViewById(R.id.settings_textview);

                String notification = getString(R.string.notification);

                // split returns the whole string when it has no line break, so messages[0] is then
                // the full text.
                String[] messages = notification.split("\n");

                if (messages.length > 0) {
                    notificationTextView.setText(messages[0]);
                }

            } else {
                LinearLayout bottomLayout = findViewById(R.id.bottom_layout);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                // Converted at the current density; for example, 15 dp at density 3.0 becomes 45
                // px.
                params.topMargin = MainActivity.convertDipToPixels(15, this);
                bottomLayout.setLayoutParams(params);


            }


        }


    }


    /**
     * Binds the views and wires each navigation button to start its screen. All borders start in
     * the semi-transparent white that the scan flash later restores.
     */
    private void findViews() {
        border0 = findViewById(R.id.border0);
        border1 = findViewById(R.id.border1);
        border2 = findViewById(R.id.border2);
        border3 = findViewById(R.id.border3);
        border4 = findViewById(R.id.border4);
        border5 = findViewById(R.id.border5);
        border6 = findViewById(R.id.border6);
        border7 = findViewById(R.id.border7);

        setBordersColor("#80ffffff");

        scanBar = findViewById(R.id.scan_bar1);


        ImageButton galleryButton = findViewById(R.id.gallery_button);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, GalleryActivity.class);
                startActivity(intent);
            }
        });


        ImageButton historyButton = findViewById(R.id.history_button);
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, HistoryActivity.class);
                startActivity(intent);
            }
        });

        ImageButton modeButton = findViewById(R.id.mode_button);
        modeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ModeActivity.class);
                startActivity(intent);
            }
        });

        ImageButton settingsButton = findViewById(R.id.settings_button);

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MainActivity.this, NotificationsSettingsActivity.class);
                startActivity(intent);

            }
        });

        ImageButton infoButton = findViewById(R.id.info_button);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MainActivity.this, InfoActivity.class);
                startActivity(intent);

            }
        });


        // Opens this app's system settings page, where a permission refused for good can be
        // granted again. The long toast tells the user what to do there.
        neverAskCameraButton = findViewById(R.id.never_ask_camera_button);

        neverAskCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customToastLong(getString(R.string.grant_camera_permission_message), MainActivity.this);
                Intent i = new Intent();
                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package:" scheme with this package name targets this app's details page
                // rather than the general settings list.
                i.setData(Uri.parse("package:" + getPackageName()));
                startActivity(i);
            }
        });

    }

    /**
     * Each helper replaces the static toast reference with the newest toast. The two AndClip
     * variants put the first message on the clipboard and join their two messages on separate
     * lines.
     */
    public static void customToastLong(String message, Activity context) {
        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void customToastShort(String message, Activity context) {
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void customToastShortAndClip(String message, String message1, Activity context) {
        putOnClipboard(message, context);
        message = message + "\n" + message1;
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }


    public static void customToastLongAndClip(String message, String message1, Activity context) {
        putOnClipboard(message, context);
        message = message + "\n" + message1;
        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * If the clipboard service is null, the copy is skipped and nothing is thrown.
     */
    private static void putOnClipboard(String text, Activity context) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.clipboard_label), text));
        }
    }

    /**
     * Releases a beep's generator after diff_duration, well after the short tone has played.
     */
    static void releaseAfterBeep(final ToneGenerator tone) {
        // new Handler() binds to the calling thread's looper, so this must be called from a thread
        // that has one, such as the main thread where scan callbacks arrive.
        new android.os.Handler().postDelayed(new Runnable() {
            public void run() {
                tone.release();
            }
        }, diff_duration);
    }

    /**
     * Parses the colour string once for each border. The string must be in a form Color.parseColor
     * accepts, such as "#RRGGBB" or "#AARRGGBB", or parseColor throws IllegalArgumentException.
     */
    private void setBordersColor(String color) {

        border0.setBackgroundColor(Color.parseColor(color));
        border1.setBackgroundColor(Color.parseColor(color));
        border2.setBackgroundColor(Color.parseColor(color));
        border3.setBackgroundColor(Color.parseColor(color));
        border4.setBackgroundColor(Color.parseColor(color));
        border5.setBackgroundColor(Color.parseColor(color));
        border6.setBackgroundColor(Color.parseColor(color));
        border7.setBackgroundColor(Color.parseColor(color));

    }

    @Override
    protected void onResume() {


        // Changes made on other screens take effect here. Ads removal, laser effect, permission
        // controls, the mode label and the scan feedback flags are all reread before
        // super.onResume.
        checkRemoveAds();

        // Restarts the camera preview that onPause stopped. Decoding continues with the callback
        // registered in initScanner.
        barcodeView.resume();

        SharedPreferences sharedPreferences = getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE);

        laserEffect = sharedPreferences.getBoolean("LASER_EFFECT", true);

        if (laserEffect) {

            // translationAnimator is null until the first focus gain builds it. A laser toggle
            // made in settings takes effect here on return, but only once the animator exists.
            if (translationAnimator != null) {
                // The laser restarts only when it is not already running and the permission button
                // is hidden.
                if (!translationAnimator.isRunning() && neverAskCameraButton.getVisibility() == View.INVISIBLE) {
                    scanBar.setVisibility(View.VISIBLE);
                    translationAnimator.start();
                }
            }

        }
        // Turning the laser off hides the bar and cancels the animation; cancel leaves the bar at
        // its current translation.
        if (!laserEffect) {
            if (translationAnimator != null) {
                scanBar.setVisibility(View.INVISIBLE);
                translationAnimator.cancel();
            }
        }
        // FIRST_LAUNCH defaults to false. On the first resume the settings button is hidden even
        // if the permission is still denied, and the flag is then stored as true, so this happens
        // once.
        boolean firstLaunch = sharedPreferences.getBoolean("FIRST_LAUNCH", false);


        // Permission state is checked again on every resume, so a grant made in system settings
        // shows the flashlight controls on return.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {

            neverAskCameraButton.setVisibility(View.VISIBLE);
            flashlightButton.setVisibility(View.INVISIBLE);
            flashLightTextView.setVisibility(View.INVISIBLE);

        } else {
            neverAskCameraButton.setVisibility(View.INVISIBLE);
            flashlightButton.setVisibility(View.VISIBLE);
            flashLightTextView.setVisibility(View.VISIBLE);
        }

        if (!firstLaunch) {
            neverAskCameraButton.setVisibility(View.INVISIBLE);
            sharedPreferences.edit().putBoolean("FIRST_LAUNCH", true).apply();
        }

        //getting settings
        autoMode = sharedPreferences.getBoolean("AUTO_MODE", true);
        // AUTO_MODE defaults to true. The label shows which mode scannedResultProcess will use for
        // the next scan.
        TextView textView = findViewById(R.id.mode_text);
        if (autoMode) {

            textView.setText(getString(R.string.mode_auto));

        } else {
            textView.setText(getString(R.string.mode_scan_only));
        }

        sharedPreferences.getBoolean("CHECK_DUPLICATE", false);

        // These feedback flags are read only here, so a change made in settings applies from the
        // next resume.
        beepSounds = sharedPreferences.getBoolean("BEEP_SOUNDS", true);
        viewfinderFlicker = sharedPreferences.getBoolean("VIEWFINDER_FLICKERING", true);
        vibration = sharedPreferences.getBoolean("VIBRATION", true);
        copyToClipboard = sharedPreferences.getBoolean("COPY_TO_CLIPBOARD", false);
        isRemoveAds = sharedPreferences.getBoolean("REMOVE_ADS", false);
        if (isRemoveAds) {
            hideAdsView();
        }


        // super.onResume is called last, after all the settings above are in place.
        super.onResume();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Sizes are read here rather than in onCreate, because views have no measured height until
        // layout has run.
        if (hasFocus) {
            barcodeViewHeight = barcodeView.getHeight();
            borderHeight = border0.getHeight();
            scanBarHeight = scanBar.getHeight();

            // Builds the animator only once (scanBarLimit is still 0), only with the laser
            // enabled, and only while the permission button is hidden.
            if (laserEffect && scanBarLimit == 0) {
                if (neverAskCameraButton.getVisibility() == View.INVISIBLE) {
                    scanBarLimit = barcodeViewHeight;
                    PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("translationX", 0f);
                    // With a single value, the animator starts from the bar's current translation.
                    // The end is the viewfinder height minus a fifth of the bar height, using
                    // integer division: for example, 1000 - 50 / 5 = 990 px. With REVERSE and
                    // INFINITE repeats, the bar sweeps down for 3000 ms, back up for 3000 ms, and
                    // so on.
                    PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("translationY", scanBarLimit - scanBarHeight / 5); // lower limit
                    translationAnimator = ObjectAnimator.ofPropertyValuesHolder(scanBar, pvhX, pvhY);
                    translationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                    translationAnimator.setInterpolator(new LinearInterpolator());
                    translationAnimator.setDuration(3000);
                    translationAnimator.setRepeatMode(ObjectAnimator.REVERSE);

                    scanBar.setVisibility(View.VISIBLE);
                    translationAnimator.start();
                }
            }
        }
    }


    @Override
    protected void onPause() {
        // Stops the camera while the screen is hidden; onResume resumes it.
        barcodeView.pause();

        super.onPause();
    }

    /**
     * Refreshed from "REMOVE_ADS" in onCreate, checkRemoveAds and onResume.
     */
    private boolean isRemoveAds;


    /**
     * Reads the flag fresh and hides the ads when it is set. Nothing here shows ads again once
     * they are hidden.
     */
    private void checkRemoveAds() {

        SharedPreferences sharedPreferences = getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE);
        isRemoveAds = sharedPreferences.getBoolean("REMOVE_ADS", false);
        if (isRemoveAds) {

            hideAdsView();

        }
    }

    /**
     * The ad view is made visible only in onAdLoaded, so until an ad arrives it keeps the
     * visibility set in the layout. A missing ad view skips both the load and the listener.
     */
    private void showAdsView() {
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        if (adView != null) {
            adView.loadAd(adRequest);
        }

        if (adView != null) {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                    super.onAdLoaded();
                    // Code to be executed when an ad finishes loading.
                    adView.setVisibility(View.VISIBLE);
                }
            });
        }
    }


    /**
     * Hides and destroys the ad view, then collapses the surrounding ad_layout to zero height and
     * GONE, so its space goes to the rest of the layout.
     */
    private void hideAdsView() {

        AdView adView = findViewById(R.id.adView);
        if (adView != null) {
            adView.setVisibility(View.GONE);
            adView.destroy();
        }
        LinearLayout linearLayout = findViewById(R.id.ad_layout);
        ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
        params.height = 0;
        linearLayout.setLayoutParams(params);
        linearLayout.setVisibility(View.GONE);


    }

    /**
     * Starts continuous decoding into callback, blanks the status text and hides the library's
     * viewfinder, so only this screen's borders and laser bar are drawn over the preview.
     */
    private void initScanner() {

        barcodeView = findViewById(R.id.barcode_scanner);
        barcodeView.decodeContinuous(callback);
        barcodeView.setStatusText("");
        barcodeView.getViewFinder().setVisibility(View.INVISIBLE);

        flashlightButton = findViewById(R.id.flashlight_button);
        flashlightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The icon and torchOn change in the torch listener below, not here.
                if (torchOn) {
                    barcodeView.setTorchOff();
                } else {
                    barcodeView.setTorchOn();
                }

            }
        });
        flashLightTextView = findViewById(R.id.flashlight_textview);

        // Sets the starting visibility only. onResume and onRequestPermissionsResult update it
        // later as the permission changes.
        if (cameraPermission) {

            flashlightButton.setVisibility(View.VISIBLE);
            flashLightTextView.setVisibility(View.VISIBLE);
        } else {
            flashlightButton.setVisibility(View.INVISIBLE);
            flashLightTextView.setVisibility(View.INVISIBLE);
        }

        // These callbacks are the only place torchOn and the button icon change.
        barcodeView.setTorchListener(new DecoratedBarcodeView.TorchListener() {
            @Override
            public void onTorchOn() {
                torchOn = true;
                flashlightButton.setImageResource(R.drawable.flashlight_on);
            }

            @Override
            public void onTorchOff() {
                torchOn = false;
                flashlightButton.setImageResource(R.drawable.flashlight);
            }
        });
    }

    // 연속된 두 스캔 결과를 처리하기 위한 최소 간격(ms)
    private static int diff_duration = 700;


    /**
     * Every decoded result goes to scannedResultProcess; candidate result points are ignored.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {

            scannedResultProcess(result);
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    private boolean beepSounds; // 이 변수는 beep sound를 재생하는 설정 값이다.
    private boolean viewfinderFlicker;
    private boolean vibration;


    /**
     * Multiplies by the display density and adds 0.5 before truncating, so positive values round
     * to the nearest pixel. For example, 15 dp at density 2.625 gives 39.375, plus 0.5 is 39.875,
     * truncated to 39.
     */
    public static int convertDipToPixels(float dips, Activity context) {
        return (int) (dips * context.getResources().getDisplayMetrics().density + 0.5f);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only the first permission is checked. It is the camera in the single request this class
        // makes, with code 1.
        if (permissions.length > 0
                && grantResults.length > 0) {

            String permission = permissions[0];
            // A pending rationale means the user declined but may be asked again, so the settings
            // button is offered and the flashlight controls are hidden.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                neverAskCameraButton.setVisibility(View.VISIBLE);
                flashlightButton.setVisibility(View.INVISIBLE);
                flashLightTextView.setVisibility(View.INVISIBLE);
            } else if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                SharedPreferences sharedPreferences = getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE);
                sharedPreferences.edit().putBoolean(NEVER_ASK_CAMERA, false).apply();
                neverAskCameraButton.setVisibility(View.INVISIBLE);
                flashlightButton.setVisibility(View.VISIBLE);
                flashLightTextView.setVisibility(View.VISIBLE);
            } else {
                neverAskCamera = true;
                SharedPreferences sharedPreferences = getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE);
                sharedPreferences.edit().putBoolean(NEVER_ASK_CAMERA, true).apply();
                neverAskCameraButton.setVisibility(View.VISIBLE);
                flashlightButton.setVisibility(View.INVISIBLE);
                flashLightTextView.setVisibility(View.INVISIBLE);
            }

            // Request code 1 comes from showCameraPermissions. A grant here sets the same state as
            // the granted branch above.
            switch (requestCode) {
                case 1: {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        SharedPreferences sharedPreferences = getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE);
                        sharedPreferences.edit().putBoolean(NEVER_ASK_CAMERA, false).apply();
                        neverAskCameraButton.setVisibility(View.INVISIBLE);
                        flashlightButton.setVisibility(View.VISIBLE);
                        flashLightTextView.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }


    @SuppressLint("HandlerLeak")
    private void scannedResultProcess(BarcodeResult result) {

        // oldTime is updated on every callback, even on ignored ones, so a code held in view keeps
        // being skipped. Callbacks at 300, 600 and 900 ms after a handled one each see a 300 ms
        // gap and are dropped. Only a pause longer than 700 ms lets the next result through.
        long time = System.currentTimeMillis();
        long diff = time - oldTime;
        oldTime = time;

        if (diff > diff_duration) {   // 즉, 연달아서 QR 코드가 나올 시 diff_duration은 더 이상의 QR 코드를 listen하지 않게 된다.

            // CHECK_DUPLICATE is read from preferences on each scan rather than kept in a field. A
            // duplicate shows a notice and returns before any feedback, clipboard, history or
            // navigation step.
            if (getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).getBoolean("CHECK_DUPLICATE", false)) {
                boolean isDuplicated = checkDuplicate(result.getText());
                if (isDuplicated) {
                    final TextView textView = findViewById(R.id.duplicate_textview);
                    textView.bringToFront();
                    textView.setVisibility(View.VISIBLE);
                    textView.setTextColor(Color.parseColor("#ffffff"));
                    textView.setText(getString(R.string.duplicated_code));
                    // After diff_duration the notice is made transparent and set to GONE, which
                    // removes it from layout.
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    textView.setTextColor(Color.parseColor("#00000000"));
                                    textView.setVisibility(View.INVISIBLE);
                                    textView.setVisibility(View.GONE);
                                }
                            },
                            diff_duration);
                    return;
                }

            }

            // Only auto mode leaves for ScannedResultActivity, so only auto mode stops the laser;
            // onResume starts it again on return.
            if (laserEffect && autoMode) {
                if (translationAnimator != null) {
                    translationAnimator.cancel();
                }
            }

            if (beepSounds) {
                // Creates a new generator for each beep; releaseAfterBeep frees it after
                // diff_duration.
                ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
                tone.startTone(ToneGenerator.TONE_PROP_BEEP);
                releaseAfterBeep(tone);
            }

            if (vibration) {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

                if (v != null) {
                    v.vibrate(300);
                }
            }

            if (viewfinderFlicker) {
                // The borders flash the highlight colour and return to semi-transparent white
                // after diff_duration, the same gap the repeat filter uses.
                setBordersColor("#00e2e6");

                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                setBordersColor("#80ffffff");
                            }
                        },
                        diff_duration);
            }

            // parseResult sorts the raw result into a type such as URI, WIFI or TEXT.
            // getDisplayValueString turns it into the labelled text used for the clipboard, toast,
            // history and result screen.
            ParsedResult parsedResult = ResultParser.parseResult(result.getResult());
            String clipboardData = getDisplayValueString(parsedResult, this);

            if (copyToClipboard) {

                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(getString(R.string.clipboard_label), clipboardData);

                if (clipboardManager != null) {
                    // Written here only in auto mode. In scan-only mode saveToHistory copies it with
                    // its toast.
                    if (autoMode) {
                        clipboardManager.setPrimaryClip(clip);
                        customToastLong(getString(R.string.copied_message), this);
                    }
                }
            }


            // The ParsedResult and its type travel through ResultSingleton, while the intent
            // carries strings. The raw text and the format are each put under two keys.
            if (autoMode) {
                Intent intent = new Intent(this, ScannedResultActivity.class);
                intent.putExtra("TEXT", result.getText());
                intent.putExtra("FORMAT", result.getBarcodeFormat().toString());

                ParsedResultType type = parsedResult.getType();
                ResultSingleton.getInstance().setParsedResult(parsedResult);
                ResultSingleton.getInstance().setParsedResultType(type);


                intent.putExtra("BARCODE_FORMAT", result.getBarcodeFormat().toString());
                intent.putExtra("BARCODE_VALUE", result.getText());
                intent.putExtra("PARSED_RESULT_TYPE", type.name());
                intent.putExtra("DISPLAY_VALUE_STRING", clipboardData);

                startActivity(intent);
            } else {
                // Scan-only mode stays on this screen: it toasts the display string and saves it
                // with the raw text and the format.
                saveToHistory(result.getText(), clipboardData, result.getBarcodeFormat().toString());
            }


        }
    }

    /**
     * Checks the raw decoded text, not the display string, against the history.
     */
    private boolean checkDuplicate(String text) {
        return HistoryActivity.checkDuplicate(text, this);
    }

    /**
     * Read from "COPY_TO_CLIPBOARD" (default false) in onResume.
     */
    private boolean copyToClipboard;


    /**
     * Dispatches on the parsed type to one formatter per type. Each formatter builds "label :
     * value" lines from non-empty fields, using label strings from the given context's resources.
     */
    public static String getDisplayValueString(ParsedResult parsedResult, Context context) {

        String displayValue;

        ParsedResultType type = parsedResult.getType();

        switch (type) {
            case ADDRESSBOOK:
                displayValue = onAddressBook((AddressBookParsedResult) parsedResult, context);
                break;
            case EMAIL_ADDRESS:
                displayValue = onEmail((EmailAddressParsedResult) parsedResult, context);
                break;
            case PRODUCT:
                displayValue = onProduct((ProductParsedResult) parsedResult, context);
                break;
            case URI:
                displayValue = onUri((URIParsedResult) parsedResult, context);
                break;
            case TEXT:
                displayValue = onText((TextParsedResult) parsedResult, context);
                break;
            case GEO:
                displayValue = onGeo((GeoParsedResult) parsedResult, context);
                break;
            case TEL:
                displayValue = onTel((TelParsedResult) parsedResult, context);
                break;
            case SMS:
                displayValue = onSms((SMSParsedResult) parsedResult, context);
                break;
            case CALENDAR:
                displayValue = onCalendar((CalendarParsedResult) parsedResult, context);
                break;
            case WIFI:
                displayValue = onWifi((WifiParsedResult) parsedResult, context);
                break;
            case ISBN:
                displayValue = onIsbn((ISBNParsedResult) parsedResult, context);
                break;
            case VIN:
                displayValue = onVin((VINParsedResult) parsedResult, context);
                break;
            default:
                // Types without their own formatter go to onDefault, which casts to
                // TextParsedResult and returns its text.
                displayValue = onDefault((TextParsedResult) parsedResult, context);
        }

        // Removes one trailing newline, so "Name : A\n" becomes "Name : A". A one-character string
        // such as "\n" is kept as it is, and a null from a formatter is returned unchanged.
        if (displayValue != null && displayValue.length() >= 2) {
            if (displayValue.charAt(displayValue.length() - 1) == '\n') {
                displayValue = displayValue.substring(0, displayValue.length() - 1);
            }
        }
        return displayValue;
    }


    /**
     * Adds one line per non-empty value in a fixed order: names, pronunciation, nicknames,
     * organization, title, phones, addresses, messenger, emails, URLs, birthday, geo and note.
     * Null arrays, null entries and empty strings are skipped, so a contact with no values yields
     * an empty string.
     */
    private static String onAddressBook(AddressBookParsedResult addressBookParsedResult, Context context) {


        String[] names = addressBookParsedResult.getNames();
        String[] nicknames = addressBookParsedResult.getNicknames();
        String org = addressBookParsedResult.getOrg(); // organization.

        String[] phoneNumbers = addressBookParsedResult.getPhoneNumbers();

        String[] addresses = addressBookParsedResult.getAddresses();
        String instantMessenger = addressBookParsedResult.getInstantMessenger();

        String[] emails = addressBookParsedResult.getEmails();
        String title = addressBookParsedResult.getTitle();
        String[] urls = addressBookParsedResult.getURLs();

        String birthday = addressBookParsedResult.getBirthday();

        // longitude, latitude
        String[] geo = addressBookParsedResult.getGeo();

        String note = addressBookParsedResult.getNote();
        String pronunciation = addressBookParsedResult.getPronunciation();


        String displayValue = "";

        if (names != null) {
            for (String name : names) {
                if (name != null && name.length() > 0) {
                    displayValue += context.getString(R.string.name) + " : " + name + "\n";
                }
            }
        }
        if (pronunciation != null && pronunciation.length() > 0) {
            displayValue += context.getString(R.string.pronunciation) + " : " + pronunciation + "\n";

        }
        if (nicknames != null) {
            for (String nickname : nicknames) {
                if (nickname != null && nickname.length() > 0) {
                    displayValue += context.getString(R.string.nickname) + " : " + nickname + "\n";
                }
            }
        }
        if (org != null && org.length() > 0) {

            displayValue += context.getString(R.string.organization) + " : " + org + "\n";
        }
        if (title != null && title.length() > 0) {
            displayValue += context.getString(R.string.title) + " : " + title + "\n";
        }
        if (phoneNumbers != null) {
            for (String phoneNumber : phoneNumbers) {
                if (phoneNumber != null && phoneNumber.length() > 0) {
                    displayValue += context.getString(R.string.phone_number) + "  : " + phoneNumber + "\n";
                }
            }
        }
        if (addresses != null) {
            boolean isAddressExist = false;

            for (String address : addresses) {
                if (address != null && address.length() > 0) {
                    // Line breaks inside an address become spaces, and all addresses are added to
                    // the same line. That line gets one newline only if at least one address was
                    // added.
                    address = address.replace("\n", " ").replace("\r", " ").trim();
                    displayValue += context.getString(R.string.address) + " : " + address;
                    isAddressExist = true;
                }
            }
            if (isAddressExist) {
                displayValue += "\n";
            }
        }

        if (instantMessenger != null && instantMessenger.length() > 0) {
            displayValue += context.getString(R.string.instant_messenger) + " : " + instantMessenger + "\n";
        }
        if (emails != null) {
            for (String email : emails) {
                if (email != null && email.length() > 0) {
                    displayValue += context.getString(R.string.email) + " : " + email + "\n";
                }
            }
        }
        if (urls != null) {
            for (String url : urls) {
                if (url != null && url.length() > 0) {
                    displayValue += context.getString(R.string.url) + " : " + url + "\n";
                }
            }
        }

        if (birthday != null && birthday.length() > 0) {
            displayValue += context.getString(R.string.birthday) + " : " + birthday + "\n";
        }
        if (geo != null) {
            for (String s : geo) {
                if (s != null && s.length() > 0) {
                    displayValue += context.getString(R.string.geolocation) + " : " + s + "\n";
                }
            }
        }
        if (note != null && note.length() > 0) {
            displayValue += context.getString(R.string.note) + " : " + note + "\n";
        }

        return displayValue;
    }

    /**
     * BCC, CC and To each become a single comma-separated line; for example, BCC ["a", "b"] gives
     * "<bcc label> : a, b". The first group assigns rather than appends because nothing comes
     * before it. Subject follows, and the body comes last with no trailing newline.
     */
    private static String onEmail(EmailAddressParsedResult emailParsedResult, Context context) {

        String displayValue = "";

        String[] bcc = emailParsedResult.getBCCs();
        String body = emailParsedResult.getBody();
        String[] cc = emailParsedResult.getCCs();
        String subject = emailParsedResult.getSubject();
        String[] tos = emailParsedResult.getTos();

        boolean valueExist = false;


        if (bcc != null && bcc.length > 0) {
            displayValue = context.getString(R.string.bcc) + " : ";
            for (int i = 0; i < bcc.length; i++) {

                if (bcc[i] != null && bcc[i].length() > 0) {
                    if (i < bcc.length - 1) {   //not the last
                        displayValue += bcc[i] + ", ";
                    } else {
                        displayValue += bcc[i];
                    }
                    valueExist = true;
                }

            }
        }
        // valueExist is reset after each group, so the next group's newline depends only on its
        // own values.
        if (valueExist) {
            displayValue += "\n";
            valueExist = false;
        }

        if (cc != null && cc.length > 0) {
            displayValue += context.getString(R.string.cc) + " : ";
            for (int i = 0; i < cc.length; i++) {

                if (cc[i] != null && cc[i].length() > 0) {
                    if (i < cc.length - 1) {   //not the last
                        displayValue += cc[i] + ", ";
                    } else {
                        displayValue += cc[i];
                    }
                    valueExist = true;
                }

            }

        }

        if (valueExist) {
            displayValue += "\n";
            valueExist = false;
        }

        if (tos != null && tos.length > 0) {
            displayValue += context.getString(R.string.to) + " : ";
            for (int i = 0; i < tos.length; i++) {

                if (tos[i] != null) {
                    if (tos.length > 0) {
                        if (i < tos.length - 1) {   //not the last
                            displayValue += tos[i] + ", ";
                        } else {
                            displayValue += tos[i];
                        }
                    }

                }
                valueExist = true;
            }
        }


        if (valueExist) {
            displayValue += "\n";
        }

        if (subject != null && subject.length() > 0) {
            displayValue += context.getString(R.string.subject) + " : " + subject + "\n";
        }

        if (body != null && body.length() > 0) {
            displayValue += context.getString(R.string.body) + " : " + body;
        }

        return displayValue;
    }

    /**
     * Shows the product ID exactly as scanned, not the normalized one.
     */
    private static String onProduct(ProductParsedResult productParsedResult, Context context) {

        String displayValue = "";

        String productId = productParsedResult.getProductID();

        if (productId != null && productId.length() > 0) {
            displayValue += productId;
        }

        return displayValue;
    }

    /**
     * A title, when present, goes on its own bracketed line, such as "(Title)", above the URI. The
     * URI has no trailing newline.
     */
    private static String onUri(URIParsedResult uriParsedResult, Context context) {

        String displayValue = "";
        String title = uriParsedResult.getTitle();
        String uri = uriParsedResult.getURI();

        if (title != null && title.length() > 0) {
            displayValue += "(" + title + ")\n";
        }
        if (uri != null && uri.length() > 0) {
            displayValue += uri;
        }
        return displayValue;
    }

    /**
     * A language tag, when present, is shown first on its own bracketed line; the text follows
     * with no trailing newline.
     */
    private static String onText(TextParsedResult textParsedResult, Context context) {

        String displayValue = "";

        String language = textParsedResult.getLanguage();
        String text = textParsedResult.getText();

        if (language != null && language.length() > 0) {
            displayValue += "(" + context.getString(R.string.language) + " : " + language + ")\n";
        }

        if (text != null && text.length() > 0) {
            displayValue += text;
        }

        return displayValue;
    }

    /**
     * NaN marks a missing coordinate and skips that line. Both lines end in a newline, and
     * getDisplayValueString strips the last one.
     */
    private static String onGeo(GeoParsedResult geoParsedResult, Context context) {
        String displayValue = "";

        double latitude = geoParsedResult.getLatitude();
        double longitude = geoParsedResult.getLongitude();

        if (!Double.isNaN(latitude)) {
            displayValue += context.getString(R.string.latitude) + " : " + latitude + "\n";
        }

        if (!Double.isNaN(longitude)) {
            displayValue += context.getString(R.string.longitude) + " : " + longitude + "\n";
        }
        return displayValue;
    }

    /**
     * A title, when present, goes on its own bracketed line above the labelled number.
     */
    private static String onTel(TelParsedResult telParsedResult, Context context) {

        String displayValue = "";

        String number = telParsedResult.getNumber();
        String title = telParsedResult.getTitle();

        if (title != null && title.length() > 0) {
            displayValue += "(" + title + ")\n";
        }

        if (number != null && number.length() > 0) {

            displayValue += context.getString(R.string.phone_number) + " : " + number;
        }

        return displayValue;
    }

    /**
     * Adds one line per number and per via, then the subject and the body. Every line ends in a
     * newline, and getDisplayValueString removes the final one.
     */
    private static String onSms(SMSParsedResult smsParsedResult, Context context) {

        String displayValue = "";
        String body = smsParsedResult.getBody();
        String[] numbers = smsParsedResult.getNumbers();
        String subject = smsParsedResult.getSubject();
        String[] vias = smsParsedResult.getVias();

        if (numbers != null) {
            for (String number : numbers) {
                if (number != null && number.length() > 0) {
                    displayValue += context.getString(R.string.phone_number) + " : " + number + "\n";
                }
            }
        }

        if (vias != null && vias.length > 0) {
            for (String via : vias) {
                if (via != null && via.length() > 0) {
                    displayValue += context.getString(R.string.via) + " : " + via + "\n";
                }
            }
        }

        if (subject != null && subject.length() > 0) {
            displayValue += context.getString(R.string.subject) + " : " + subject + "\n";
        }

        if (body != null && body.length() > 0) {
            displayValue += context.getString(R.string.body) + " : " + body + "\n";
        }

        return displayValue;
    }

    /**
     * Timestamps of 0 or less are left out; others are formatted by HistoryAdapter.getDate with
     * the date_time_format string. Attendees come last on one comma-separated line; for example,
     * ["x", "y"] gives "<attendees label> : x, y".
     */
    private static String onCalendar(CalendarParsedResult calendarParsedResult, Context context) {
        String displayValue = "";
        String[] attendees = calendarParsedResult.getAttendees();
        String description = calendarParsedResult.getDescription();
        long start = calendarParsedResult.getStartTimestamp();
        long end = calendarParsedResult.getEndTimestamp();
        double latitude = calendarParsedResult.getLatitude();
        double longitude = calendarParsedResult.getLongitude();
        String location = calendarParsedResult.getLocation();
        String organizer = calendarParsedResult.getOrganizer();
        String summary = calendarParsedResult.getSummary();

        if (description != null && description.length() > 0) {
            displayValue += context.getString(R.string.description) + " : " + description + "\n";
        }

        if (start > 0) {
            displayValue += context.getString(R.string.start) + " : " + HistoryAdapter.getDate(start, context.getString(R.string.date_time_format), context) + "\n";
        }

        if (end > 0) {
            displayValue += context.getString(R.string.end) + " : " + HistoryAdapter.getDate(end, context.getString(R.string.date_time_format), context) + "\n";
        }

        if (!Double.isNaN(latitude)) {
            displayValue += context.getString(R.string.latitude) + " : " + latitude + "\n";
        }

        if (!Double.isNaN(longitude)) {
            displayValue += context.getString(R.string.longitude) + " : " + longitude + "\n";
        }

        if (location != null && location.length() > 0) {
            displayValue += context.getString(R.string.location) + " : " + location + "\n";
        }

        if (organizer != null && organizer.length() > 0) {
            displayValue += context.getString(R.string.organizer) + " : " + organizer + "\n";
        }

        if (summary != null && summary.length() > 0) {
            displayValue += context.getString(R.string.summary) + " : " + summary + "\n";
        }

        if (attendees != null && attendees.length > 0) {
            displayValue += context.getString(R.string.attendees) + " : ";

            for (int i = 0; i < attendees.length; i++) {

                if (i < attendees.length - 1) {   //not the last
                    displayValue += attendees[i] + ", ";
                } else {
                    displayValue += attendees[i];
                }
            }
        }
        return displayValue;
    }

    /**
     * Only SSID and password are shown.
     */
    private static String onWifi(WifiParsedResult wifiParsedResult, Context context) {
        String displayValue = "";

        String password = wifiParsedResult.getPassword();
        String ssid = wifiParsedResult.getSsid();

        if (ssid != null && ssid.length() > 0) {
            displayValue += context.getString(R.string.ssid) + " : " + ssid + "\n";
        }

        if (password != null && password.length() > 0) {
            displayValue += context.getString(R.string.password) + " : " + password;
        }

        return displayValue;
    }

    /**
     * Returns the ISBN text with no label.
     */
    private static String onIsbn(ISBNParsedResult isbnParsedResult, Context context) {
        return isbnParsedResult.getISBN();
    }

    /**
     * A model year of 0 or less and a plant code equal to char 0 count as missing and are skipped.
     * The full VIN comes last with no trailing newline.
     */
    private static String onVin(VINParsedResult vinParsedResult, Context context) {
        String displayValue = "";
        String countryCode = vinParsedResult.getCountryCode();
        int modelYear = vinParsedResult.getModelYear();
        char plantCode = vinParsedResult.getPlantCode();
        String sequentialNumber = vinParsedResult.getSequentialNumber();
        String vehicleAttributes = vinParsedResult.getVehicleAttributes();
        String vehicleDescriptorSection = vinParsedResult.getVehicleDescriptorSection();
        String vehicleIdentifierSection = vinParsedResult.getVehicleIdentifierSection();
        String worldManufacturerId = vinParsedResult.getWorldManufacturerID();
        String vin = vinParsedResult.getVIN();

        if (countryCode != null && countryCode.length() > 0) {
            displayValue += context.getString(R.string.country_code) + " : " + countryCode + "\n";
        }
        if (modelYear > 0) {
            displayValue += context.getString(R.string.model_year) + " : " + modelYear + "\n";
        }

        if (plantCode != 0) {
            displayValue += context.getString(R.string.plant_code) + " :" + plantCode + "\n";
        }

        if (sequentialNumber != null && sequentialNumber.length() > 0) {
            displayValue += context.getString(R.string.sequential_number) + " : " + sequentialNumber + "\n";
        }

        if (vehicleAttributes != null && vehicleAttributes.length() > 0) {
            displayValue += context.getString(R.string.vehicle_attributes) + " : " + vehicleAttributes + "\n";
        }

        if (vehicleDescriptorSection != null && vehicleDescriptorSection.length() > 0) {
            displayValue += context.getString(R.string.vehicle_descriptor_section) + " : " + vehicleDescriptorSection + "\n";
        }

        if (vehicleIdentifierSection != null && vehicleIdentifierSection.length() > 0) {
            displayValue += context.getString(R.string.vehicle_identifier_section) + " : " + vehicleIdentifierSection + "\n";
        }

        if (worldManufacturerId != null && worldManufacturerId.length() > 0) {
            displayValue += context.getString(R.string.world_manufacturer_id) + " : " + worldManufacturerId + "\n";
        }

        if (vin != null && vin.length() > 0) {
            displayValue += context.getString(R.string.vin) + " : " + vin;
        }

        return displayValue;
    }

    /**
     * Returns the plain text of the result with no label.
     */
    private static String onDefault(TextParsedResult textParsedResult, Context context) {
        return textParsedResult.getText();
    }


    /**
     * 스캔 결과를 Toast로 보여주고 History에 저장한다.
     *
     * @param id      바코드 값
     * @param content 표시용 내용.
     */
    private void saveToHistory(String id, String content, String barcodeFormat) {

        // With clipboard copying on, the display string is copied, and the toast shows it with the
        // copied notice on a second line.
        if (copyToClipboard) {
            customToastShortAndClip(content, getString(R.string.copied_message), this);
        } else {
            customToastShort(content, this);
        }

        // The history item stores the raw text, the display string, the format and the current
        // time in ms as a decimal string.
        HistoryActivity.addItemToDB(this, new HistoryItem(id, content, barcodeFormat, System.currentTimeMillis() + ""));


    }

    /**
     * Keeps the central four sixths of each side by cutting a sixth from every edge. For example,
     * a 600 x 900 bitmap gives difW 100 and difH 150, and a 400 x 600 crop starting at (100, 150).
     * When a new bitmap is returned the source is recycled, so callers must not use it afterwards.
     * A side under 6 px gives a crop size of zero, which Bitmap.createBitmap rejects.
     */
    public static Bitmap cropBitmap(Bitmap source) {
        int difW = source.getWidth() / 6;
        int difH = source.getHeight() / 6;
        Bitmap cropped = Bitmap.createBitmap(source, difW, difH, difW * 4, difH * 4);

        if (cropped != source) {
            source.recycle();
        }
        return cropped;
    }

    /**
     * Draws the source through a zero-saturation colour matrix onto a new ARGB_4444 bitmap of the
     * same size, giving a grey copy; the source bitmap is not changed.
     */
    private Bitmap grayScale(Bitmap source) {

        int width, height;
        height = source.getHeight();
        width = source.getWidth();

        Bitmap destination = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

        Canvas c = new Canvas(destination);

        Paint paint = new Paint();

        ColorMatrix cm = new ColorMatrix();

        cm.setSaturation(0);

        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);

        paint.setColorFilter(f);

        c.drawBitmap(source, 0, 0, paint);

        return destination;

    }

    /**
     * Loaded from NEVER_ASK_CAMERA in showCameraPermissions and set to true in
     * onRequestPermissionsResult on a lasting refusal.
     */
    private boolean neverAskCamera;

    /**
     * With NEVER_ASK_CAMERA set, only the settings button is shown. Otherwise a non-cancelable
     * dialog with a single OK button leads to the permission request with code 1, which is
     * answered in onRequestPermissionsResult.
     */
    public void showCameraPermissions() {

        SharedPreferences sharedPreferences = getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE);

        neverAskCamera = sharedPreferences.getBoolean(NEVER_ASK_CAMERA, false);

        if (neverAskCamera) {
            neverAskCameraButton.setVisibility(View.VISIBLE);

        } else {
            neverAskCameraButton.setVisibility(View.INVISIBLE);
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.allow_camera_permission_message))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    ActivityCompat.requestPermissions(MainActivity.this,
                                            new String[]{Manifest.permission.CAMERA}, 1);
                                }
                            });
            final AlertDialog alert = builder.create();
            alert.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {

                    // setTextSize(float) uses sp, so the OK label is 16 sp. The settings button is
                    // hidden again as the dialog appears, so it does not show behind the dialog.
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(16);

                    if (neverAskCameraButton != null) {
                        neverAskCameraButton.setVisibility(View.INVISIBLE);
                    }
                }
            });
            alert.show();
        }

    }

}
