/*
 * Runs MainActivity under Robolectric outside a test suite. main runs only the start test through
 * JUnitCore and passes an optional PNG path to it as a system property. start opens the activity
 * and prints the visible view tree, plus any showing dialog, one view per line. If a path was
 * given, it draws the window into a bitmap and saves it there.
 */
package zenmevia.life.qrscanner;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here: opens MainActivity as the launcher does, prints
 * its screen (the action bar title and each shown view with its text) and, given a file name,
 * saves a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length > 0) {
            // Test methods take no arguments, so the file name reaches start() through a system
            // property.
            System.setProperty("start.png", args[0]);
        }
        // Request.method limits the run to the start method, under the class's Robolectric runner.
        Result result = new JUnitCore().run(Request.method(Start.class, "start"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit code is 0 only when the run succeeded, so callers can check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Focus is given by hand, as a real window would receive it, so focus-driven behaviour
        // such as the laser sweep starts.
        activity.onWindowFocusChanged(true);
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // A dialog, such as the camera dialog when permission is missing, has its own window, so
        // its tree is printed separately.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        String png = System.getProperty("start.png");
        if (png != null) {
            // The bitmap takes the laid-out size of the decor view, and NATIVE graphics mode lets
            // draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + png);
        }
    }

    private static void print(View view, String indent) {
        // isShown is false when the view or any ancestor is hidden, so each hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        // Views without an id print no name, since looking up View.NO_ID as a resource would fail.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
