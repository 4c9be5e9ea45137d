/*
 * Backs the expandable side menu. groupNames sets the group order, groupIcons holds a drawable id
 * at the same index for each group, and childMap maps a group name to its child labels. Group rows
 * come from row_side_menu with an icon and a title, and child rows come from drop_down_layout with
 * a single label. Both kinds reuse the recycled view when one is given. Only the "Laporan" group
 * shows an expand indicator, and its arrow follows the expanded state.
 */
package com.dalbeto.esalesmustika.scope.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.engine.view.SquareImageView;

import java.util.HashMap;
import java.util.List;

public class SideMenuAdapter extends BaseExpandableListAdapter {

    private HashMap<String, List<String>> childMap;
    private List<String> groupNames;
    private Context context;
    List<Integer>  groupIcons;

    /**
     * The three collections are stored by reference, so changes made to them are seen by the next
     * call. groupIcons must be at least as long as groupNames.
     */
    public SideMenuAdapter(Context context, List<String> groupNames, List<Integer> groupIcons,  HashMap<String, List<String>> childMap) {
        this.context = context;
        this.groupNames = groupNames;
        this.childMap = childMap;
        this.groupIcons = groupIcons;
    }
    //utk icon group
    public Object getGroupIcon(int groupPosition) {
        return groupIcons.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Looks up the group's list by name. A group name missing from childMap throws a
        // NullPointerException here and in getChildrenCount.
        return this.childMap.get(this.groupNames.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child and group ids are plain positions, and hasStableIds reports false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        final String childText = (String) getChild(groupPosition,childPosition);
        if(view == null){
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view =  layoutInflater.inflate(R.layout.drop_down_layout, null);
        }

        TextView textChild = view.findViewById(R.id.child_menu);

        textChild.setText(childText);

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.childMap.get(this.groupNames.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groupNames.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groupNames.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        final String groupTitle = (String) getGroup(groupPosition);
        // The icon is matched to the group by index, not by name.
        final Integer groupIcon = (Integer) getGroupIcon(groupPosition);

        if(view == null){
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.row_side_menu, null);
        }
        ImageView groupIndicator=view.findViewById(R.id.group_indicator);
        // Groups other than "Laporan" keep the indicator invisible rather than gone, so their rows
        // keep the same space for it.
        if(!groupTitle.equals("Laporan")) {
            groupIndicator.setVisibility(View.INVISIBLE);
        } else {
            groupIndicator.setVisibility(View.VISIBLE);
            // isExpanded is the expanded state. A down arrow means open and a right arrow means closed.
            if(isExpanded) {
                groupIndicator.setImageResource(R.drawable.ic_keyboard_arrow_down_white_24dp);
            } else {
                groupIndicator.setImageResource(R.drawable.ic_keyboard_arrow_right_white_24dp);
            }
        }

        TextView textGroup = view.findViewById(R.id.textViewSideMenu);

        SquareImageView squareImageViewSideMenu = view.findViewById(R.id.icon_side_menu);
        // The icon is set as the background, and unboxing a null entry from groupIcons throws
        // here.
        squareImageViewSideMenu.setBackgroundResource(groupIcon);

        textGroup.setText(groupTitle);

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
