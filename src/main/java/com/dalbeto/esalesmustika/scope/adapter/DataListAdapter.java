/*
 * Fills list rows for JsonRecord items from the cr_row_unit layout, showing each record's "NoUnit"
 * value and its "Status" text, coloured by status. getView reuses the recycled row when one is
 * given and inflates a new one otherwise, then looks up the row's views and binds the record at
 * that position. Any failure while binding is logged, and the row is returned as it stands.
 */
package com.dalbeto.esalesmustika.scope.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;

import java.util.ArrayList;

public class DataListAdapter extends ArrayAdapter<JsonRecord> {

    /**
     * These view fields are shared by every getView call and reassigned for each row bound, so
     * they only hold the views of the last row drawn.
     */
    private ImageView imageView = null;
    private TextView nameView = null;
    private TextView statusView = null;
    private String label = null;


    public DataListAdapter(Context context, ArrayList<JsonRecord> items) {
        super(context, R.layout.cr_row_unit, items);
    }

    /**
     * Same as the two-argument form but also keeps a label; the other constructor leaves it null.
     */
    public DataListAdapter(Context context, ArrayList<JsonRecord> items, String label) {
        super(context, R.layout.cr_row_unit, items);
        this.label = label;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        try {
            // A recycled row is reused as is; a new one is inflated only when the list passes
            // none.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.cr_row_unit, null);
            }

            JsonRecord record = getItem(position);

            nameView = view.findViewById(R.id._1_txvw_01);
            if (nameView != null) {
                nameView.setText(record.getString("NoUnit"));
            }

            statusView = view.findViewById(R.id._1_txvw_02);
            if (statusView != null) {
                statusView.setText(record.getString("Status"));
                // Comparison ignores case; any status other than available or sold takes the plain
                // colour of the name, not one left from a recycled row.
                if(record.getString("Status").equalsIgnoreCase("available")){
                    statusView.setTextColor(ContextCompat.getColor(getContext(),R.color.colorBlue));
                }else if(record.getString("Status").equalsIgnoreCase("sold")){
                    statusView.setTextColor(ContextCompat.getColor(getContext(),R.color.colorRed));
                }else{
                    statusView.setTextColor(nameView.getTextColors());
                }
            }

            imageView = view.findViewById(R.id._1_imvw_01);
        } catch (Exception | Error ex) {
            Log.e("UnitAdapter", Log.getStackTraceString(ex));
        }

        return view;
    }
}
