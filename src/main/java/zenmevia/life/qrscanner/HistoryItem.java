/*
 * Holds one history record as four strings: raw scanned text, display text, a BarcodeFormat
 * constant name, and scan time in epoch milliseconds.
 */
package zenmevia.life.qrscanner;

public class HistoryItem {

    public String rawString;
    public String valueString;
    public String barcodeFormat;
    public String time;

    public HistoryItem(String rawString, String valueString, String barcodeFormat, String time) {
        super();
        this.rawString = rawString;
        this.valueString = valueString;
        this.barcodeFormat = barcodeFormat;
        this.time = time;
    }

}
