/*
 * Shows news records as rows of the cr_row_news layout, each with a title, a date and a picture.
 * getView fills in the "Judul" text and turns the "Tgl" timestamp into day, short month and year
 * via formatDate and reformatDate. It hands "LinkImage" to Universal Image Loader for asynchronous
 * display. Every view is optional in the layout, and any failure is logged under "UnitAdapter"
 * with the row returned as filled so far.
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
import com.loopj.android.image.SmartImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * NewsAdapter Adaptor
 * 
 */
public class NewsAdapter extends ArrayAdapter<JsonRecord> {
	private ImageView photoView = null;
	private TextView titleView = null;
	private TextView dateView = null;
	/**
	 * NewsAdapter constructor.
	 * @param context Application Context.
	 * @param data NewsAdapter data records.
	 */
	public NewsAdapter(Context context, ArrayList<JsonRecord> data) {
		super(context, R.layout.cr_row_news, data);
	}

	@SuppressLint("SimpleDateFormat")
	public String formatDate(String date, String dateFormat) {
		// Timestamps must be in this fixed form; formatDate only supplies it as the parse pattern
		// for reformatDate.
		String format = "yyyy-MM-dd'T'HH:mm:ss";
		return reformatDate(date, format, dateFormat);
	}
	
	@SuppressLint("SimpleDateFormat")
	public String reformatDate(String date, String sdfpattern, String sdfformattext) {
		String res = "";
		// A fresh SimpleDateFormat pair is built for each call, using the default locale and time
		// zone. Null or unparseable input is logged, and an empty string is returned.
		try {
			Date dt;
			long milis;
			SimpleDateFormat sdfparse = new SimpleDateFormat(sdfpattern);
			dt = sdfparse.parse(date);
			milis = dt.getTime();
			
			SimpleDateFormat sdfformat = new SimpleDateFormat(sdfformattext);
			res = sdfformat.format(milis);
		} catch(Exception | Error e) {
			Log.e("UnitAdapter", Log.getStackTraceString(e));
		}
		return res;
	}
			
	@SuppressLint("DefaultLocale")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		/** Display main Content. */
		if (convertView == null) {
			try {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				/** inflate the layout */
				convertView = inflater.inflate(R.layout.cr_row_news, null);
			} catch (Exception | Error e) {
				Log.e("UnitAdapter", Log.getStackTraceString(e));
				return convertView;
			}
		}
		
		try {
			/** Get the record to show on screen. */
			JsonRecord rec = getItem(position);

			/** set title view */
			titleView = convertView.findViewById(R.id._1_txvw_01);
			if(titleView != null){
				titleView.setText(rec.getString("Judul"));
			}

			/** news date */
			dateView = convertView.findViewById(R.id._1_txvw_02);
			if(dateView != null){
				dateView.setText(formatDate(rec.getString("Tgl"),"dd MMM yyyy"));
			}

			/** photo view */
			photoView = (SmartImageView) convertView.findViewById(R.id._1_imvw_01);
			if (photoView != null) {
				// Centre-crop fills the whole view and trims whatever part of the downloaded image
				// overflows it.
				photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage(rec.getString("LinkImage"), photoView);
			}

			return convertView;

		} catch (Exception | Error e) {
			Log.e("UnitAdapter", Log.getStackTraceString(e));
			return convertView;
		}
	}
}
