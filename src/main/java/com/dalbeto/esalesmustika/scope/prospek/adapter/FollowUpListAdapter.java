/*
 * Binds follow-up records to the shared follow-up row layout and gives every row a white clickable
 * background. The list handed to the constructor is the same one the base adapter counts over, so
 * the positions passed to getView line up with the stored items.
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

/**
 * Lists a prospect's follow-ups in the follow-up row layout, with the prospect name as the
 * title and the note as the subtitle.
 */
public class FollowUpListAdapter extends ArrayAdapter<FollowUp> {

	private LayoutInflater inflater = null;
	private List<FollowUp> items = null;

	public FollowUpListAdapter(Context context, List<FollowUp> items) {
		super(context, R.layout.row_prospect_follow_up, items);
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		FollowUp item;
		TextView txvwTitle = null;
		TextView txvwSubtitle = null;
		
		view = inflater.inflate(R.layout.row_prospect_follow_up, parent, false);
		// Setting the drawable after inflation replaces whatever background the layout declares;
		// Context.getDrawable requires API level 21 or later.
		view.setBackground(getContext().getDrawable(R.drawable.click_bg_white));

		txvwTitle = view.findViewById(R.id.txvw_title);
		txvwSubtitle = view.findViewById(R.id.txvw_subtitle);
		
		// Reading from the stored list instead of getItem works because both refer to the same
		// list object.
		item = items.get(position);
		txvwTitle.setText(item.getName());
		txvwSubtitle.setText(item.getNote());
		
		return view;
	}
}
