/*
 * Shows each follow-up comment as a two-line row, with the person who entered it above the comment
 * text, by inflating the follow-up row layout for each position and reading the comment from the
 * list given to the constructor.
 */
package com.dalbeto.esalesmustika.scope.prospek.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.model.FollowUp;

import java.util.List;

public class FollowUpAdapter extends ArrayAdapter<FollowUp.Comment> {
	
	private LayoutInflater inflater = null;
	private List<FollowUp.Comment> items = null;

	public FollowUpAdapter(Context context, List<FollowUp.Comment> items) {
		super(context, R.layout.row_prospect_follow_up, items);
		
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A new row is inflated on every call, so the passed-in view is not reused and nothing
		// from an earlier row carries over.
		view = inflater.inflate(R.layout.row_prospect_follow_up, parent, false);
		TextView txvwUserId = view.findViewById(R.id.txvw_title);
		TextView txvwDetail = view.findViewById(R.id.txvw_subtitle);
		
		FollowUp.Comment item = items.get(position);
		txvwUserId.setText(item.getInputBy());
		txvwDetail.setText(item.getComment());
		
		return view;
	}

}
