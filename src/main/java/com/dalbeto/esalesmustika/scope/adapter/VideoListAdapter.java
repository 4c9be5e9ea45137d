/*
 * Shows a list of JSONObject videos, each row giving its "Nama" as title and its "Ket" as
 * subtitle.
 */
package com.dalbeto.esalesmustika.scope.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalbeto.esalesmustika.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoListAdapter extends ArrayAdapter<JSONObject> {

    private LayoutInflater inflater;
    private List<JSONObject> items;


    public VideoListAdapter(Context context, List<JSONObject> items) {
        super(context, R.layout.row_list_video, items);
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, without reusing convertView; passing the parent
        // with false applies its layout params without attaching, since the list attaches the
        // returned row itself.
        View row = inflater.inflate(R.layout.row_list_video, parent, false);
        TextView title = row.findViewById(R.id.txvw_title);
        TextView subtitle = row.findViewById(R.id.txvw_subtitle);

        try {
            JSONObject item = items.get(position);

            title.setText(item.getString("Nama"));
            subtitle.setText(item.getString("Ket"));

        } catch (JSONException ex) {
            Log.e(getClass().getSimpleName(), ex.toString(), ex);
        }
        return row;
    }
}
