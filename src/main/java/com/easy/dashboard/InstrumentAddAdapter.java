/*
 * Shows each InstrumentAdd as one built-in text row holding its name; setDataSource swaps the
 * whole content for a new list.
 */
package com.easy.dashboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per instrument that can be added to a watch list, showing its name.
 */
public class InstrumentAddAdapter extends ArrayAdapter<InstrumentAdd> {

    public InstrumentAddAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    public void setDataSource(ArrayList<InstrumentAdd> dataSource) {
        clear();
        addAll(dataSource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The built-in layout's root is a TextView, so the cast holds; the text set by the
        // superclass is then replaced with the item's name.
        TextView rowView = (TextView) super.getView(position, convertView, parent);
        rowView.setText(getItem(position).name);
        return rowView;
    }
}
