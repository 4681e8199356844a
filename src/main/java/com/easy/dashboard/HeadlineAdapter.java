/*
 * Lists headlines and puts one ad row at position 3 when neither subscription is active and at
 * least three headlines exist. getCount adds that extra row. getView builds a medium-rectangle
 * banner for position 3 and shifts every later position down by one to index the data. Headlines
 * applies the same shift to clicks. setDataSource must be called before the list asks for its
 * count, since mDataSource starts null.
 */
package com.easy.dashboard;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class HeadlineAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Headline> mDataSource;
    private int adHeight = 0;

    /**
     * Holds the most recently built ad row; each call for position 3 replaces it.
     */
    private View nativeAdContainer;

    public HeadlineAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int screenLayout = mContext.getResources().getConfiguration().screenLayout;

        // Only the exact LARGE size bits match, so xlarge and smaller screens keep adHeight at 0,
        // while large ones get 400.
        boolean isTablet = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE;

        if (isTablet) {
            adHeight = 400;
        }
    }

    public void setDataSource(ArrayList<Headline> dataSource) {
        mDataSource = dataSource;
    }

    @Override
    public int getCount() {

        // An extra row at position 3 holds the ad when ads are shown
        if (AppApplication.getInstance().hasFullSubscription() || AppApplication.getInstance().hasNoAdsSubscription() || (mDataSource.size() < 3)) {
            // With fewer than three headlines no ad row is added. With exactly three, the count
            // becomes 4 and the ad is the last row, at position 3.
            return mDataSource.size();
        } else {
            return mDataSource.size() + 1;
        }
    }

    @Override
    public Object getItem(int position) {
        // Takes a data index, not a list position; getView converts positions after the ad row
        // before calling it.
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int pos = position;

        // This condition must agree with getCount, so position 3 is treated as the ad only when
        // getCount counted the extra row.
        if (!AppApplication.getInstance().hasFullSubscription() && !(AppApplication.getInstance().hasNoAdsSubscription()) && (position == 3)) {

            nativeAdContainer = mInflater.inflate(R.layout.list_item_ad_native, parent, false);

            // A new AdView and request are made each time the list asks for this row, for instance
            // when the row scrolls back into view.
            AdView nativeAdBanner = new AdView(mContext);
            nativeAdBanner.setAdUnitId(AppApplication.getInstance().ADMOB_ID_BANNER);
            nativeAdBanner.setAdSize(AdSize.MEDIUM_RECTANGLE);

            ((LinearLayout) nativeAdContainer).addView(nativeAdBanner);

            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addKeyword("forex");
            builder.addKeyword("trading");
            builder.addKeyword("currency");
            builder.addKeyword("money");
            builder.addKeyword("investment");
            builder.addKeyword("stock");
            builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

            // Consent status 2: non-personalized ads only
            if (AppApplication.getInstance().consentStatus == 2) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");

                AdRequest request = builder
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                nativeAdBanner.loadAd(request);
            } else {
                AdRequest request = builder
                        .build();
                nativeAdBanner.loadAd(request);
            }

            return nativeAdContainer;
        } else {

            if (!AppApplication.getInstance().hasFullSubscription() && !(AppApplication.getInstance().hasNoAdsSubscription()) && (position > 3)) {
                // For example, with ads on and 10 headlines, getCount is 11; position 4 reads
                // headline 3 and position 10 reads headline 9.
                pos = position - 1;
            }

            View rowView = mInflater.inflate(R.layout.list_item_headline, parent, false);

            TextView headline_date = rowView.findViewById(R.id.news_date);
            TextView headline_text = rowView.findViewById(R.id.news_headline);

            Headline headline = (Headline) getItem(pos);
            headline_date.setText(headline.headline_date);
            headline_text.setText(headline.headline_text);

            return rowView;
        }
    }
}
