/*
 * Checks ScannedResultActivity on twelve kinds of code through real scans. Codes renders the text,
 * MainActivity's barcode callback receives it, and the result screen is built from the intent the
 * scanner starts. Tests cover each kind's label, icon and display text, and that each scan adds
 * one history row. They also cover the intents the action button sends, Wi-Fi networks added
 * through WifiManager, vCard phone types, event end times, coordinates including negative ones,
 * copy, share and web search, and auto-open of http links.
 */
package zenmevia.life.qrscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ResultTest {

    /**
     * MECARD names are last,first, so Doe,John is shown and sent as John Doe.
     */
    private static final String CONTACT = "MECARD:N:Doe,John;TEL:5551234;;";
    /**
     * One To, two Cc and one Bcc address, with subject and body; the display lists Bcc, Cc, To,
     * Subject and Body in that order.
     */
    private static final String EMAIL = "mailto:a@b.com?cc=c@d.com,e@f.com&bcc=g@h.com&subject=Hi&body=Yo";
    /**
     * A timed event in UTC whose DTSTART equals the 1798797600000 ms begin time the action tests
     * check.
     */
    private static final String EVENT = "BEGIN:VEVENT\nSUMMARY:Meet\nDTSTART:20270101T100000Z\nDTEND:20270101T110000Z\nEND:VEVENT";

    /** Scans the code on the scanner screen and opens the result screen it starts. */
    static ScannedResultActivity open(String text, BarcodeFormat format) throws Exception {
        MainActivity main = ScannerTest.start(true);
        Codes.scan(main, text, format);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The scanner's started intent is replayed into a fully set up result screen, so its
        // display and saving run as they do after a real scan.
        return Robolectric.buildActivity(ScannedResultActivity.class, intent).setup().get();
    }

    static int historySize() {
        // Counts history rows by reading the whole database into a list.
        ArrayList<HistoryItem> list = new ArrayList<>();
        HistoryActivity.readListFromDB(RuntimeEnvironment.getApplication(), list);
        return list.size();
    }

    private static String text(ScannedResultActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void eachTypeShowsItsIconLabelAndTextAndIsSavedOnce() throws Exception {
        // Each row holds text, barcode format, label, icon resource and the full display text, or
        // null where only part of the text is checked after the loop. An EAN-13 starting with 978
        // is labeled ISBN, while 4006381333931 stays Product.
        Object[][] cases = {
                {CONTACT, BarcodeFormat.QR_CODE, "Contact", R.drawable.type_addressbook, "Name : John Doe\nPhone number  : 5551234"},
                {EMAIL, BarcodeFormat.QR_CODE, "E-mail", R.drawable.type_email, "Bcc : g@h.com\nCc : c@d.com, e@f.com\nTo : a@b.com\nSubject : Hi\nBody : Yo"},
                {"4006381333931", BarcodeFormat.EAN_13, "Product", R.drawable.type_product, "4006381333931"},
                {"https://example.com", BarcodeFormat.QR_CODE, "Website", R.drawable.type_uri, "https://example.com"},
                {"hello", BarcodeFormat.QR_CODE, "Text", R.drawable.type_text, "hello"},
                {"geo:40.5,3.25", BarcodeFormat.QR_CODE, "Location", R.drawable.type_geo, "Latitude : 40.5\nLongitude : 3.25"},
                {"tel:5551234", BarcodeFormat.QR_CODE, "Phone", R.drawable.type_telephone, "Phone number : 5551234"},
                {"smsto:5551234:hello", BarcodeFormat.QR_CODE, "SMS", R.drawable.type_sms, "Phone number : 5551234\nBody : hello"},
                {EVENT, BarcodeFormat.QR_CODE, "Event", R.drawable.type_calendar, null},
                {"WIFI:S:home;T:WPA;P:secret;;", BarcodeFormat.QR_CODE, "Wi-Fi", R.drawable.type_wifi, "SSID : home\nPassword : secret"},
                {"9780201379624", BarcodeFormat.EAN_13, "ISBN", R.drawable.type_isbn, "9780201379624"},
                {"1M8GDM9AXKP042788", BarcodeFormat.CODE_39, "Vehicle identification number", R.drawable.type_vin, null},
        };
        for (int i = 0; i < cases.length; i++) {
            Object[] c = cases[i];
            ScannedResultActivity result = open((String) c[0], (BarcodeFormat) c[1]);
            assertEquals(c[2], text(result, R.id.format_type_text));
            ImageView icon = result.findViewById(R.id.scanned_result_type_icon);
            assertEquals((int) c[3], shadowOf(icon.getDrawable()).getCreatedFromResId());
            if (c[4] != null) {
                assertEquals(c[4], text(result, R.id.value_text));
            }
            // Every scan adds exactly one row, so after case i (counted from 0) history holds i +
            // 1; a double or skipped save breaks the count.
            assertEquals(i + 1, historySize());
        }
        // The event and VIN texts are checked only in part: the event text must contain its
        // summary, and the VIN text must end with its VIN line.
        assertTrue(text(open(EVENT, BarcodeFormat.QR_CODE), R.id.value_text).contains("Summary : Meet"));
        assertTrue(text(open("1M8GDM9AXKP042788", BarcodeFormat.CODE_39), R.id.value_text)
                .endsWith("VIN : 1M8GDM9AXKP042788"));
    }

    /** Taps the type's action button and returns the intent it sends. */
    private static Intent action(String text, BarcodeFormat format) throws Exception {
        ScannedResultActivity result = open(text, format);
        result.findViewById(R.id.action1_button).performClick();
        return shadowOf(result).getNextStartedActivity();
    }

    @Test
    public void eachTypeActionSendsItsIntent() throws Exception {
        Intent contact = action(CONTACT, BarcodeFormat.QR_CODE);
        assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
        assertEquals("John Doe", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        // The single TEL field becomes one phone row in the DATA list.
        assertEquals(1, contact.getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA).size());

        Intent email = action(EMAIL, BarcodeFormat.QR_CODE);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("a@b.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hi", email.getStringExtra(Intent.EXTRA_SUBJECT));

        Intent event = action(EVENT, BarcodeFormat.QR_CODE);
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("Meet", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(1798797600000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        // The location action opens a web search for the latitude, a comma and space, then the
        // longitude.
        assertEquals("https://www.google.com/search?q=40.5, 3.25",
                action("geo:40.5,3.25", BarcodeFormat.QR_CODE).getData().toString());
        Intent dial = action("tel:5551234", BarcodeFormat.QR_CODE);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());

        Intent sms = action("smsto:5551234:hello", BarcodeFormat.QR_CODE);
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("5551234", sms.getStringExtra("address"));
        assertEquals("hello", sms.getStringExtra("sms_body"));

        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // The package manager resolves nothing by default, so a browser is registered for the
        // URL's view intent before the website action is tapped.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(browse, browser);
        assertEquals(Uri.parse("https://example.com"), action("https://example.com", BarcodeFormat.QR_CODE).getData());

        // The Wi-Fi action adds a network through WifiManager; its SSID is stored in double
        // quotes, as WifiConfiguration expects.
        action("WIFI:S:home;T:WPA;P:secret;;", BarcodeFormat.QR_CODE);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        assertEquals("\"home\"", wifi.getConfiguredNetworks().get(0).SSID);
        action("WIFI:S:open;T:nopass;;", BarcodeFormat.QR_CODE);
        action("WIFI:S:old;T:WEP;P:abcde;;", BarcodeFormat.QR_CODE);
        // Networks keep the order they were added in. Index 1 is the open one, with key management
        // NONE and no PSK. Index 2 is the WEP one, with its key quoted in wepKeys[0] and no PSK.
        WifiConfiguration open = wifi.getConfiguredNetworks().get(1);
        WifiConfiguration wep = wifi.getConfiguredNetworks().get(2);
        assertEquals("\"open\"", open.SSID);
        assertNull(open.preSharedKey);
        assertTrue(open.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertEquals("\"abcde\"", wep.wepKeys[0]);
        assertNull(wep.preSharedKey);

        // Plain text has no action, so its button is hidden.
        assertEquals(View.GONE, open("hello", BarcodeFormat.QR_CODE).findViewById(R.id.action1_button).getVisibility());
    }

    @Test
    public void contactPhoneTypesAndEventEndsFollowTheirRules() throws Exception {
        // vCard TEL types map in field order: WORK to TYPE_WORK, CELL to TYPE_MOBILE, FAX to
        // TYPE_FAX_WORK and HOME to TYPE_HOME.
        Intent contact = action("BEGIN:VCARD\nN:Doe;Jane\nTEL;TYPE=WORK:111\nTEL;TYPE=CELL:222\n"
                + "TEL;TYPE=FAX:333\nTEL;TYPE=HOME:444\nEND:VCARD", BarcodeFormat.QR_CODE);
        ArrayList<ContentValues> rows = contact.getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA);
        int[] types = {Phone.TYPE_WORK, Phone.TYPE_MOBILE, Phone.TYPE_FAX_WORK, Phone.TYPE_HOME};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], (int) rows.get(i).getAsInteger(Phone.TYPE));
        }

        // A date-only DTSTART makes an all-day event that ends 86400000 ms, one day, after its
        // start.
        Intent allDay = action("BEGIN:VEVENT\nSUMMARY:Day\nDTSTART;VALUE=DATE:20270101\nEND:VEVENT", BarcodeFormat.QR_CODE);
        long start = allDay.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
        assertTrue(allDay.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false));
        assertEquals(start + 86400000L, allDay.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        // With no DTEND, a timed event ends at its start, the same 1798797600000 ms.
        Intent timed = action("BEGIN:VEVENT\nSUMMARY:Call\nDTSTART:20270101T100000Z\nEND:VEVENT", BarcodeFormat.QR_CODE);
        assertEquals(1798797600000L, timed.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    @Test
    public void coordinatesShowWhenTheCodeCarriesThemNegativeOnesIncluded() throws Exception {
        assertEquals("Latitude : -33.8568\nLongitude : 151.2153",
                text(open("geo:-33.8568,151.2153", BarcodeFormat.QR_CODE), R.id.value_text));
        // -74.0060 shows as -74.006, so coordinates are parsed as numbers rather than copied as
        // text, and the minus sign is kept.
        assertEquals("Latitude : 40.7128\nLongitude : -74.006",
                text(open("geo:40.7128,-74.0060", BarcodeFormat.QR_CODE), R.id.value_text));
        // An event's GEO value puts a semicolon between latitude and longitude and shows the same
        // two lines; an event without GEO shows neither.
        String event = text(open("BEGIN:VEVENT\nSUMMARY:Meet\nDTSTART:20270101T100000Z\nGEO:-33.8568;151.2153\nEND:VEVENT",
                BarcodeFormat.QR_CODE), R.id.value_text);
        assertTrue(event.contains("Latitude : -33.8568\nLongitude : 151.2153"));
        assertFalse(text(open(EVENT, BarcodeFormat.QR_CODE), R.id.value_text).contains("itude"));
    }

    @Test
    public void copyShareAndWebSearchUseTheDisplayText() throws Exception {
        ScannedResultActivity result = open("hello", BarcodeFormat.QR_CODE);
        // Copy puts the display text on the clipboard and toasts; share wraps an ACTION_SEND with
        // that text in a chooser.
        result.findViewById(R.id.copy_to_clipboard_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) result.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard.", ShadowToast.getTextOfLatestToast());

        result.findViewById(R.id.send_button).performClick();
        Intent chooser = shadowOf(result).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT));

        result.findViewById(R.id.search_on_web_button).performClick();
        // The web search passes the display text as its query.
        assertEquals("https://www.google.com/search?q=hello", shadowOf(result).getNextStartedActivity().getDataString());
    }

    @Test
    public void autoOpenOpensHttpLinksAtOnce() throws Exception {
        // With AUTO_OPEN on, just building the result screen for an http link starts ACTION_VIEW
        // for it, with no tap.
        Codes.settings().edit().putBoolean(ModeActivity.AUTO_OPEN, true).apply();
        ScannedResultActivity result = open("http://example.com/page", BarcodeFormat.QR_CODE);
        Intent intent = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.com/page", intent.getDataString());
    }
}
