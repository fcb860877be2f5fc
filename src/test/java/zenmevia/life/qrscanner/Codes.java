package zenmevia.life.qrscanner;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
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

    /** ARGB pixels of a 200 x 200 QR code of the text. */
    static int[] qrPixels(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                pixels[y * 200 + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return pixels;
    }

    static Result decode(String text) throws Exception {
        RGBLuminanceSource source = new RGBLuminanceSource(200, 200, qrPixels(text));
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
    }

    /** Hands a decoded code to the callback that MainActivity passed to decodeContinuous. */
    static void scan(MainActivity activity, String text) throws Exception {
        CompoundBarcodeView view = activity.findViewById(R.id.barcode_scanner);
        BarcodeCallback callback = ReflectionHelpers.getField(view.getBarcodeView(), "callback");
        callback.barcodeResult(new BarcodeResult(decode(text), null));
    }

    static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE);
    }
}
