/*
 * Lists location records as rows of the cr_row_unit layout, each showing the record's "NamaLokasi"
 * string. A recycled row is reused when given, otherwise one is inflated. Failures are logged
 * under "LokasiUnitAdapter", and the row is returned as it stands.
 */
package com.dalbeto.esalesmustika.scope.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;

import java.util.ArrayList;

/**
 * LocationAdapter Adaptor
 * 
 */
public class LocationAdapter extends ArrayAdapter<JsonRecord> {
	private TextView nameView = null;
	/**
	 * LocationAdapter constructor.
	 * @param context Application Context.
	 * @param data LocationAdapter data records.
	 */
	public LocationAdapter(Context context, ArrayList<JsonRecord> data) {
		// The layout id passed to the superclass matches the one inflated in getView.
		super(context, R.layout.cr_row_unit, data);
	}
			
	@SuppressLint("DefaultLocale")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		/** Display main Content. */
		if (convertView == null) {
			try {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				/** inflate the layout */
				convertView = inflater.inflate(R.layout.cr_row_unit, null);
			} catch (Exception | Error e) {
				Log.e("LokasiUnitAdapter", Log.getStackTraceString(e));
				// Only reached when inflation threw, so this returns null.
				return convertView;
			}
		}
		
		try {
			/** Get the record to show on screen. */
			JsonRecord rec = getItem(position);

			/** location name */
			nameView = convertView.findViewById(R.id._1_txvw_01);
			// The text is set only if the layout has this id, so a missing view leaves the row
			// blank instead of failing.
			if(nameView != null){
				nameView.setText(rec.getString("NamaLokasi"));
			}

			return convertView;

		} catch (Exception | Error e) {
			Log.e("LokasiUnitAdapter", Log.getStackTraceString(e));
			return convertView;
		}
	}
}
