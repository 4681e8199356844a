/*
 * Shows the indicators list in a fragment backed by IndicatorsAdapter and logs a view event each
 * time the view is built. Attaching stores "library" under "lastScreen" in Paper storage and sets
 * the title. Without a full subscription, it also starts loading the interstitial shared on the
 * application object. Unlike Calendar, the view is inflated again on every onCreateView call.
 */
package com.easy.dashboard;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import io.paperdb.Paper;

public class Indicators extends Fragment {

    private static final String TAG = Indicators.class.getSimpleName();
    private Context mContext;
    private ListView indicatorsListView;

    private View fragView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

        // Written on every attach, before any view of this fragment exists.
        Paper.book().write("lastScreen", "library");
        if (getActivity() != null) getActivity().setTitle("Indicators");

        if (!AppApplication.getInstance().hasFullSubscription()) {
            requestNewInterstitial();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This overload keeps the activity itself as mContext, which is then handed to
        // IndicatorsAdapter.
        mContext = activity;
        if (getActivity() != null) getActivity().setTitle("Indicators");
    }

    /**
     * Builds a request that honours the consent status. The shared ad and its reloading listener
     * are created only when none exists; otherwise the existing ad just loads again.
     */
    private void requestNewInterstitial() {

        Log.d(TAG, "Request full screen ad");
        AdRequest adRequest;

        // Consent status 2: non-personalized ads only
        if (AppApplication.getInstance().consentStatus == 2) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        if (AppApplication.getInstance().admob_InterstitialAd == null) {

            // getActivity() is set here because this runs from onAttach after super.onAttach. The
            // shared ad outlives the activity, so it holds the application context.
            AppApplication.getInstance().admob_InterstitialAd = new InterstitialAd(getActivity().getApplicationContext());
            AppApplication.getInstance().admob_InterstitialAd.setAdUnitId(AppApplication.getInstance().ADMOB_ID_FULLSCREEN);

            AppApplication.getInstance().admob_InterstitialAd.loadAd(adRequest);

            AppApplication.getInstance().admob_InterstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    // adRequest is the request from the call that created the ad, and it is reused
                    // for every reload.
                    AppApplication.getInstance().admob_InterstitialAd.loadAd(adRequest);
                }

                @Override
                public void onAdClicked() {
                    // Code to be executed when the user clicks on an ad.
                    super.onAdClicked();
                    AppApplication.getInstance().admob_InterstitialAd.loadAd(adRequest);
                }
            });
        } else {
            AppApplication.getInstance().admob_InterstitialAd.loadAd(adRequest);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Answers.getInstance().logCustom(new CustomEvent("View Indicators"));

        // Inflated on every call. The adapter below receives mContext, so onAttach must already
        // have run.
        fragView = inflater.inflate(R.layout.fragment_indicators, container, false);

        indicatorsListView = fragView.findViewById(R.id.indicators_list);

        IndicatorsAdapter adapter = new IndicatorsAdapter(mContext);
        indicatorsListView.setAdapter(adapter);

        return fragView;
    }
}
