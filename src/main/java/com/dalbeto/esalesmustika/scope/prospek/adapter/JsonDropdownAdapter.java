/*
 * Presents a list of JSON objects in a dropdown, showing each object's "Nama" field in both the
 * closed view and the open list. getItem hands back the whole JSONObject, so callers can read the
 * object's other fields after a selection. The constructor takes a raw List and keeps it as a list
 * of JSONObject, so its elements must be JSONObject instances.
 */
package com.dalbeto.esalesmustika.scope.prospek.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalbeto.esalesmustika.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonDropdownAdapter extends ArrayAdapter {

    private Context context;
    private List<JSONObject> items;

    /**
     * textViewResourceId reaches only the base class, because both view methods inflate the
     * dropdown row layout themselves.
     */
    public JsonDropdownAdapter(Context context, int textViewResourceId, List items) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.context = context;
    }

    public JSONObject getJsonItem(int index) {
        return this.items.get(index);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.row_dropdown_text, parent, false);
        TextView text = view.findViewById(R.id.r_txvw_text);
        try {
            JSONObject row = items.get(position);
            // An object without a "Nama" key throws JSONException, which is printed, and the row
            // keeps the text its layout defines.
            text.setText(row.getString("Nama"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Overriding this means callers of getItem, such as AdapterView.getItemAtPosition, receive the
     * JSONObject at that index.
     */
    @Override
    public Object getItem(int index) {
        return getJsonItem(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.row_dropdown_text, parent, false);
        TextView text = view.findViewById(R.id.r_txvw_text);
        try {
            JSONObject row = items.get(position);
            text.setText(row.getString("Nama"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }
}
