/*
 * Exercises HistoryActivity through the app's own paths: codes are saved by scanning in scan-only
 * mode, and the history opens from the scanner's button. Rows are measured and laid out by hand so
 * that view holders exist. Tests check newest-first order, the title's item count, and delete and
 * clear behind confirmation dialogs. They also check sending the list with or without date and
 * time, CSV export shared through a FileProvider or saved through MediaStore under Documents, and
 * that an empty list only toasts. MediaProvider takes the media authority and writes saved files
 * into the test's files directory.
 */
package zenmevia.life.qrscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Each test runs in its own data directory, so stale cached roots would make the CSV share
     * resolve against an earlier test's files folder.
     */
    @Before
    public void freshFileProviderRoots() {
        // FileProvider keeps the roots of the first test's data directory in a static cache.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Saves each code by a scan in scan-only mode, then opens the history from the scanner. */
    private static HistoryActivity scanAndOpenHistory(String... codes) throws Exception {
        // With AUTO_MODE off, each scan only saves its code and opens no result screen.
        Codes.settings().edit().putBoolean("AUTO_MODE", false).apply();
        MainActivity main = null;
        for (String code : codes) {
            // A new scanner is started for each code, with a short sleep so the saves get distinct
            // times for the newest-first order.
            main = ScannerTest.start(true);
            Codes.scan(main, code);
            Thread.sleep(5);
        }
        // With no codes the loop never runs, so a scanner is started only to reach the history
        // button.
        main = main == null ? ScannerTest.start(true) : main;
        main.findViewById(R.id.history_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        // Idling lets any work the history screen posted on the main looper finish before its list
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return history;
    }

    private static RecyclerView.ViewHolder row(HistoryActivity history, int position) {
        RecyclerView list = history.findViewById(R.id.history_recycler_view);
        // A RecyclerView makes no view holders until it is measured and laid out. 320 x 1000
        // leaves room for the few rows these tests add, so the lookup finds a holder.
        list.measure(0, 0);
        list.layout(0, 0, 320, 1000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Taps the button and then the dialog's button. */
    private static void answer(HistoryActivity history, int button, int which) {
        history.findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String sentText(HistoryActivity history) {
        Intent chooser = shadowOf(history).getNextStartedActivity();
        // Sharing goes through a chooser, so the ACTION_SEND intent and its text sit in the
        // chooser's EXTRA_INTENT.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void listsNewestFirstAndATapOpensTheResultWithoutANewEntry() throws Exception {
        // Scanned second, the URL is the newest and must be row 0, with the type_uri icon and a
        // time starting with today's date.
        HistoryActivity history = scanAndOpenHistory("older text", "https://newer.example");
        assertEquals("History (2 items)", history.getSupportActionBar().getTitle().toString());
        RecyclerView.ViewHolder newest = row(history, 0);
        assertEquals("https://newer.example", ((TextView) newest.itemView.findViewById(R.id.item_value_text)).getText().toString());
        ImageView icon = newest.itemView.findViewById(R.id.item_image_icon);
        assertEquals(R.drawable.type_uri, shadowOf(icon.getDrawable()).getCreatedFromResId());
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        assertTrue(((TextView) newest.itemView.findViewById(R.id.item_time_text)).getText().toString().startsWith(today));

        newest.itemView.findViewById(R.id.item_layout).performClick();
        Intent intent = shadowOf(history).getNextStartedActivity();
        assertEquals("from_history", intent.getStringExtra("FROM_HISTORY"));
        ScannedResultActivity result = Robolectric.buildActivity(ScannedResultActivity.class, intent).setup().get();
        assertEquals("https://newer.example", ((TextView) result.findViewById(R.id.value_text)).getText().toString());
        // Opening an item from history adds no row: the count stays at 2.
        assertEquals(2, ResultTest.historySize());
    }

    @Test
    public void deleteOneAndClearAllAfterTheirQuestions() throws Exception {
        HistoryActivity history = scanAndOpenHistory("first", "second");
        // Row 0 holds second, the newest, so after the confirmed delete only first remains and the
        // title says one item.
        row(history, 0).itemView.findViewById(R.id.delete_item).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("History (1 item)", history.getSupportActionBar().getTitle().toString());
        assertEquals(1, ResultTest.historySize());
        assertTrue(HistoryActivity.checkDuplicate("first", history));

        answer(history, R.id.clear_history, AlertDialog.BUTTON_POSITIVE);
        // An empty history leaves the title without a count.
        assertEquals("History", history.getSupportActionBar().getTitle().toString());
        assertEquals(0, ResultTest.historySize());
    }

    @Test
    public void sendsTheListWithOrWithoutDateAndTime() throws Exception {
        HistoryActivity history = scanAndOpenHistory("https://a.example");
        // The positive answer sends each row as date,time,type,value, with URL as the type of a
        // link; the negative answer sends only the value.
        answer(history, R.id.send_history, AlertDialog.BUTTON_POSITIVE);
        assertTrue(sentText(history).matches("\\d{4}-\\d\\d-\\d\\d,\\d\\d:\\d\\d:\\d\\d,URL,https://a.example\n"));
        answer(history, R.id.send_history, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("https://a.example\n", sentText(history));
    }

    @Test
    public void csvIsSentThroughTheFileProvider() throws Exception {
        // The value holds a comma, quotes and a newline, so its CSV field is wrapped in quotes
        // with the inner quotes doubled.
        HistoryActivity history = scanAndOpenHistory("csv, \"row\"\nend");
        answer(history, R.id.csv_file, AlertDialog.BUTTON_POSITIVE);
        Intent chooser = shadowOf(history).getNextStartedActivity();
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The positive answer shares QR.csv from the files directory through the app's
        // FileProvider authority.
        assertEquals("content://zenmevia.life.qrscanner.fileprovider/files/QR.csv", uri.toString());
        String csv = new String(Files.readAllBytes(new File(history.getFilesDir(), "QR.csv").toPath()), StandardCharsets.UTF_8);
        assertTrue(csv.endsWith(",TEXT,\"csv, \"\"row\"\"\nend\"\n"));
    }

    /** Stands in for the media provider, writing each inserted file under the test's files dir. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so the test can read the values of the last insert after the save finishes.
         */
        static ContentValues inserted;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted = values;
            // Every insert gets a row Uri, but openFile ignores it and opens saved.csv, so the
            // written CSV lands in one known file.
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            File file = new File(getContext().getFilesDir(), "saved.csv");
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void csvIsSavedUnderDocumentsThroughMediaStore() throws Exception {
        // MediaProvider is registered under the MediaStore authority so the save's insert and
        // write reach it, and external storage is reported mounted.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HistoryActivity history = scanAndOpenHistory("saved row");
        answer(history, R.id.csv_file, AlertDialog.BUTTON_NEGATIVE);
        // The negative answer saves through MediaStore with no permission request, under a name of
        // QR_, date, underscore, time and .csv in Documents. It then toasts that name followed by
        // " : saved".
        assertNull(shadowOf(history).getLastRequestedPermission());
        String name = MediaProvider.inserted.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        assertTrue(name.matches("QR_\\d{8}_\\d{6}\\.csv"));
        assertEquals("Documents", MediaProvider.inserted.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals(name + " : saved", ShadowToast.getTextOfLatestToast());
        String csv = new String(Files.readAllBytes(new File(history.getFilesDir(), "saved.csv").toPath()), StandardCharsets.UTF_8);
        assertTrue(csv.endsWith(",TEXT,saved row\n"));
    }

    @Test
    public void anEmptyListOnlyToasts() throws Exception {
        HistoryActivity history = scanAndOpenHistory();
        // The toast is reset before each button so an earlier toast cannot satisfy the next check;
        // none of the three opens a dialog.
        for (int button : new int[]{R.id.csv_file, R.id.send_history, R.id.clear_history}) {
            ShadowToast.reset();
            history.findViewById(button).performClick();
            assertEquals("The list is empty.", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
