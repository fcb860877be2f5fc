/*
 * Shows one decoded barcode and wires up actions that suit what kind of content it holds. onCreate
 * reads the intent extras, binds the views, and then actionOnResult takes the type and parsed
 * result from ResultSingleton. A switch sets the type icon and label and passes the result to one
 * per-type handler. Each handler sets listeners on the search button and the action button, or
 * hides them. Every non-history result is then saved through HistoryActivity. The copy and share
 * buttons always act on the display string from the intent, not on the parsed fields.
 */
package zenmevia.life.qrscanner;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ISBNParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ProductParsedResult;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.TextParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.VINParsedResult;
import com.google.zxing.client.result.WifiParsedResult;

import java.util.ArrayList;

/**
 * Keeps no saved instance state: every field is rebuilt in onCreate from the intent, the layout
 * and the "APP_SETTING" preferences, so a recreated activity repeats the whole setup, including
 * the history insert.
 */
public class ScannedResultActivity extends AppCompatActivity {

    /**
     * findViews first sets this to the type and format from the intent; actionOnResult then
     * replaces it with a fixed label for the parsed type, and onUri may replace it again for http
     * links.
     */
    private TextView formatTextView;
    /**
     * Shows displayValueString; onUri underlines it and makes it open the link.
     */
    private TextView valueTextView;
    /**
     * Every handler except onWifi makes this start a web search, and onWifi hides it.
     */
    private Button searchButton;
    private Button copyButton;
    private Button sendButton;

    /**
     * Handlers either give this a type-specific label and click action, or set it to GONE (ISBN,
     * product, text, VIN and the default case).
     */
    private Button action1button;

    /**
     * Raw barcode text from the intent, stored in history; the per-type handlers get it as a
     * parameter but read their data from the parsed result instead.
     */
    private String barcodeValue;
    private String barcodeFormat;
    private String parsedResultType;
    /**
     * Text the user sees, and the text that is copied, shared and used in most web searches.
     */
    private String displayValueString;
    /**
     * Any value of three or more characters marks the result as reopened from history, so it is
     * not saved again.
     */
    private String fromHistoryString;
    /**
     * A non-empty value makes getIntentExtras play the scan feedback (beep, vibration, clipboard)
     * for gallery scans.
     */
    private String fromGallery;

    private AdView adView;

