/*
 * Binds a list of JSON records to rows of the cr_row_bantuan layout, showing each record's "Judul"
 * string as the row title. The host list calls getView for each visible position. A recycled row
 * is reused when one is passed in, otherwise a new one is inflated. Any failure is logged rather
 * than thrown.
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
 * BantuanAdaptor Adaptor
 * 
 */
public class BantuanAdapter extends ArrayAdapter<JsonRecord> {
	private ImageView imageView = null;
	private TextView titleView = null;
	/**
	 * BantuanAdaptor constructor.
	 * @param context Application Context.
	 * @param data BantuanAdaptor data records.
	 */
	public BantuanAdapter(Context context, ArrayList<JsonRecord> data) {
		// The layout id given to the superclass is the same one getView inflates, and the records
		// list becomes the backing list that getItem reads.
		super(context, R.layout.cr_row_bantuan, data);
	}
			
	@SuppressLint("DefaultLocale")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		/** Display main Content. */
		if (convertView == null) {
			try {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				/** inflate the layout */
				convertView = inflater.inflate(R.layout.cr_row_bantuan, null);
			} catch (Exception | Error e) {
				Log.e("CustomerAdapter", Log.getStackTraceString(e));
				// Reached only when inflation failed, so convertView is still null and null is
				// returned.
				return convertView;
			}
		}
		
		try {
			/** Get the record to show on screen. */
			JsonRecord rec = getItem(position);

			/** Title */
			titleView = convertView.findViewById(R.id._1_txvw_01);
			// The title is set only when the layout contains this id, so a layout without it gives
			// a blank row instead of an error.
			if(titleView != null){
				titleView.setText(rec.getString("Judul"));
			}

			return convertView;

		} catch (Exception | Error e) {
			Log.e("CustomerAdapter", Log.getStackTraceString(e));
			return convertView;
		}
	}
}
