/*
 * Lists report records as rows of the cr_row_laporan layout, showing each record's "Laporan"
 * string as the title. A recycled row is reused or a new one is inflated. Failures are logged
 * under "LaporanAdapter", and the current row is returned.
 */
package com.dalbeto.esalesmustika.scope.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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

/**
 * ReportList Adaptor
 * 
 */
public class ReportListAdapter extends ArrayAdapter<JsonRecord> {
	private ImageView imageView = null;
	private TextView titleView = null;
	/**
	 * ReportListAdaptor constructor.
	 * @param context Application Context.
	 * @param data ReportListAdaptor data records.
	 */
	public ReportListAdapter(Context context, ArrayList<JsonRecord> data) {
		// The layout given to the superclass matches the one getView inflates.
		super(context, R.layout.cr_row_laporan, data);
	}
			
	@SuppressLint("DefaultLocale")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		/** Display main Content. */
		if (convertView == null) {
			try {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				/** inflate the layout */
				convertView = inflater.inflate(R.layout.cr_row_laporan, null);
			} catch (Exception | Error e) {
				Log.e("LaporanAdapter", Log.getStackTraceString(e));
				// Inflation threw, so null is returned.
				return convertView;
			}
		}
		
		try {
			/** Get the record to show on screen. */
			JsonRecord rec = getItem(position);

			/** picture view */
			imageView = convertView.findViewById(R.id._1_imvw_01);

			/** Report title */
			titleView = convertView.findViewById(R.id._1_txvw_01);
			// The title view is used without a null check. A layout lacking this id throws here,
			// and the catch logs it and returns the row untitled.
			titleView.setText(rec.getString("Laporan"));

			return convertView;

		} catch (Exception | Error e) {
			Log.e("LaporanAdapter", Log.getStackTraceString(e));
			return convertView;
		}
	}

}