    /**
     * Read from the "REMOVE_ADS" preference, which is false when unset, so ads show by default.
     */
    private boolean isRemoveAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first, because the ad helpers and findViews look up views in it.
        setContentView(R.layout.activity_scanned_result);
        ActionBar mActionBar = getSupportActionBar();

        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle(getString(R.string.scanned_result));
        }

        // Must run before content is drawn so the fullscreen flag takes effect on this window.
        fullScreenAtOldPhone();

        SharedPreferences prefs = getSharedPreferences("APP_SETTING", MODE_PRIVATE);
        isRemoveAds = prefs.getBoolean("REMOVE_ADS", false);

        if (!isRemoveAds) {
            showAdsView();
        } else {
            hideAdsView();
        }

        // Must come before findViews, which writes displayValueString, parsedResultType and
        // barcodeFormat into the views.
        getIntentExtras();

        // Must come before actionOnResult, which uses formatTextView, both buttons and
        // valueTextView without null checks.
        findViews();

        actionOnResult();
    }

    private void showAdsView() {
        // The ad only becomes visible in onAdLoaded, so a request that never loads leaves the
        // layout's initial visibility unchanged.
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        if (adView != null)
            adView.loadAd(adRequest);

        if (adView != null) {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void hideAdsView() {
        // Besides hiding the ad view, the ad container is collapsed to zero height and the scroll
        // view's margins are cleared, so the result fills the space the layout kept for the
        // banner.
        adView = findViewById(R.id.adView);
        if (adView != null) {
            adView.setVisibility(View.GONE);
            adView.destroy();
        }

        LinearLayout adViewLayout = findViewById(R.id.ad_layout);
        // Both this layout and the scroll view are used without null checks, so the layout must
        // contain ad_layout and result_scroll_view, and the scroll view must sit inside a
        // RelativeLayout or the cast fails.
        ViewGroup.LayoutParams layoutParams = adViewLayout.getLayoutParams();
        layoutParams.height = 0;
        adViewLayout.setLayoutParams(layoutParams);
        adViewLayout.setVisibility(View.GONE);

        ScrollView scrollView = findViewById(R.id.result_scroll_view);
        RelativeLayout.LayoutParams scrollViewLayoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        scrollViewLayoutParams.setMargins(0, 0, 0, 0);
        scrollView.setLayoutParams(scrollViewLayoutParams);
    }

    private void fullScreenAtOldPhone() {
        // Goes fullscreen only when the default display is at most 1920 pixels tall; for example
        // 1280 goes fullscreen and 2340 keeps the status bar.
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            int height = outMetrics.heightPixels;

            if (height <= 1920)
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void actionOnResult() {
        ParsedResultType type = ResultSingleton.getInstance().getType(); // extracting what type of result it is
        // Type and result come from the same shared holder and must match: each case casts the
        // result to the class for its type, so a mismatched pair throws ClassCastException.
        ParsedResult result = ResultSingleton.getInstance().getParsedResult();

        // If either value is missing, nothing below runs, so there is no type icon, no action
        // wiring, no history entry and no copy or send listener.
        if (type != null && result != null) {
            ImageView typeImageView = findViewById(R.id.scanned_result_type_icon);

            // Each case sets the icon and label before calling its handler, so a handler (onUri)
            // can still override the label.
            switch (type) {

                case ADDRESSBOOK:
                    typeImageView.setImageDrawable(getResources().getDrawable(R.drawable.type_addressbook));
                    formatTextView.setText(getString(R.string.address_book));
                    onAddressBook((AddressBookParsedResult) result, barcodeValue);
                    break;

                case EMAIL_ADDRESS:
                    typeImageView.setImageDrawable(getResources().getDrawable(R.drawable.type_email));
                    formatTextView.setText(getString(R.string.email));
                    onEmail((EmailAddressParsedResult) result, barcodeValue);
                    break;

                case PRODUCT:
                    typeImageView.setImageDrawable(getResources().getDrawable(R.drawable.type_product));
                    formatTextView.setText(getString(R.string.product));
                    onProduct((ProductParsedResult) result, barcodeValue);
                    break;
                case URI:
                    typeImageView.setImageDrawable(getResources().getDrawable(R.drawable.type_uri));
                    formatTextView.setText(getString(R.string.uri));
                    onUri((URIParsedResult) result, barcodeValue);
                    break;
                case TEXT:
                    typeImageView.setImageDrawable(getResources().getDrawable(R.drawable.type_text));
                    formatTextView.setText(getString(R.string.text));
                    onText((TextParsedResult) result, barcodeValue);
                    break;

                case GEO:
                    typeImageView.setImageDrawable(getResources().getDrawable(R.drawable.type_geo));
                    formatTextView.setText(getString(R.string.geolocation));
                    onGeo((GeoParsedResult) result, barcodeValue);
                    break;

                case TEL:
                    typeImageView.setImageDrawable(getResources().getDrawable(R.drawable.type_telephone));
                    formatTextView.setText(getString(R.string.telephone));
                    onTel((TelParsedResult) result, barcodeValue);
                    break;
                case SMS:
                    typeImageView.setImageDrawable(getResources().getDrawable(R.drawable.type_sms));
                    formatTextView.setText(getString(R.string.sms_message));
                    onSms((SMSParsedResult) result, barcodeValue);
                    break;
                case CALENDAR:
                    typeImageView.setImageDrawable(getResources().getDrawable(R.drawable.type_calendar));
                    formatTextView.setText(getString(R.string.event));
                    onCalendar((CalendarParsedResult) result, barcodeValue);
                    break;
                case WIFI:
                    typeImageView.setImageDrawable(getResources().getDrawable(R.drawable.type_wifi));
                    formatTextView.setText(getString(R.string.wifi));
                    onWifi((WifiParsedResult) result, barcodeValue);
                    break;
                case ISBN:
                    typeImageView.setImageDrawable(getResources().getDrawable(R.drawable.type_isbn));
                    formatTextView.setText(getString(R.string.isbn));
                    onIsbn((ISBNParsedResult) result, barcodeValue);
                    break;
                case VIN:
                    typeImageView.setImageDrawable(getResources().getDrawable(R.drawable.type_vin));
                    formatTextView.setText(getString(R.string.vehicle_identification_number));
                    onVin((VINParsedResult) result, barcodeValue);
                    break;

                // Types without a case here get the generic icon, the text label and onDefault.
                default:
                    typeImageView.setImageDrawable(getResources().getDrawable(R.drawable.type_default));
                    formatTextView.setText(getString(R.string.text));
                    onDefault(barcodeValue);
                    break;
            }

            // The current time in milliseconds, turned into a string, becomes the history item's
            // id.
            addToHistory(barcodeValue, displayValueString, barcodeFormat, System.currentTimeMillis() + "");

            // Copies displayValueString rather than the raw barcode; the toast only shows when the
            // clipboard service was obtained.
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(getString(R.string.clipboard_label), displayValueString);

                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                        MainActivity.customToastLong(getString(R.string.copied_message), ScannedResultActivity.this);
                    }
                }
            });

            // Wrapping the send intent in a chooser makes the system show its app picker each time
            // instead of using a saved default.
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, displayValueString);
                    Intent shareIntent = Intent.createChooser(sendIntent,
                            getString(R.string.send));
                    startActivity(shareIntent);
                }
            });
        }
    }

    private void getIntentExtras() {
        // Missing extras leave these fields null, and the null values are then shown (for example
        // "null" in the format label) or stored as they are.
        barcodeValue = getIntent().getStringExtra("BARCODE_VALUE");
        barcodeFormat = getIntent().getStringExtra("BARCODE_FORMAT");
        parsedResultType = getIntent().getStringExtra("PARSED_RESULT_TYPE");
        displayValueString = getIntent().getStringExtra("DISPLAY_VALUE_STRING");
        fromHistoryString = getIntent().getStringExtra("FROM_HISTORY");

        fromGallery = getIntent().getStringExtra("FROM_GALLERY");

        // Feedback runs here only for gallery scans, which suggests live scans handle it
        // elsewhere; null or empty skips all of it.
        if (fromGallery != null && fromGallery.length() > 0) {

            SharedPreferences prefs = getSharedPreferences("APP_SETTING", MODE_PRIVATE);
            boolean beep = prefs.getBoolean("BEEP_SOUNDS", true);
            boolean vibrationEnabled = prefs.getBoolean("VIBRATION", true);
            boolean copyToClipboard = prefs.getBoolean("COPY_TO_CLIPBOARD", false);
            // Every feedback option depends on GALLERY_NOTIFY, which defaults to true; beep and
            // vibration also default to on, while clipboard copying defaults to off.
            boolean showNotifications = prefs.getBoolean("GALLERY_NOTIFY", true);

            if (showNotifications) {

                if (beep) {
                    // BEEP SOUND
                    ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
                    toneG.startTone(ToneGenerator.TONE_PROP_BEEP);
                    // The tone generator is handed to MainActivity.releaseAfterBeep right after
                    // the tone starts, and this method keeps no reference to it.
                    MainActivity.releaseAfterBeep(toneG);
                }

                if (vibrationEnabled) {
                    // VIBRATION
                    Vibrator vibratorService = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    if (vibratorService != null) {
                        // Vibrates for 300 milliseconds.
                        vibratorService.vibrate(300);
                    }
                }

                if (copyToClipboard) {
                    // COPY TO CLIPBOARD
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // Copies silently, unlike the copy button, which also shows a toast.
                    ClipData clip = ClipData.newPlainText(getString(R.string.clipboard_label), displayValueString);

                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                    }
                }

            }
        }
    }

    // CHECK IF RESULT COME FROM HISTORY
    private void addToHistory(String barcodeValue, String displayValueString, String barcodeFormat, String id) {

        // A null value or one shorter than three characters counts as a fresh scan; for example
        // "ab" is still saved, while any three-character value skips the insert.
        boolean fromHistoryBoolean = false;
        if (fromHistoryString != null && fromHistoryString.length() > 2) {
            fromHistoryBoolean = true;
        }

        if (!fromHistoryBoolean) {
            HistoryItem historyItem = new HistoryItem(barcodeValue, displayValueString,
                    barcodeFormat, id);
            // The item is written with the activity as context; what happens to duplicates depends
            // on HistoryActivity.addItemToDB.
            HistoryActivity.addItemToDB(ScannedResultActivity.this, historyItem);
        }
    }

    private void findViews() {
        action1button = findViewById(R.id.action1_button);

        formatTextView = findViewById(R.id.format_type_text);
        valueTextView = findViewById(R.id.value_text);
        // displayValueString is already set by getIntentExtras, which is why onCreate calls it
        // first.
        valueTextView.setText(displayValueString);
        searchButton = findViewById(R.id.search_on_web_button);
        copyButton = findViewById(R.id.copy_to_clipboard_button);
        sendButton = findViewById(R.id.send_button);

        // Produces two lines, such as the type name and then the format in brackets;
        // actionOnResult overwrites this whenever a parsed result exists.
        formatTextView.setText(parsedResultType + "\n" +
                "(" + barcodeFormat + ")");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Back navigation from the action bar just finishes; every menu item, handled or not, is
        // reported as consumed by returning true.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    // ---- ============================= ----
    // ---- ============================= ----
    // ---- Actions for each result type ----
    // ---- ============================= ----
    // ---- ============================= ----

    private void onAddressBook(AddressBookParsedResult result, String barcodeValue) {

        // All fields are read once into finals so the click listeners below can capture them; any
        // of them may be null.
        final String[] names = result.getNames();
        final String[] nickNames = result.getNicknames();
        final String org = result.getOrg();

        final String[] phoneNumbers = result.getPhoneNumbers();

        final String[] phoneTypes = result.getPhoneTypes();

        final String[] addresses = result.getAddresses();

        final String instantMessenger = result.getInstantMessenger();

        final String[] emails = result.getEmails();

        final String title = result.getTitle();

        final String[] urls = result.getURLs();
        final String birthDay = result.getBirthday();

        final String[] geo = result.getGeo();

        final String note = result.getNote();

        final String pronunciation = result.getPronunciation();

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The display text is URL-encoded and appended to the search_url string resource.
                Uri uri = Uri.parse(getString(R.string.search_url) + Uri.encode(displayValueString));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // The label is set when the result is shown, while the intent is only built when the
        // button is clicked.
        action1button.setText(getString(R.string.add_to_contacts));

        action1button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the contacts insert screen with fields filled in. Fields that have no
                // dedicated Insert extra, and the addresses, go as rows in the DATA list, which is
                // attached just before launch.
                Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

                // Rows added here go to the Insert.DATA extra, which can hold several rows of each
                // kind, such as several phone numbers.
                ArrayList<ContentValues> data = new ArrayList<>();

                if (names != null && names.length > 0) {
                    // Only the first name is used; further names are dropped.
                    intent.putExtra(ContactsContract.Intents.Insert.NAME, names[0]);
                }

                if (pronunciation != null && pronunciation.length() > 0) {
                    intent.putExtra(ContactsContract.Intents.Insert.PHONETIC_NAME, pronunciation);
                }

                if (nickNames != null && nickNames.length > 0) {
                    // Only the first non-null, non-empty nickname is added, because the loop
                    // breaks after adding one row.
                    for (String alias : nickNames) {
                        if (alias != null && !alias.isEmpty()) {
                            ContentValues aliasRow = new ContentValues(3);
                            aliasRow.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
                            aliasRow.put(ContactsContract.CommonDataKinds.Nickname.TYPE, ContactsContract.CommonDataKinds.Nickname.TYPE_DEFAULT);
                            aliasRow.put(ContactsContract.CommonDataKinds.Nickname.NAME, alias);
                            data.add(aliasRow);
                            break;
                        }
                    }
                }

                if (org != null && org.length() > 0) {
                    intent.putExtra(ContactsContract.Intents.Insert.COMPANY, org);
                }

                if (title != null && title.length() > 0) {
                    intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, title);
                }

                // Each number becomes its own phone row; phoneTypes is read at the same index, so
                // the two arrays are paired by position.
                if (phoneNumbers != null && phoneNumbers.length > 0) {

                    for (int x = 0; x < phoneNumbers.length; x++) {

                        ContentValues values = new ContentValues();
                        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumbers[x]);

                        if (phoneTypes != null && phoneTypes[x] != null) {

                            // The type is matched case-insensitively in this order: WORK, then
                            // CELL or PHONE, then FAX, then HOME. For example "WORK,FAX" becomes
                            // TYPE_WORK, and a type that matches none leaves the row without a
                            // TYPE value.
                            if (phoneTypes[x].toLowerCase().contains(("WORK").toLowerCase())) {
                                values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                            } else if (phoneTypes[x].toLowerCase().contains(("CELL").toLowerCase()) || phoneTypes[x].toLowerCase().contains(("PHONE").toLowerCase())) {
                                values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                            } else if (phoneTypes[x].toLowerCase().contains(("FAX").toLowerCase())) {
                                values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
                            } else if (phoneTypes[x].toLowerCase().contains(("HOME").toLowerCase())) {
                                values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
                            }
                        }
                        data.add(values);
                    }
                }

                if (emails != null && emails.length > 0) {
                    for (int x = 0; x < emails.length; x++) {

                        ContentValues values = new ContentValues();
                        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                        values.put(ContactsContract.CommonDataKinds.Email.ADDRESS, emails[x]);
                        data.add(values);
                    }
                }

                if (addresses != null) {

                    for (String postalAddress : addresses) {
                        ContentValues values = new ContentValues();
                        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                        // Line breaks become spaces and the ends are trimmed, so "1 Main St\nTown"
                        // is stored as "1 Main St Town".
                        values.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, postalAddress.replace("\n", " ").replace("\r", " ").trim());
                        data.add(values);
                    }
                }

                // An "xmpp:" prefix picks the Jabber protocol and the first five characters are
                // removed, so "xmpp:user@host" becomes the handle "user@host"; any other value is
                // passed on as it is, with no protocol.
                if (instantMessenger != null && instantMessenger.startsWith("xmpp:")) {
                    intent.putExtra(ContactsContract.Intents.Insert.IM_PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER);
                    intent.putExtra(ContactsContract.Intents.Insert.IM_HANDLE, instantMessenger.substring(5));
                } else {
                    intent.putExtra(ContactsContract.Intents.Insert.IM_HANDLE, instantMessenger);
                }

                if (urls != null) {
                    for (String url : urls) {
                        ContentValues values = new ContentValues();
                        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                        values.put(ContactsContract.CommonDataKinds.Website.URL, url);
                        data.add(values);
                    }
                }

                // The birthday goes in as an Event row with the text from the code as its start
                // date, without any parsing.
                if (birthDay != null && birthDay.length() > 0) {

                    ContentValues values = new ContentValues();
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Event.START_DATE, birthDay);
                    data.add(values);
                }

                // Each part is prefixed with a newline and the first one is dropped by
                // substring(1). A note "hi" with geo ["1","2"] gives "hi\n1,2"; with no note the
                // result is just "1,2".
                StringBuilder aboutSb = new StringBuilder();
                if (note != null) {
                    aboutSb.append('\n').append(note);
                }

                // Geo needs at least two entries, and only the first two are used.
                if (geo != null && geo.length >= 2) {
                    aboutSb.append('\n').append(geo[0]).append(',').append(geo[1]);
                }

                if (aboutSb.length() > 0) {
                    intent.putExtra(ContactsContract.Intents.Insert.NOTES, aboutSb.substring(1));
                }

                // The DATA list is always attached, even when it is empty.
                intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);

                startActivity(intent);
            }
        });
    }

    private void onCalendar(CalendarParsedResult result, String barcodeValue) {

        // The description is taken once here, while the other calendar fields are read inside the
        // click listener.
        final String description = result.getDescription();

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(getString(R.string.search_url) + Uri.encode(displayValueString));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        action1button.setText(getString(R.string.add_to_calendar));
        action1button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read from result at click time. The all-day flag controls
                // how a missing end time is filled in.
                addCalendarEvent(result.getSummary(), result
                                .getStartTimestamp(),
                        result.isStartAllDay(), result.getEndTimestamp(),
                        result.getLocation(), description, result.getAttendees());
            }
        });
    }

    /**
     * Builds an insert-event intent for the calendar provider. If no app handles ACTION_INSERT,
     * the same intent is retried as ACTION_EDIT.
     */
    private void addCalendarEvent(String summary, long startTimestamp, boolean allDay, long endTimestamp, String location, String description, String[] attendees) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTimestamp);
        if (allDay) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
        }
        // A negative end time counts as "no end". An all-day event then lasts 24 hours (for
        // example start 0 gives end 86,400,000 ms), and a timed event gets an end equal to its
        // start.
        if (endTimestamp < 0L) {
            if (allDay) {
                endTimestamp = startTimestamp + 1000L * 60L * 60L * 24L;
            } else {
                endTimestamp = startTimestamp;
            }
        }
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTimestamp);
        intent.putExtra(CalendarContract.Events.TITLE, summary);
        // Line breaks in the location become spaces; a null location stays null.
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location != null ? location.replace("\n", " ") : null);
        intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
        if (attendees != null) {
            // Attendee addresses go in the standard email extra.
            intent.putExtra(Intent.EXTRA_EMAIL, attendees);
        }
        // The first launch goes through rawLaunchIntent so that a missing handler reaches the
        // catch. The retry uses launchIntent, which swallows the same exception, so if neither
        // action is handled nothing happens.
        try {
            rawLaunchIntent(intent);
        } catch (ActivityNotFoundException anfe) {
            intent.setAction(Intent.ACTION_EDIT);
            launchIntent(intent);
        }
    }

    /**
     * A null intent is ignored. The flag lets the system clear the launched activity when the task
     * is reset, so returning to the app does not land in the external screen.
     */
    final void rawLaunchIntent(Intent intent) {
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            startActivity(intent);
        }
    }

    /**
     * Calls rawLaunchIntent and ignores ActivityNotFoundException, so callers get no signal when
     * no app can handle the intent.
     */
    final void launchIntent(Intent intent) {
        try {
            rawLaunchIntent(intent);
        } catch (ActivityNotFoundException anfe) {
        }
    }

    private void onEmail(EmailAddressParsedResult result, String barcodeValue) {

        // Address arrays may be null; sendEmail only adds them when they are non-empty.
        final String[] bccs = result.getBCCs();

        final String body = result.getBody();

        final String[] ccs = result.getCCs();

        final String subject = result.getSubject();

        final String[] tos = result.getTos();

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(getString(R.string.search_url) + Uri.encode(displayValueString));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        action1button.setText(getString(R.string.send_email));

        action1button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail(tos, ccs, bccs, subject,
                        body);
            }
        });
    }

    final void sendEmail(String[] to, String[] cc, String[] bcc, String subject, String body) {

        // A SENDTO intent with a bare "mailto:" URI restricts the choice to email apps; the
        // recipients travel as extras, not in the URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));

        if (to != null && to.length != 0) {
            intent.putExtra(Intent.EXTRA_EMAIL, to);
        }

        if (cc != null && cc.length != 0) {
            intent.putExtra(Intent.EXTRA_CC, cc);
        }

        if (bcc != null && bcc.length != 0) {
            intent.putExtra(Intent.EXTRA_BCC, bcc);
        }

        // Subject and body are always added, even when null.
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // Uses launchIntent, so a device with no email app just does nothing.
        launchIntent(intent);
    }

    private void onGeo(GeoParsedResult result, String barcodeValue) {

        // Coordinates are primitive doubles taken once, so every listener uses the same values.
        final double latitude = result.getLatitude();

        final double longitude = result.getLongitude();

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coordinates are appended without URL encoding, giving text such as "12.5,
                // -3.25" after the search_url prefix.
                String geoCoordinatesString = latitude + ", " + longitude;
                Uri uri = Uri.parse(getString(R.string.search_url) + geoCoordinatesString);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        action1button.setText(getString(R.string.open_in_map));

        action1button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the maps package is installed, the coordinates go to its search URL and the
                // intent is pinned to its MapsActivity class. Otherwise the same web search as the
                // search button runs.
                if (isPackageInstalled("com.google.android.apps.maps", getPackageManager())) {

                    String str = "https://www.google.com/maps/search/?api=1&query=" + latitude + "," + longitude;
                    Uri gmmIntentUri = Uri.parse(str);
                    Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    startActivity(intent);

                } else {

                    String geoCoordinatesString = latitude + ", " + longitude;
                    Uri uri = Uri.parse(getString(R.string.search_url) + geoCoordinatesString);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception becomes false.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void onIsbn(ISBNParsedResult result, String barcodeValue) {

        // The ISBN is appended to the search URL without encoding.
        final String isbn = result.getISBN();

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(getString(R.string.search_url) + isbn);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // HIDING THE BUTTON FOR ACTION 1
        if (action1button.getVisibility() == View.VISIBLE) {
            // The end state is GONE, so the button takes up no layout space; setting INVISIBLE
            // first has no lasting effect.
            action1button.setVisibility(View.INVISIBLE);
            action1button.setVisibility(View.GONE);
        }
    }

    private void onProduct(ProductParsedResult result, String barcodeValue) {

        // The product id is appended to the search URL without encoding, unlike most other
        // handlers.
        final String productID = result.getProductID();

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(getString(R.string.search_url) + productID);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // HIDING THE BUTTON FOR ACTION 1
        if (action1button.getVisibility() == View.VISIBLE) {
            // The action button ends up GONE.
            action1button.setVisibility(View.INVISIBLE);
            action1button.setVisibility(View.GONE);
        }
    }

    private void onTel(TelParsedResult result, String barcodeValue) {

        // Only the number is captured; the dial intent opens the dialer with it filled in and does
        // not place the call.
        final String number = result.getNumber();

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(getString(R.string.search_url) + Uri.encode(displayValueString));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        action1button.setText(getString(R.string.phone_call));

        action1button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.fromParts encodes the number, so characters such as '#' survive as part of
                // the tel URI.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
                startActivity(intent);
            }
        });
    }

    private void onText(TextParsedResult result, String barcodeValue) {

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain text gets only the web search and the shared copy and send buttons.
                Uri uri = Uri.parse(getString(R.string.search_url) + Uri.encode(displayValueString));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // HIDING THE BUTTON FOR ACTION 1
        if (action1button.getVisibility() == View.VISIBLE) {
            // The action button ends up GONE for plain text.
            action1button.setVisibility(View.INVISIBLE);
            action1button.setVisibility(View.GONE);
        }
    }

    private void onUri(URIParsedResult result, String barcodeValue) {

        final String uri = result.getURI();

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uriWeb = Uri.parse(getString(R.string.search_url) + Uri.encode(displayValueString));
                Intent intent = new Intent(Intent.ACTION_VIEW, uriWeb);
                startActivity(intent);
            }
        });

        // Setting the underline flag and making the view clickable and focusable lets the value
        // text act as a link to the same target as the action button.
        valueTextView.setPaintFlags(valueTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        valueTextView.setClickable(true);
        valueTextView.setFocusable(true);

        valueTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri webpage = Uri.parse(uri);
                if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
                    webpage = Uri.parse("https://" + uri);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                // The intent is started only if some app resolves it, so an unhandled scheme does
                // nothing rather than throwing.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });

        // Auto-open needs both flags; AUTO_MODE defaults to true and AUTO_OPEN to false, so links
        // are not opened automatically unless the user turned that on.
        SharedPreferences prefs = getSharedPreferences("APP_SETTING", MODE_PRIVATE);
        boolean autoMode = prefs.getBoolean("AUTO_MODE", true);
        boolean autoOpen = prefs.getBoolean("AUTO_OPEN", false);

        if (autoMode && autoOpen) {

            if (uri.toLowerCase().startsWith("http")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            }
        }

        // Only http or https links replace the generic URI label with the website label.
        if (uri.toLowerCase().startsWith("http")) {
            formatTextView.setText(getString(R.string.website_url));
        }

        // The connect button opens the same target as tapping the value text.
        action1button.setText(getString(R.string.connect));

        action1button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri webpage = Uri.parse(uri);
                if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
                    webpage = Uri.parse("https://" + uri);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });
    }

    private void onSms(final SMSParsedResult result, String barcodeValue) {

        // The body and numbers are captured once for the send listener.
        final String body = result.getBody();

        final String[] numbers = result.getNumbers();

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(getString(R.string.search_url) + Uri.encode(displayValueString));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // Numbers are joined with commas and no trailing comma, so ["111","222"] gives "111,222";
        // a null or empty array leaves "".
        String addressString = "";
        if (numbers != null) {

            for (int x = 0; x < numbers.length; x++) {
                if (x < numbers.length - 1) {
                    addressString += numbers[x] + ",";
                } else {
                    addressString += numbers[x];
                }

            }
        }

        final String finalAddressString = addressString;
        action1button.setText(getString(R.string.send_sms));

        action1button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A VIEW intent with the SMS/MMS item type and the "address" and "sms_body" extras
                // opens a messaging app with the recipients and text filled in.
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.putExtra("address", finalAddressString);
                sendIntent.putExtra("sms_body", body);
                sendIntent.setType("vnd.android-dir/mms-sms");
                startActivity(sendIntent);
            }
        });
    }

    private void onVin(VINParsedResult result, String barcodeValue) {

        // A VIN gets only the web search on the display text, and no action button.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(getString(R.string.search_url) + Uri.encode(displayValueString));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // HIDING THE BUTTON FOR ACTION 1
        if (action1button.getVisibility() == View.VISIBLE) {
            // The action button ends up GONE.
            action1button.setVisibility(View.INVISIBLE);
            action1button.setVisibility(View.GONE);
        }
    }

    private void onWifi(WifiParsedResult result, String barcodeValue) {

        // Encryption, password and SSID may be null, and each is used as it is inside the
        // listener.
        final String networkEncryption = result.getNetworkEncryption();

        final String password = result.getPassword();

        final String ssid = result.getSsid();

        // Wifi results have no web search, so the search button is set to GONE.
        searchButton.setVisibility(View.INVISIBLE);
        searchButton.setVisibility(View.GONE);

        action1button.setText(getString(R.string.connect_to_this_wifi));

        action1button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiConfiguration wifiConfig = new WifiConfiguration();
                // WifiConfiguration expects the SSID and the key inside double quotes, so an SSID
                // of net1 is stored as "net1" with the quotes included. An open network has no key.
                wifiConfig.SSID = String.format("\"%s\"", ssid);
                // "WEP" puts the quoted password in key slot 0 and uses key management NONE.
                // "nopass" is an open network with NONE. Any other value, such as "WPA", is stored
                // as a quoted pre-shared key.
                if ("WEP".equalsIgnoreCase(networkEncryption)) {
                    wifiConfig.wepKeys[0] = String.format("\"%s\"", password);
                    wifiConfig.wepTxKeyIndex = 0;
                    wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                } else if ("nopass".equalsIgnoreCase(networkEncryption)) {
                    wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                } else {
                    wifiConfig.preSharedKey = String.format("\"%s\"", password);
                }

                // The application context is used for WifiManager, so the service is not tied to
                // this activity.
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                // addNetwork returns the new network's id, or -1 if the platform rejects the
                // configuration; the next calls use that id as it is.
                int netId = wifiManager.addNetwork(wifiConfig);

                // The device first disconnects, then enableNetwork with true turns on this network
                // and disables the others, and reconnect starts joining it.
                wifiManager.disconnect();
                wifiManager.enableNetwork(netId, true);
                wifiManager.reconnect();
            }
        });

    }

    private void onDefault(String barcodeValue) {

        // HIDING THE BUTTON FOR ACTION 1
        if (action1button.getVisibility() == View.VISIBLE) {
            // The action button ends up GONE for unrecognized types.
            action1button.setVisibility(View.INVISIBLE);
            action1button.setVisibility(View.GONE);
        }

        // The default case still offers a web search on the display text.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(getString(R.string.search_url) + Uri.encode(displayValueString));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }
}
