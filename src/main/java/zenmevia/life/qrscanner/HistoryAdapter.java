/*
 * Shows the saved scan history in a RecyclerView, one row per HistoryItem, with a type icon,
 * display text and formatted scan time. For each row, onBindViewHolder reloads the record from the
 * database by its time key, rebuilds a zxing Result and ParsedResult from the stored strings, and
 * picks the icon from the parsed type. Tapping a row puts the parsed result into ResultSingleton
 * and opens ScannedResultActivity. The delete button asks for confirmation, removes the record
 * from the database by the same time key, and tells HistoryActivity to refresh its count.
 */
package zenmevia.life.qrscanner;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    /**
     * The hosting activity is used as the Context for resources and dialogs, and also as the
     * target of showListSize after a delete.
     */
    private final HistoryActivity historyActivityContext;
    /**
     * Rows in display order; each entry's time string is the key that getItemFromDB and
     * deleteItemToDB look records up by.
     */
    private ArrayList<HistoryItem> list;

    public HistoryAdapter(ArrayList<HistoryItem> list, HistoryActivity historyActivityContext) {
        this.list = list;
        this.historyActivityContext = historyActivityContext;
    }

    @Override
    public @NonNull
    HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the row itself while still
        // applying the parent's layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item, parent, false);
        return new HistoryViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final HistoryViewHolder holder, int position) {

        // The list entry only gives the key; the full record, including raw text and barcode
        // format, comes from the database.
        final HistoryItem item = HistoryActivity.getItemFromDB(historyActivityContext, list.get(holder.getAdapterPosition()).time);

        //Make ParsedResult and Result again from serialized data stored in database
        long parsedTime = Long.parseLong(item.time);
        // BarcodeFormat.valueOf needs the stored string to be an exact enum constant name, or it
        // throws IllegalArgumentException; the raw bytes and result points are passed as null
        // because only the text and format are stored.
        final Result result = new Result(item.rawString, null, null, BarcodeFormat.valueOf(item.barcodeFormat), parsedTime);
        // ResultParser inspects the text to classify it, so a stored "tel:..." string comes back
        // as TEL and maps to the telephone icon below.
        final ParsedResult parsedResult = ResultParser.parseResult(result);
        final ParsedResultType type = parsedResult.getType();

        switch (type) {
            case ADDRESSBOOK:
                holder.itemIcon.setImageDrawable(historyActivityContext.getResources().getDrawable(R.drawable.type_addressbook));
                break;
            case EMAIL_ADDRESS:
                holder.itemIcon.setImageDrawable(historyActivityContext.getResources().getDrawable(R.drawable.type_email));
                break;
            case PRODUCT:
                holder.itemIcon.setImageDrawable(historyActivityContext.getResources().getDrawable(R.drawable.type_product));
                break;
            case URI:
                holder.itemIcon.setImageDrawable(historyActivityContext.getResources().getDrawable(R.drawable.type_uri));
                break;
            case TEXT:
                holder.itemIcon.setImageDrawable(historyActivityContext.getResources().getDrawable(R.drawable.type_text));
                break;
            case GEO:
                holder.itemIcon.setImageDrawable(historyActivityContext.getResources().getDrawable(R.drawable.type_geo));
                break;
            case TEL:
                holder.itemIcon.setImageDrawable(historyActivityContext.getResources().getDrawable(R.drawable.type_telephone));
                break;
            case SMS:
                holder.itemIcon.setImageDrawable(historyActivityContext.getResources().getDrawable(R.drawable.type_sms));
                break;
            case CALENDAR:
                holder.itemIcon.setImageDrawable(historyActivityContext.getResources().getDrawable(R.drawable.type_calendar));
                break;
            case WIFI:
                holder.itemIcon.setImageDrawable(historyActivityContext.getResources().getDrawable(R.drawable.type_wifi));
                break;
            case ISBN:
                holder.itemIcon.setImageDrawable(historyActivityContext.getResources().getDrawable(R.drawable.type_isbn));
                break;
            case VIN:
                holder.itemIcon.setImageDrawable(historyActivityContext.getResources().getDrawable(R.drawable.type_vin));
                break;
            // Any parsed type not listed above falls back to the generic icon.
            default:
                holder.itemIcon.setImageDrawable(historyActivityContext.getResources().getDrawable(R.drawable.type_default));
                break;
        }

        // The display text comes from the in-memory list entry, not from the database record
        // reloaded above.
        holder.valueString.setText(list.get(holder.getAdapterPosition()).valueString);

        String pastTime = list.get(holder.getAdapterPosition()).time;

        // The time string is epoch milliseconds; a non-numeric value throws NumberFormatException
        // here.
        long time = Long.parseLong(pastTime);
        String date = getDate(time, historyActivityContext.getString(R.string.date_time_format), historyActivityContext);

        holder.dateTime.setText(date);

        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ScannedResultActivity.class);
                // The same text and format are sent under two keys each, so whichever key the
                // receiving activity reads finds a value.
                intent.putExtra("TEXT", result.getText());
                intent.putExtra("FORMAT", result.getBarcodeFormat().toString());
                intent.putExtra("BARCODE_FORMAT", result.getBarcodeFormat().toString());
                intent.putExtra("BARCODE_VALUE", result.getText());
                intent.putExtra("PARSED_RESULT_TYPE", type.name());
                intent.putExtra("PREVIEW_BITMAP", 0);
                // The display string is built here from the ParsedResult, because the ParsedResult
                // object itself is not put into the Intent.
                intent.putExtra("DISPLAY_VALUE_STRING", MainActivity.getDisplayValueString(parsedResult, historyActivityContext));


                intent.putExtra("FROM_HISTORY", "from_history");

                // The ParsedResult and its type go through ResultSingleton instead of the Intent,
                // and they are set before startActivity so the new activity finds them already in
                // place.
                ResultSingleton.getInstance().setParsedResult(parsedResult);
                ResultSingleton.getInstance().setParsedResultType(type);

                view.getContext().startActivity(intent);
            }
        });

        holder.deleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle(historyActivityContext.getString(R.string.ask_delete));
                builder.setPositiveButton(historyActivityContext.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The position is read again when Yes is pressed, not when the row was
                        // bound, so the key matches the row the holder shows at that moment.
                        HistoryItem item = HistoryActivity.getItemFromDB(historyActivityContext, list.get(holder.getAdapterPosition()).time);
                        HistoryActivity.deleteItemToDB(v.getContext(), item.time);
                        // This only deletes from the database; the adapter's own list is not
                        // changed in this method.
                        historyActivityContext.showListSize();

                    }
                });
                builder.setNegativeButton(historyActivityContext.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                final AlertDialog finalAlert = builder.create();

                // Dialog buttons are created when the dialog is shown, so their text size can only
                // be set from onShow.
                finalAlert.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        finalAlert.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(16);
                        finalAlert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(16);
                    }
                });
                finalAlert.show();
            }
        });

    }

    /**
     * Formats epoch milliseconds with the given SimpleDateFormat pattern in the device's default
     * locale and time zone; the context argument is not read. For example, pattern "HH:mm" with
     * 90000 ms in a UTC zone gives "00:01".
     */
    public static String getDate(long milliSeconds, String dateFormat, @SuppressWarnings("unused") Context context) {

        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);

        return formatter.format(calendar.getTime());
    }


    /**
     * Looks up each row view once in the constructor so later binds reuse the references instead
     * of searching the layout again.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder {

        TextView dateTime;
        TextView valueString;
        LinearLayout linearLayout;
        ImageButton deleteItem;
        ImageView itemIcon;

        HistoryViewHolder(View itemView) {
            super(itemView);

            dateTime = itemView.findViewById(R.id.item_time_text);
            valueString = itemView.findViewById(R.id.item_value_text);
            linearLayout = itemView.findViewById(R.id.item_layout);
            deleteItem = itemView.findViewById(R.id.delete_item);
            itemIcon = itemView.findViewById(R.id.item_image_icon);

        }

    }


    @Override
    public int getItemCount() {
        // A null list is reported as zero rows rather than throwing.
        return list != null ? list.size() : 0;
    }

}
