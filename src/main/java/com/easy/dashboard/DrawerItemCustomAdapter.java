/*
 * Fills a list with rows built from an array of DataModel items. Each row is inflated from the
 * layout id given to the constructor and shows that item's icon and name.
 */
package com.easy.dashboard;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class DrawerItemCustomAdapter extends ArrayAdapter<DataModel> {

    Context mContext;
    int layoutResourceId;
    DataModel data[] = null;

    public DrawerItemCustomAdapter(Context mContext, int layoutResourceId, DataModel[] data) {

        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // mContext must be an Activity; otherwise this cast throws ClassCastException.
        LayoutInflater layoutInflater = ((Activity) mContext).getLayoutInflater();
        View listItem = layoutInflater.inflate(layoutResourceId, parent, false);

        ImageView imageViewIcon = listItem.findViewById(R.id.imageViewIcon);
        TextView textViewName = listItem.findViewById(R.id.textViewName);

        // position indexes the same array passed to the superclass, whose length sets the row
        // count, so it stays within bounds.
        DataModel item = data[position];

        // item.icon must be a drawable resource id.
        imageViewIcon.setImageResource(item.icon);
        textViewName.setText(item.name);

        return listItem;
    }
}
