/*
 * Builds a titled table of commission rows from one JSON record. The constructor inflates the
 * layout and writes the title from "NoUnit" and "Nama". It then parses the "KommKomisi" string as
 * a JSON array and passes each entry to addRow, which styles a TableRow and appends it.
 * formatNumber adds thousands separators to the three amount columns. Every failure is logged
 * under the fixed getTag value rather than thrown, so one bad entry leaves the rest of the table
 * in place.
 */
package com.dalbeto.esalesmustika.scope.komisi;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalbeto.esalesmustika.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class KomisiRowView extends LinearLayout {
    KomisiRowView(Context context, JSONObject object) {
        super(context);
        // Inflating with attachToRoot true makes the layout's views children of this view, which
        // the findViewById calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.cr_row_komisi, this, true);
        try {
            titleText = findViewById(R.id._1_txvw_01);
            table = findViewById(R.id._1_tbll_01);
            // In the layout editor no JSON is read, so only the static layout shows.
            if (!isInEditMode()){
                titleText.setText(object.getString("NoUnit") + " - " + object.getString("Nama"));
                String col[];
                boolean isRedText = false, isGrayRow = true;
                // counts only rows that were parsed, so the striping skips broken entries
                int rowCount = 0;
                // "KommKomisi" holds JSON text rather than a nested array, hence the second parse.
                // If the key is missing or the text is malformed, the outer catch logs it and the
                // table stays empty.
                JSONArray array = new JSONArray(object.getString("KommKomisi"));
                for (int i = 0; i < array.length(); i++) {
                    try {
                        // The constructor parameter is reused for each entry; this is harmless
                        // because the title has already been read from the outer record.
                        object = array.getJSONObject(i);
                        // A missing "SyaratCair", "Komisi" or amount key throws here or below, so
                        // that entry is logged and skipped without counting toward the stripes.
                        isRedText = object.getBoolean("SyaratCair");
                        col = new String[]{
                                object.getString("Komisi"),
                                formatNumber(String.valueOf(object.getLong("Nilai"))),
                                formatNumber(String.valueOf(object.getLong("PPh"))),
                                formatNumber(String.valueOf(object.getLong("Pelunasan")))
                        };
                        rowCount++;
                        // Stripes start from the first parsed row: rowCount 1 gives false
                        // (colorDefault), 2 gives true (colorGray), 3 gives false again.
                        isGrayRow = (rowCount % 2 == 0);
                        addRow(table, col, isGrayRow, isRedText);
                    } catch (Exception | Error e) {
                        Log.e(getTag(), Log.getStackTraceString(e));
                    }
                }
            }
        } catch (Exception | Error e) {
            Log.e(getTag(), Log.getStackTraceString(e));
        }
    }


    /**
     * Walks the digits from the right, adding a comma after every third one unless it is the
     * leftmost, then reverses the result. For "1234567" the reversed text is "765,432,1", which
     * becomes "1,234,567". For "123", step 3 equals the length, so no comma is added. An empty
     * string returns "".
     */
    public String formatNumber(String s) {
        String result = "";
        StringBuilder reversed = new StringBuilder();
        int step = 1;
        for (int i = s.length() - 1; i >= 0; i--) {
            reversed.append(s.charAt(i));
            if (step % 3 == 0 && step != s.length() && step > 1) {
                reversed.append(",");
            }
            step++;
        }
        // The second pass reverses the builder back into reading order.
        for (int i = reversed.length() - 1; i >= 0; i--) {
            result += reversed.charAt(i);
        }
        return result;
    }

    /**
     * Adds one TextView per string in col. isGrayRow picks colorGray or colorDefault for the
     * background, and isRedText picks colorRed or colorBlack for the text. A cell whose text
     * equals col[0] is start-aligned; all others are end-aligned, so the amount columns line up on
     * the right.
     */
    protected void addRow(TableLayout table, String[] col, boolean isGrayRow, boolean isRedText) {
        try {
            int bg = (isGrayRow) ? R.color.colorGray : R.color.colorDefault;
            TableRow row = new TableRow(getContext());
            TextView text;
            for (String item : col) {
                text = new TextView(getContext());
                text.setText(((item == null) ? "-" : item));
                text.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                text.setTextColor(ContextCompat.getColor(getContext(), (isRedText) ? R.color.colorRed : R.color.colorBlack));
                text.setTextAlignment((item.equals(col[0])) ? View.TEXT_ALIGNMENT_TEXT_START : View.TEXT_ALIGNMENT_TEXT_END);
                row.addView(text);
            }
            row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
            row.setBackgroundColor(ContextCompat.getColor(getContext(), bg));
            table.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

        } catch (Exception | Error e) {
            Log.e(getTag(), Log.getStackTraceString(e));
        }
    }

    private TableLayout table;
    private TextView titleText;

    /**
     * Returns a constant, so the log calls above always use this tag, whatever has been stored
     * with setTag.
     */
    @Override
    public String getTag(){
        return "KomisiCView";
    }
}
