/*
 * Gives the Robolectric tests real barcode input. image renders a text as a ZXing bitmap, and
 * decode reads that bitmap back into a Result. scan hands the Result to the callback MainActivity
 * registered on its barcode view, so the app reacts as it would to a camera scan. settings opens
 * the preferences file that tests edit before starting a screen.
 */
package zenmevia.life.qrscanner;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helpers: QR images of a text, a scan handed in where the barcode view hands it in, and the
 * app's settings file.
 */
final class Codes {

    private Codes() {
    }

    /** A 400 x 400 (or wider) black and white image of the code. */
    static Bitmap image(String text, BarcodeFormat format) throws Exception {
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, 400, 400);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are row-major at y * width + x; each set module is black and every other
                // pixel is white.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    static Result decode(String text, BarcodeFormat format) throws Exception {
        Bitmap bitmap = image(text, format);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Decoding the rendered pixels rather than the BitMatrix proves the image itself is
        // readable; MultiFormatReader throws when it finds no code.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
    }

    static void scan(MainActivity activity, String text) throws Exception {
        scan(activity, text, BarcodeFormat.QR_CODE);
    }

    /** Hands a decoded code to the callback that MainActivity passed to decodeContinuous. */
    static void scan(MainActivity activity, String text, BarcodeFormat format) throws Exception {
        Result result = decode(text, format);
        CompoundBarcodeView view = activity.findViewById(R.id.barcode_scanner);
        // The callback is read by reflection from the field named callback on the inner barcode
        // view, so the test calls the same object the activity registered.
        BarcodeCallback callback = ReflectionHelpers.getField(view.getBarcodeView(), "callback");
        callback.barcodeResult(new BarcodeResult(result, null));
    }

    static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE);
    }
}
