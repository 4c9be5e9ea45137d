/*
 * Feeds a spinner from a list of JSON objects and renders each object's "Nama" field in the same
 * dropdown row layout, for both the selected view and the open list. The simple_spinner_item
 * layout passed to the base class is never used for rendering, because both view methods inflate
 * their own row.
 */
package com.dalbeto.esalesmustika.scope.prospek.adapter;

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

public class JsonSpinnerAdapter extends ArrayAdapter<JSONObject> {

	private LayoutInflater inflater = null;
	private List<JSONObject> items = null;

	public JsonSpinnerAdapter(Context context, List<JSONObject> items) {
		super(context, android.R.layout.simple_spinner_item, items);
		inflater = LayoutInflater.from(context);
		this.items = items;
	}
	
    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
		view = inflater.inflate(R.layout.row_dropdown_text, parent, false);

		TextView text = view.findViewById(R.id.r_txvw_text);
		try {
			JSONObject row = items.get(position);
			// A missing "Nama" key throws JSONException, which is logged under the class name, and
			// the row is still returned with its layout's default text.
			text.setText(row.getString("Nama"));
		} catch (JSONException ex) {
			Log.e(getClass().getSimpleName(), ex.toString());
		}
		return view;
    }

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		view = inflater.inflate(R.layout.row_dropdown_text, parent, false);

		TextView text = view.findViewById(R.id.r_txvw_text);
		try {
			JSONObject row = items.get(position);
			text.setText(row.getString("Nama"));
		} catch (JSONException ex) {
			Log.e(getClass().getSimpleName(), ex.toString());
		}
		return view;
	}
}
