/*
 * Drives an expandable list of gallery groups in which each group name is keyed to its list of
 * GalleryCategory children in childMap. Group rows show the name from row_gallery_list, and child
 * rows show the category name from row_gallery_child. When the category name is empty, a fixed
 * placeholder text is shown instead. Every name in groupNames must have an entry in childMap,
 * because child counts and lookups use the mapped list directly.
 */
package com.dalbeto.esalesmustika.scope.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.scope.model.GalleryCategory;

import java.util.HashMap;
import java.util.List;

public class GalleryListAdapter extends BaseExpandableListAdapter {

    List<String> groupNames;
    HashMap<String, List<GalleryCategory>> childMap;
    Context context;

    public GalleryListAdapter(List<String> groupNames, HashMap<String, List<GalleryCategory>> childMap, Context context) {
        this.childMap = childMap;
        this.groupNames = groupNames;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return groupNames.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childMap.get(groupNames.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childMap.get(groupNames.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group reports id 0, while children report their category id below.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return childMap.get(groupNames.get(groupPosition)).get(childPosition).getCategoryId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call; the recycled view parameter is not reused.
        View groupList = LayoutInflater.from(context).inflate(R.layout.row_gallery_list, null);
        TextView groupName = groupList.findViewById(R.id.textViewGalleryName);
        groupName.setText(groupNames.get(groupPosition));
        return groupList;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        View childList = LayoutInflater.from(context).inflate(R.layout.row_gallery_child, null);
        TextView childName = childList.findViewById(R.id.textViewChildGallery);
        // An empty category name shows the placeholder "Sub Kategori Masih Kosong". getCategory
        // must not return null here, or equals throws.
        if(childMap.get(groupNames.get(groupPosition)).get(childPosition).getCategory().equals(""))
            childName.setText("Sub Kategori Masih Kosong");
        else
            childName.setText(childMap.get(groupNames.get(groupPosition)).get(childPosition).getCategory());
        return childList;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are selectable only when their group's list is non-empty, whatever the child
        // position.
        return !childMap.get(groupNames.get(groupPosition)).isEmpty();
    }
}
