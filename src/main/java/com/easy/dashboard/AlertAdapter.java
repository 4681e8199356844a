/*
 * Feeds the shared alertDataArray from AppApplication into a list view, one row per Alert showing
 * indicator, instrument and timeframe. It keeps no copy of that list, so code that changes the
 * shared list must call notifyDataSetChanged for the rows to follow.
 */
package com.easy.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class AlertAdapter extends BaseAdapter {
    private static final String TAG = AlertAdapter.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mInflater;

    public AlertAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return AppApplication.getInstance().alertDataArray.size();
    }

    @Override
    public Object getItem(int i) {
        return AppApplication.getInstance().alertDataArray.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an alert's id shifts when an earlier alert is
        // removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // A recycled row already holds the three labels, so only a missing row is inflated.
        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.list_item_alert, parent, false);
        }

        Alert curAlert = (Alert) getItem(position);
        TextView tvIndicator = rowView.findViewById(R.id.label_indicator);
        TextView tvInstrument = rowView.findViewById(R.id.label_instrument);
        TextView tvTimeframe = rowView.findViewById(R.id.label_timeframe);

        // The display name comes from indicatorDB keyed by the lower-cased code: an alert with
        // code RSI looks up rsi and, if there is no entry, shows RSI itself.
        Indicator indicator = AppApplication.getInstance().indicatorDB.get(curAlert.indicator.toLowerCase());
        if (indicator != null)
            tvIndicator.setText(indicator.name);
        else
            tvIndicator.setText(curAlert.indicator);

        tvInstrument.setText(curAlert.instrument);
        tvTimeframe.setText(curAlert.timeframe);

        return rowView;
    }

}
