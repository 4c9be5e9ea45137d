/*
 * Renders closing records as rows of the cr_customer_closing layout, showing unit number, contract
 * date, price, payment scheme and paid percentage. getView reads each field from the record. It
 * converts the contract date from a yyyy-MM-dd'T'HH:mm:ss timestamp to day, short month and year
 * through formatDate and reformatDate, and groups the price digits with formatNumber. Each view is
 * filled only if the layout contains it. Any failure is logged, and the row is returned as far as
 * it got.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * CustomerClosingAdapter Adaptor
 * 
 */
public class CustomerClosingAdapter extends ArrayAdapter<JsonRecord> {
	private TextView unitNoView = null;
	private TextView contractDateView = null;
	private TextView priceView = null;
	private TextView skemaView = null;
	private TextView paidPercentView = null;

	/**
	 * CustomerClosingAdapter constructor.
	 * @param context Application Context.
	 * @param data CustomerClosingAdapter data records.
	 */
	public CustomerClosingAdapter(Context context, ArrayList<JsonRecord> data) {
		super(context, R.layout.cr_customer_closing, data);
	}

	/** Inserts a comma between every group of three digits, counted from the right. */
	String formatNumber(String val) {
		// Builds the digits in reverse with a comma after every third one, adds no comma once all
		// characters are used, then reverses back. So "1234567" becomes "765,432,1" and then
		// "1,234,567", while "123456" gives "123,456" with no leading comma. Empty input returns
		// an empty string.
		String res = "";
		String reversed = "";
		for(int i = val.length() - 1, j = 1; i >= 0; i--, j++) {
			reversed += val.charAt(i);
			if(j % 3 == 0 && j != val.length() && j > 1)
				reversed += ",";
		}
		for(int i = reversed.length() - 1; i >= 0; i--) {
			res += reversed.charAt(i);
		}
		return res;
	}

	@SuppressLint("SimpleDateFormat")
	public String formatDate(String date, String dateFormat) {
		// The record timestamp is parsed with this fixed pattern, and the output uses the caller's
		// pattern, such as "dd MMM yyyy" from getView.
		String format = "yyyy-MM-dd'T'HH:mm:ss";
		return reformatDate(date, format, dateFormat);
	}
	
	@SuppressLint("SimpleDateFormat")
	public String reformatDate(String date, String sdfpattern, String sdfformattext) {
		String res = "";
		// Parsing and formatting both use the device's default locale and time zone, so month
		// names follow the device language. Null or unparseable input is logged and leaves the
		// result as an empty string.
		try {
			Date dt;
			long milis;
			SimpleDateFormat sdfparse = new SimpleDateFormat(sdfpattern);
			dt = sdfparse.parse(date);
			milis = dt.getTime();
			
			SimpleDateFormat sdfformat = new SimpleDateFormat(sdfformattext);
			res = sdfformat.format(milis);
		} catch(Exception | Error e) {
			Log.e("CustomerClosingAdapter", Log.getStackTraceString(e));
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
				convertView = inflater.inflate(R.layout.cr_customer_closing, null);
			} catch (Exception | Error e) {
				Log.e("CustomerClosingAdapter", Log.getStackTraceString(e));
				return convertView;
			}
		}
		
		try {
			/** Get the record to show on screen. */
			JsonRecord rec = getItem(position);

			/** Unit no */
			unitNoView = convertView.findViewById(R.id._1_txvw_01);
			if(unitNoView != null){
				unitNoView.setText(rec.getString("NoUnit"));
			}

			/** contract date */
			contractDateView = convertView.findViewById(R.id._1_txvw_02);
			if(contractDateView != null){
				contractDateView.setText(formatDate(rec.getString("TglKontrak"), "dd MMM yyyy"));
			}

			/** price */
			priceView = convertView.findViewById(R.id._1_txvw_03);
			if(priceView != null){
				priceView.setText(formatNumber(rec.getLong("Price")));
			}

			/** skemaCB */
			skemaView = convertView.findViewById(R.id._1_txvw_04);
			if(skemaView != null){
				skemaView.setText(rec.getString("SkemaCB"));
			}

			/** persenLunas */
			paidPercentView = convertView.findViewById(R.id._1_txvw_05);
			if(paidPercentView != null){
				// The raw percentage string is shown with " %" appended and no rounding.
				paidPercentView.setText(rec.getString("PersenLunas") + " %");
			}

			return convertView;

		} catch (Exception | Error e) {
			Log.e("CustomerClosingAdapter", Log.getStackTraceString(e));
			return convertView;
		}
	}
}
