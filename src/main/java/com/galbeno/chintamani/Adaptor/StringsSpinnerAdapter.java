/*
 * Adapts a list of strings to a spinner, showing each string in the txtChildName view of
 * spinner_child_row; item ids are the row positions.
 */
package com.galbeno.chintamani.Adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbeno.chintamani.R;

import java.util.List;

public class StringsSpinnerAdapter extends BaseAdapter {
    Context context;
    List<String> list;

    public StringsSpinnerAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is no recycled view, and its text is always reset for
        // the current position. BaseAdapter's default getDropDownView calls getView, so the
        // drop-down list uses this same row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_child_row, parent, false);
        }
        TextView txtChildName = (TextView) convertView.findViewById(R.id.txtChildName);
        txtChildName.setText(list.get(position));
        return convertView;
    }
}
