/*
 * Supplies group and child rows to an ExpandableListView. Each group is a SampleTO whose title and
 * icon fill drawer_group_row. Its children are the strings listed under that same title in
 * listDataChild, and each one fills drawer_child_row. Group and child ids are their positions,
 * which fits hasStableIds returning false.
 */
package com.galbeno.chintamani.Adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbeno.chintamani.R;

import java.util.HashMap;
import java.util.List;

public class CustomExpandAdapter extends BaseExpandableListAdapter {
    Context context;
    List<SampleTO> listParent;
    /**
     * The map is keyed by group title, so two groups with the same title share one child list, and
     * every group title needs an entry in it.
     */
    HashMap<String, List<String>> listDataChild;

    public CustomExpandAdapter(Context context, List<SampleTO> listParent, HashMap<String, List<String>> listDataChild) {
        this.context = context;
        this.listParent = listParent;
        this.listDataChild = listDataChild;
    }

    @Override
    public int getGroupCount() {
        return listParent.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Example: if group 1 has the title "A" and the map holds "A" → [x, y], the count is 2. A
        // title that is missing from the map makes get return null, and size() then throws
        // NullPointerException.
        return listDataChild.get(listParent.get(groupPosition).getTitle()).size();
    }

    @Override
    public SampleTO getGroup(int groupPosition) {
        return listParent.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return listDataChild.get(listParent.get(groupPosition).getTitle()).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A row is inflated only when the list has no recycled view to reuse; in both cases the
        // row is filled below for the current position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_group_row, parent, false);
        }
        ImageView imgGroupIcon = (ImageView) convertView.findViewById(R.id.imgGroupIcon);
        TextView txtGroupTitle = (TextView) convertView.findViewById(R.id.txtGroupTitle);
        imgGroupIcon.setImageResource(getGroup(groupPosition).getIcon());
        txtGroupTitle.setText(getGroup(groupPosition).getTitle());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_child_row, parent, false);
        }
        TextView txtChildTitle = (TextView) convertView.findViewById(R.id.txtChildTitle);
        txtChildTitle.setText(getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected and clicked.
        return true;
    }
}
