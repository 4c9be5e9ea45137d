/*
 * Presents project records as rows of the cr_row_project layout, each with a description, a
 * project name and a photo. getView reuses a recycled row or inflates a new one. It fills "Ket"
 * and "NamaProject" into the two text views and passes the "LinkFoto" address to a
 * SquareImageView, logging any failure under "ProjectTrAdapter".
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
import com.dalbeto.esalesmustika.app.engine.view.SquareImageView;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;

import java.util.ArrayList;

/**
 * ProjectAdapter Adaptor
 * 
 */
public class ProjectAdapter extends ArrayAdapter<JsonRecord> {
	private SquareImageView photoView = null;
	private TextView descView = null;
	private TextView projectNameView = null;
	/**
	 * ProjectAdaptor constructor.
	 * @param context Application Context.
	 * @param data ProjectAdaptor data records.
	 */
	public ProjectAdapter(Context context, ArrayList<JsonRecord> data) {
		super(context, R.layout.cr_row_project, data);
	}
			
	@SuppressLint("DefaultLocale")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		/** Display main Content. */
		if (convertView == null) {
			try {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.cr_row_project, null);
			} catch (Exception | Error e) {
				Log.e("ProjectTrAdapter", Log.getStackTraceString(e));
				// Inflation failed, so convertView is null and null is returned.
				return convertView;
			}
		}
		
		try {
			/** Get the record to show on screen. */
			JsonRecord rec = getItem(position);

			/** description view */
			descView = convertView.findViewById(R.id._1_txvw_01);
			if(descView != null){
				descView.setText(rec.getString("Ket"));
			}

			/** project name */
			projectNameView = convertView.findViewById(R.id._1_txvw_02);
			if(projectNameView != null){
				projectNameView.setText(rec.getString("NamaProject"));
			}

			/** set picture view */
			photoView = convertView.findViewById(R.id._1_imvw_01);
			// Like the text views, the photo is filled only when the layout contains its id.
			if (photoView != null) {
				photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Only spaces are percent-encoded before the address is handed over, so "a b.jpg"
				// becomes "a%20b.jpg" and other characters pass unchanged. A null link throws, and
				// the catch logs it.
				photoView.setImageUrl(rec.getString("LinkFoto").replace(" ", "%20"));
			}

			return convertView;

		} catch (Exception | Error e) {
			Log.e("ProjectTrAdapter", Log.getStackTraceString(e));
			return convertView;
		}
	}
}
