/*
 * Shows Announcement items from the list passed to setDataSource, one row per item with its date
 * and headline. The adapter keeps a reference to that list rather than a copy, and the screens
 * that use it map taps to links through the same list.
 */
package com.easy.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AnnouncementAdapter extends BaseAdapter {
    private Context mContext;

    private LayoutInflater mInflater;
    private ArrayList<Announcement> mDataSource;

    private View nativeAdContainer;

    private boolean isLoadFB = false;

    public AnnouncementAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Must be called before the adapter is attached to a list, since getCount reads this list
     * without a null check.
     */
    public void setDataSource(ArrayList<Announcement> dataSource) {

        mDataSource = dataSource;
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row and ignores convertView, so rows are never recycled.
        View rowView = mInflater.inflate(R.layout.list_item_announcement, parent, false);

        TextView newsDate = rowView.findViewById(R.id.news_date);
        TextView newsHeadline = rowView.findViewById(R.id.news_headline);

        Announcement curAnnouncement = (Announcement) getItem(position);
        newsDate.setText(curAnnouncement.headline_date);
        newsHeadline.setText(curAnnouncement.headline_text);



        return rowView;
    }

    @Override
    public Object getItem(int i) {
        return mDataSource.get(i);
    }
}
