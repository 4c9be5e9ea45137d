/*
 * Shows customer JSON records as rows of the cr_row_customer layout, filling in the "Nama" and
 * "NoUnit" strings of the record at each position. getView reuses an existing row when given one
 * and inflates a fresh one otherwise. Errors in either step are logged under the "CustomerAdapter"
 * tag, and the row is returned, possibly null or only partly filled.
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
 * CustomerAdapter Adaptor
 * 
 */
public class CustomerAdapter extends ArrayAdapter<JsonRecord> {
	private ImageView photoView = null;
	private TextView nameView = null;
	private TextView unitView = null;
	/**
	 * CustomerAdaptor constructor.
	 * @param context Application Context.
	 * @param data CustomerAdaptor data records.
	 */
	public CustomerAdapter(Context context, ArrayList<JsonRecord> data) {
		// The superclass receives the same layout id that getView inflates, and the given list
		// backs getItem.
		super(context, R.layout.cr_row_customer, data);
	}
			
	@SuppressLint("DefaultLocale")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		/** Display main Content. */
		if (convertView == null) {
			try {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				/** inflate the layout */
				convertView = inflater.inflate(R.layout.cr_row_customer, null);
			} catch (Exception | Error e) {
				Log.e("CustomerAdapter", Log.getStackTraceString(e));
				// Reached only when inflation threw, so the returned view is null.
				return convertView;
			}
		}
		
		try {
			/** Get the record to show on screen. */
			JsonRecord rec = getItem(position);

			/** picture view */
			photoView = convertView.findViewById(R.id._1_imvw_01);

			/** Customer name */
			nameView = convertView.findViewById(R.id._1_txvw_01);

			/** Unit no */
			unitView = convertView.findViewById(R.id.txvw_noUnitCustomer);

			// These views are used without a null check. If the layout lacks either id, the call
			// throws and the catch below logs it; when only the unit view is missing, the name has
			// already been set.
			nameView.setText(rec.getString("Nama"));
			unitView.setText(rec.getString("NoUnit"));

			return convertView;

		} catch (Exception | Error e) {
			Log.e("CustomerAdapter", Log.getStackTraceString(e));
			return convertView;
		}
	}
}
