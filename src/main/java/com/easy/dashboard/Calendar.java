/*
 * Shows the events calendar in a WebView and a banner ad below it in the native_ad container
 * unless a subscription turns ads off. The inflated view is kept in fragView and returned again on
 * later onCreateView calls, so the page loads only once per fragment instance. onStart rebuilds
 * the banner each time the fragment becomes visible. refreshAdLayout applies the same visibility
 * rule again without loading a new ad. The options menu adds an entry that opens the announcements
 * screen, using the context saved in onAttach.
 */
package com.easy.dashboard;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Random;

public class Calendar extends Fragment {

    private static final String TAG = Calendar.class.getSimpleName();
    private View fragView;

    private WebView mWebView;

    private Context mContext;

    private AdView admobBannerView;
    private String[] supportedAds = new String[] {"Admob Banner"};
    private int supportAdsCount = supportedAds.length;
    private LinearLayout adLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu below is never invoked for this fragment.
        setHasOptionsMenu(true); //Tell system that we need to override Menu
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.topmenu_calendar, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the announce item is handled here, and every item, handled or not, still goes to
        // the superclass, whose result is returned.
        switch (item.getItemId()) {
            case R.id.action_announce:
                Intent intent = new Intent(mContext, AnnouncementListing.class);
                startActivity(intent);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private boolean getRandomBoolean() {
        Random random = new Random();
        return random.nextBoolean();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is built only on the first call. Later calls return the same view, so the page
        // is not reloaded and adLayout keeps pointing at the same container.
        if (fragView == null) {

            fragView = inflater.inflate(R.layout.fragment_calendar, container, false);

            mWebView = fragView.findViewById(R.id.calendar_view);
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to an outside browser.
            mWebView.setWebViewClient(new WebViewClient());

            // The calendar base address held by the application object has "today" appended as its
            // last part.
            mWebView.loadUrl(AppApplication.getInstance().URL_CALENDAR + "today");

            adLayout = fragView.findViewById(R.id.native_ad);
        }

        return fragView;
    }

    public void refreshAdLayout() {

        // Either subscription empties and hides the strip. Otherwise the strip is only made
        // visible again; a new banner is created only in onStart. The null checks cover a call
        // made before onCreateView has set adLayout.
        if (AppApplication.getInstance().hasFullSubscription() || (AppApplication.getInstance().hasNoAdsSubscription())) {
            // Clear and hide all ads
            if (adLayout != null) {
                adLayout.removeAllViews();
                adLayout.setVisibility(View.GONE);
            }
        } else {
            if (adLayout != null) {
                adLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext is later used for the announcement Intent and for the banner AdView.
        mContext = context;

        if (getActivity() != null) {
            getActivity().setTitle(getString(R.string.sidemenu_events));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This overload stores the application context rather than the activity itself.
        mContext = activity.getApplicationContext();
        if (getActivity() != null) getActivity().setTitle(getString(R.string.sidemenu_events));
    }

    /**
     * Needs an attached activity, because it reads that activity's default display; onStart is its
     * only caller here.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The adaptive size call expects density-independent units, so the pixel width is divided
        // by density. For example, 1080 pixels at density 2.75 is 392.7, and the int cast makes it
        // 392.
        int adWidth = (int) (widthPixels / density);

        // Get Adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationBannerAdSizeWithWidth(mContext, adWidth);
    }

    @Override
    public void onStart() {
        super.onStart();

        // This is the same visibility rule as refreshAdLayout, but here adLayout is assumed
        // already set by onCreateView.
        if (AppApplication.getInstance().hasFullSubscription() || (AppApplication.getInstance().hasNoAdsSubscription())) {
            adLayout.setVisibility(View.GONE);
        } else {
            adLayout.setVisibility(View.VISIBLE);
        }

        // Logs a view event on every start, including each return from the background.
        Answers.getInstance().logCustom(new CustomEvent("View Calendar"));

        // Clearing first stops repeated onStart calls from stacking banners; the earlier banner is
        // released.
        adLayout.removeAllViews();
        if (admobBannerView != null) admobBannerView.destroy();

        if (!AppApplication.getInstance().hasFullSubscription()) {

            // A fresh AdView is built on each start and sized to the current width through
            // getAdSize. It is added to the container before its request is sent.
            admobBannerView = new AdView(mContext);
            admobBannerView.setAdUnitId(AppApplication.getInstance().ADMOB_ID_BANNER);

            admobBannerView.setAdSize(getAdSize());
            adLayout.addView(admobBannerView);

            // Keywords and the test device are put on the shared builder before either branch
            // below builds the request.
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
                // The "npa" extra, passed through AdMobAdapter, carries that consent choice in the
                // request.
                extras.putString("npa", "1");

                AdRequest request = builder
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                admobBannerView.loadAd(request);
            } else {
                AdRequest request = builder
                        .build();
                admobBannerView.loadAd(request);
            }
        }
    }
}
