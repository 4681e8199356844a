/*
 * Turns a list of StrategyLog entries into list rows, each showing the result, the formatted time
 * and the detail text. The result gets a green or red background. setDataSource stores the
 * caller's list by reference, so refills of the shared array show after notifyDataSetChanged or a
 * new setAdapter.
 */
package com.easy.dashboard;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class StrategyAdapter extends BaseAdapter {
    private static final String TAG = StrategyAdapter.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;

    private ArrayList<StrategyLog> mDataSource;

    public StrategyAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Must be called before the adapter serves a list, since getCount and getItem read this list
     * directly.
     */
    public void setDataSource(ArrayList<StrategyLog> mDataSource) {
        this.mDataSource = mDataSource;
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids change whenever the list is re-sorted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get view for row item
        View rowView = mInflater.inflate(R.layout.list_item_strategy, parent, false);

        TextView result = rowView.findViewById(R.id.result);
        TextView timestamp = rowView.findViewById(R.id.timestamp);
        TextView log = rowView.findViewById(R.id.log);

        StrategyLog strategyLog = (StrategyLog) getItem(position);
        result.setText(strategyLog.result);
        // Case-sensitive substring test: a result such as "Strong BUY" or "Bullish" turns green,
        // and anything else, such as "SELL", turns red.
        if (strategyLog.result.contains("BUY") || strategyLog.result.contains("Bullish")) {
            result.setBackgroundColor(Color.rgb(36, 211, 78));
        } else {
            result.setBackgroundColor(Color.rgb(206, 13, 31));
        }

        timestamp.setText(strategyLog.timestamp);
        log.setText(strategyLog.result_log);


        return rowView;
    }
}
