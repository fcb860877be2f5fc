/*
 * Keeps a local SQLite history of scanned codes and shows it as a list, with actions to share,
 * save or clear it. onCreate builds the list and adapter, makes sure the table exists and fills
 * the list from it. It then wires three buttons, each behind a confirmation dialog. The static
 * helpers open and close the "history" database on every call, so other screens can add, look up,
 * check or delete entries. deleteItemToDB and clearAllDB also change the static historyList and
 * historyAdapter, so they rely on onCreate having set them first.
 */
package zenmevia.life.qrscanner;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class HistoryActivity extends AppCompatActivity {

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult to recognise
     * the storage request's answer.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;
    /**
     * Static so the static delete and clear helpers can update the visible list; onCreate replaces
     * it, and the adapter below, each time it runs.
     */
    private static ArrayList<HistoryItem> historyList;
    private static HistoryAdapter historyAdapter;
    private RecyclerView recyclerView;
    /**
     * Builder and dialog of the CSV file dialog; the storage permission handler reads alert.
     */
    private AlertDialog.Builder ab;
    private AlertDialog alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.history_title));
        }

        // Runs right after the action bar is set up and before the list is built, so the window
        // flag is set as the screen is first filled.
        fullScreenAtOldPhone();

        recyclerView = findViewById(R.id.history_recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        // The adapter gets the same list instance that readListFromDB fills next, so rows added
        // there appear without a separate update call.
        historyList = new ArrayList<>();
        historyAdapter = new HistoryAdapter(historyList, this);
        recyclerView.setAdapter(historyAdapter);

        // Creating the table first lets the SELECT in readListFromDB succeed on first launch, when
        // the database is still empty.
        createDB(HistoryActivity.this);
        readListFromDB(HistoryActivity.this, historyList);

        findViewById(R.id.csv_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty history only shows a toast; the dialog and permission request are
                // reached only when there is at least one row.
                if (historyList.size() <= 0) {
                    MainActivity.customToastLong(getString(R.string.list_empty), HistoryActivity.this);
                } else {
                    // Only the save before Q writes by direct path and needs the permission. The
                    // request is asynchronous and the dialog below opens anyway; on denial
                    // onRequestPermissionsResult dismisses it through the alert field, which is
                    // why alert is not a local.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        if (!checkPermission()) {
                            requestPermission();
                        }
                    }


                    // Three choices: send the file, save it to shared Documents, or dismiss.
                    ab = new AlertDialog.Builder(view.getContext());
                    ab.setTitle(getString(R.string.csv_file_title));

                    ab.setMessage(getString(R.string.csv_dialog_body));
                    ab.setPositiveButton(getString(R.string.file_send), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Send path: the CSV is written to app-private storage, where no
                            // storage permission is needed, and handed to other apps through a
                            // content URI.
                            String fileString = csvFormString();
                            File file = new File(HistoryActivity.this.getFilesDir(), "Temp");
                            if (!file.exists()) {
                                file.mkdir();
                            }

                            try {
                                // The false flag truncates, so each send replaces the previous
                                // QR.csv instead of appending to it.
                                File fileWithinMyDir = new File(HistoryActivity.this.getFilesDir(), "QR.csv");
                                FileWriter out = new FileWriter(fileWithinMyDir, false);
                                out.write(fileString);

                                out.flush();
                                out.close();

                                Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                                intentShareFile.setType("text/plain");
                                // The authority built here must equal the one declared for the
                                // FileProvider, or getUriForFile throws and the catch below
                                // swallows it.
                                intentShareFile.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(HistoryActivity.this.getApplicationContext(), HistoryActivity.this.getApplicationContext().getPackageName() + ".fileprovider", fileWithinMyDir));

                                startActivity(Intent.createChooser(intentShareFile, getString(R.string.file_send)));
                            } catch (Exception e) {
                                // Write and share failures are only logged; the user sees no
                                // message on this path.
                                e.printStackTrace();
                            }
                        }
                    });


                    ab.setNegativeButton(getString(R.string.file_save), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Save path: one branch for Q and later through MediaStore, one for
                            // older versions by direct file path.
                            String fileString = csvFormString();

                            String state = Environment.getExternalStorageState();
                            // If external storage is not mounted, neither branch runs and no
                            // message is shown.
                            if (Environment.MEDIA_MOUNTED.equals(state)) {

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    try {
                                        ContentValues values = new ContentValues();

                                        // Names follow QR_yyyyMMdd_HHmmss.csv, so saves in
                                        // different seconds get different names.
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.setTimeInMillis(System.currentTimeMillis());

                                        String filename = "QR_" + sdf.format(calendar.getTime()) + ".csv";

                                        values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
                                        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS);

                                        // Inserts a row in the external Files collection under
                                        // Documents; the returned URI is then opened to write the
                                        // bytes.
                                        Uri uri = getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);

                                        OutputStream outputStream = getContentResolver().openOutputStream(uri);
                                        // getBytes uses the platform's default charset for the
                                        // file content.
                                        outputStream.write(fileString.getBytes());
                                        outputStream.close();

                                        MainActivity.customToastLong(filename + " : " + getString(R.string.down_complete), HistoryActivity.this);
                                    } catch (IOException e) {
                                        MainActivity.customToastLong(getString(R.string.down_fail), HistoryActivity.this);
                                    }
                                } else {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTimeInMillis(System.currentTimeMillis());

                                    String filename = "QR_" + sdf.format(calendar.getTime()) + ".csv";

                                    // Before Q the public Documents folder is written directly,
                                    // which depends on the write permission requested when the
                                    // dialog opened.
                                    File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                                    File dir = new File(path.getAbsolutePath());

                                    if (!dir.exists()) {
                                        dir.mkdirs();
                                    }
                                    File file = new File(dir, filename);
                                    try {
                                        FileOutputStream outputStream = new FileOutputStream(file);
                                        outputStream.write(fileString.getBytes());
                                        outputStream.flush();
                                        outputStream.close();

                                        MainActivity.customToastLong(filename + " : " + getString(R.string.down_complete), HistoryActivity.this);

                                        // Asks the media scanner to index the new file so other
                                        // apps can list it; the callback only logs the path and
                                        // URI.
                                        MediaScannerConnection.scanFile(HistoryActivity.this, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                            public void onScanCompleted(String path, Uri uri) {
                                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                                Log.i("ExternalStorage", "-> uri=" + uri);
                                            }
                                        });
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        MainActivity.customToastLong(getString(R.string.down_fail), HistoryActivity.this);
                                        Toast.makeText(HistoryActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }

                            }
                        }
                    });
                    ab.setNeutralButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    // Kept in the field so a storage permission denial can close this dialog while
                    // it is showing.
                    alert = ab.create();
                    // A final local copy for the show listener, since the anonymous class cannot
                    // use the reassignable field's value captured at this moment.
                    final AlertDialog finalAlert = alert;
                    // Dialog buttons can be fetched only once the dialog is shown, so the text
                    // size is set here rather than on the builder.
                    alert.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            finalAlert.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(16);
                            finalAlert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(16);
                            finalAlert.getButton(DialogInterface.BUTTON_NEUTRAL).setTextSize(16);
                        }
                    });
                    alert.show();
                }
            }

        });


        Button sendHistoryContents = findViewById(R.id.send_history);
        sendHistoryContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (historyList.size() <= 0) {
                    MainActivity.customToastLong(getString(R.string.list_empty), HistoryActivity.this);
                } else {
                    // Asks whether to include dates and times: yes sends the full CSV, no sends
                    // only the values.
                    AlertDialog.Builder ab = new AlertDialog.Builder(view.getContext());
                    ab.setTitle(getString(R.string.send_list));
                    ab.setMessage(getString(R.string.ask_include_date_and_time));

                    ab.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Same text as the CSV file, passed inline as EXTRA_TEXT instead of as
                            // an attached file.
                            String csv = csvFormString();

                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, csv);
                            Intent shareIntent = Intent.createChooser(sendIntent, getString(R.string.send_list));
                            startActivity(shareIntent);
                        }
                    });
                    ab.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // One value per line in list order, newest first, without the quoting
                            // the CSV applies.
                            String plainListToSend = "";
                            for (HistoryItem item : historyList) {
                                plainListToSend += item.valueString + "\n";
                            }

                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, plainListToSend);
                            Intent shareIntent = Intent.createChooser(sendIntent, getString(R.string.send_list));
                            startActivity(shareIntent);
                        }
                    });
                    ab.setNeutralButton(getString(R.string.do_not_send), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    final AlertDialog alert = ab.create();
                    alert.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(16);
                            alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(16);
                            alert.getButton(DialogInterface.BUTTON_NEUTRAL).setTextSize(16);
                        }
                    });
                    alert.show();
                }
            }
        });


        Button clearHistory = findViewById(R.id.clear_history);
        clearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (historyList.size() <= 0) {
                    MainActivity.customToastLong(getString(R.string.list_empty), HistoryActivity.this);
                } else {
                    AlertDialog.Builder ab = new AlertDialog.Builder(view.getContext());
                    ab.setTitle(getString(R.string.ask_clear_all_histroy));
                    ab.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Empties the table and the list, then resets the title count; with an
                            // empty list showListSize shows the bare title.
                            clearAllDB(HistoryActivity.this);
                            showListSize();
                        }
                    });
                    ab.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    final AlertDialog alert = ab.create();
                    alert.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(16);
                            alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(16);
                        }
                    });
                    alert.show();
                }
            }
        });
    }

    /**
     * Builds the CSV text by walking historyList in its current order, newest first after
     * readListFromDB, one row per item with no header line.
     */
    private String csvFormString() {
        String csv = "";
        for (HistoryItem item : historyList) {

            String format = item.barcodeFormat;

            // time holds epoch milliseconds as text; a value that is not a number makes parseLong
            // throw NumberFormatException.
            long rawTimeValue = Long.parseLong(item.time);
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(rawTimeValue);
            String date = sdfDate.format(calendar.getTime());

            SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            Calendar calendarTime = Calendar.getInstance();
            calendarTime.setTimeInMillis(rawTimeValue);
            String time = sdfTime.format(calendar.getTime());

            String value = item.valueString;
            if (value.contains(",") || value.contains("\"") || value.contains("\n") || value.contains("\r")) {
                value = "\"" + value.replace("\"", "\"\"") + "\"";
            }

            // Each row is date,time,type,value, e.g. "yyyy-MM-dd,HH:mm:ss,URL,<value>" in the
            // default locale's digits. A value holding a comma, quote or line break is quoted,
            // with its quotes doubled.
            csv += date + ",";
            csv += time + ",";

            // Rebuilds a ZXing Result from the stored raw text so ResultParser can classify its
            // content; format must be a BarcodeFormat constant name, or valueOf throws
            // IllegalArgumentException.
            ParsedResultType resultType = ResultParser.parseResult(new Result(item.rawString, null, null, BarcodeFormat.valueOf(format), rawTimeValue)).getType();
            switch (resultType) {
                case ADDRESSBOOK:
                    csv += "ADDRESS BOOK" + ",";
                    break;
                case EMAIL_ADDRESS:
                    csv += "EMAIL" + ",";
                    break;
                case PRODUCT:
                    csv += "PRODUCT" + ",";
                    break;
                case URI:
                    csv += "URL" + ",";
                    break;
                case TEXT:
                    csv += "TEXT" + ",";
                    break;
                case GEO:
                    csv += "LOCATION" + ",";
                    break;
                case TEL:
                    csv += "PHONE" + ",";
                    break;
                case SMS:
                    csv += "SMS" + ",";
                    break;
                case CALENDAR:
                    csv += "CALENDAR" + ",";
                    break;
                case WIFI:
                    csv += "WIFI" + ",";
                    break;
                case VIN:
                    csv += "VIN" + ",";
                    break;
                case ISBN:
                    csv += "ISBN" + ",";
                    break;
                // Any parsed type not listed above is written as TEXT, the same label as plain
                // text.
                default:
                    csv += "TEXT" + ",";
                    break;
            }

            csv += value + "\n";
        }
        return csv;
    }

    /**
     * Sets the window to full screen when the display height is at most 1920 pixels.
     */
    private void fullScreenAtOldPhone() {
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        if (manager != null) {
            Display display = manager.getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            // A 1920-pixel-high display gets the flag; a 2340-pixel-high one keeps its status bar.
            if (outMetrics.heightPixels <= 1920) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                );
            }
        }
    }

    /**
     * True only when WRITE_EXTERNAL_STORAGE is granted right now.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * When Android says a rationale should be shown, the user is pointed to app settings by a
     * toast and no request is made; otherwise the system prompt is shown.
     */
    private void requestPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            MainActivity.customToastLong(getString(R.string.storage_permission_app_settings), this);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty result array, as when the prompt is cancelled, falls into the denial
                // branch too.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    if (alert != null) {
                        if (alert.isShowing()) {
                            alert.dismiss();
                        }
                    }
                    MainActivity.customToastLong(getString(R.string.storage_permmision), this);
                }
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the count in the title whenever the screen returns to the front, after
        // onCreate's load or after other screens change the list.
        showListSize();
    }

    /**
     * Title reads plain for 0 items, "(1 item)" for exactly one, and "(5 items)" for five, using
     * the localized words.
     */
    public void showListSize() {
        int listSize = historyList.size();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (listSize == 1) {
                actionBar.setTitle(getString(R.string.history_title) + " (1 " + getString(R.string.item) + ")");
            } else if (listSize >= 2) {
                actionBar.setTitle(getString(R.string.history_title) + " (" + listSize + " " + getString(R.string.items) + ")");
            } else {
                actionBar.setTitle(getString(R.string.history_title));
            }
        }
    }

    //creating DB
    public static void createDB(Context context) {
        // The id column comes first, so raw, value, format and time are columns 1 to 4, which
        // getItemFromDB relies on.
        SQLiteDatabase db = context.openOrCreateDatabase("history", Context.MODE_PRIVATE, null);

        db.execSQL("create table if not exists history_table (id integer primary key autoincrement, raw text, value text, format text, time text)");

        db.close();
    }

    // read DB
    public static void readListFromDB(Context context, ArrayList<HistoryItem> addToList) {
        SQLiteDatabase db = context.openOrCreateDatabase("history", Context.MODE_PRIVATE, null);

        // time is a text column, so ordering compares strings; millisecond values with the same
        // number of digits sort as their numbers do.
        Cursor c = db.rawQuery("SELECT * FROM  history_table ORDER BY time DESC", null);

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    String raw = c.getString(c.getColumnIndex("raw"));
                    String value = c.getString(c.getColumnIndex("value"));
                    String format = c.getString(c.getColumnIndex("format"));
                    String time = c.getString(c.getColumnIndex("time"));

                    // Appends to the caller's list without clearing it, so callers pass an empty
                    // list to avoid duplicates.
                    addToList.add(new HistoryItem(raw, value, format, time));
                } while (c.moveToNext());
            }
            c.close();
        }

        db.close();
    }

    // Adding DB
    public static void addItemToDB(Context context, HistoryItem insert) {
        SQLiteDatabase db = context.openOrCreateDatabase("history", Context.MODE_PRIVATE, null);

        // Bound arguments keep the stored strings out of the SQL text.
        db.execSQL("INSERT INTO history_table (raw, value, format, time)  Values (?, ?, ?, ?)",
                new Object[]{insert.rawString, insert.valueString, insert.barcodeFormat, insert.time});

        db.close();
    }

    // Get data from DB
    public static HistoryItem getItemFromDB(Context context, String getByTime) {
        // Looks up the row whose time matches, as a HistoryItem.
        SQLiteDatabase db = context.openOrCreateDatabase("history", Context.MODE_PRIVATE, null);

        Cursor c = db.rawQuery("SELECT * FROM history_table WHERE time = ?", new String[]{String.valueOf(getByTime)});

        String raw = "";
        String value = "";
        String format = "";
        String time = "";
        if (c.moveToFirst()) {
            do {
                // Reads by column position, matching the table order; with several rows sharing a
                // time, the last one read wins.
                raw = c.getString(1);
                value = c.getString(2);
                format = c.getString(3);
                time = c.getString(4);
            } while (c.moveToNext());
        }

        c.close();
        db.close();

        // With no matching row every field is an empty string, not null.
        return new HistoryItem(raw, value, format, time);
    }

    // Delete item from DB
    public static void deleteItemToDB(Context context, String getByTime) {
        SQLiteDatabase db = context.openOrCreateDatabase("history", Context.MODE_PRIVATE, null);
        // Removes every row whose time matches, then updates the static list that the adapter
        // shows.
        db.execSQL("DELETE FROM history_table WHERE time = ?", new Object[]{String.valueOf(getByTime)});
        db.close();

        int deleteIndex = -1;

        // Scans the whole list, so if several items share the time the last match's position is
        // kept.
        for (HistoryItem historyItem : historyList) {
            if (historyItem != null) {
                if (historyItem.time.equals(getByTime)) {
                    deleteIndex = historyList.indexOf(historyItem);
                }
            }
        }

        if (deleteIndex >= 0) {
            historyList.remove(deleteIndex);

            // Removing one position lets the adapter animate just that row instead of redrawing
            // the whole list.
            historyAdapter.notifyItemRemoved(deleteIndex);
        }
    }


    // Clear data from DB
    public static void clearAllDB(Context context) {
        SQLiteDatabase db = context.openOrCreateDatabase("history", Context.MODE_PRIVATE, null);
        db.execSQL("DELETE FROM history_table");
        db.close();


        // Clears the same list instance the adapter holds, then tells it to redraw everything.
        historyList.clear();

        historyAdapter.notifyDataSetChanged();
    }

    // Check Duplicate before insert item to DB
    public static boolean checkDuplicate(String raw, Context context) {
        boolean flag = false;
        SQLiteDatabase db = context.openOrCreateDatabase("history", Context.MODE_PRIVATE, null);

        // Matches on raw text exactly; callers read true as "already stored".
        Cursor c = db.rawQuery("SELECT * FROM history_table WHERE raw = ?", new String[]{String.valueOf(raw)});

        if (c.getCount() >= 1) {
            flag = true;
        }

        c.close();
        db.close();

        return flag;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, which marks any selection as handled.
        return true;
    }
}
