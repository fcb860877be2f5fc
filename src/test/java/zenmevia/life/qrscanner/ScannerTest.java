package zenmevia.life.qrscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Matrix;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    static MainActivity start(boolean camera) {
        if (camera) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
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
        assertEquals(320f / 360f, values[Matrix.MSCALE_X], 0.001f);
        FrameLayout frame = activity.findViewById(R.id.one_ratio_frame_layout);
        assertEquals("H,100:78", ((ConstraintLayout.LayoutParams) frame.getLayoutParams()).dimensionRatio);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.border7).getVisibility());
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
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flashlight_button).getVisibility());
    }

    @Test
    public void infoButtonOpensInfoWithTheVersion() {
        MainActivity activity = start(true);
        activity.findViewById(R.id.info_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        assertEquals("Info", info.getSupportActionBar().getTitle().toString());
        assertTrue(((TextView) info.findViewById(R.id.info_version)).getText().toString().endsWith("27.0"));
    }
}
