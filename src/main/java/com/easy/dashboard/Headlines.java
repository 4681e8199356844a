/*
 * Downloads an RSS headline feed for one instrument, parses its items into Headline objects and
 * lists them through HeadlineAdapter. Tapping a row opens HeadlineDetail with that item's link.
 * The instrument comes from the "instrument" extra, and getFeedURL places it between the two
 * address parts. Creation also starts loading the interstitial shared on the application object.
 * The spinner is hidden on network failure, parse failure and success alike, and the error text
 * appears for the first two and for an empty feed.
 */
package com.easy.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.wang.avi.AVLoadingIndicatorView;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Headlines extends AppCompatActivity {

    private static final String TAG = Headlines.class.getSimpleName();

    private String url_1 = "http://feeds.finance.yahoo.com/rss/2.0/headline?s=";
    private String url_2 = "&region=US&lang=en-US";
    /**
     * Replaced in onCreate by the intent extra before the feed address is built.
     */
    private String targetInstrument = "EURUSD=X";

    private ListView headlineListView;
    private TextView errorMessage;
    private AVLoadingIndicatorView indicatorView;
    private HeadlineAdapter adapter;

    /**
     * The interstitial lives on the application object, so one ad is shared across screens. It is
     * created and given its listener only once; later calls just load a new request. The listener
     * reloads after the ad is closed or clicked, always using the request captured when the ad was
     * first created.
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
            adRequest= new AdRequest.Builder().build();
        }

        if (AppApplication.getInstance().admob_InterstitialAd == null) {

            // Uses the application context, because the shared ad outlives this activity.
            AppApplication.getInstance().admob_InterstitialAd = new InterstitialAd(getApplicationContext());
            AppApplication.getInstance().admob_InterstitialAd.setAdUnitId(AppApplication.getInstance().ADMOB_ID_FULLSCREEN);

            AppApplication.getInstance().admob_InterstitialAd.loadAd(adRequest);

            AppApplication.getInstance().admob_InterstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_headlines);

        requestNewInterstitial();

        adapter = new HeadlineAdapter(getApplicationContext());

        Bundle bundle = getIntent().getExtras();
        // The intent must have extras, or this throws. A missing key leaves targetInstrument null,
        // which the string concatenation in getFeedURL turns into "null".
        targetInstrument = bundle.getString("instrument");

        Answers.getInstance().logCustom(new CustomEvent("View Headlines - " + targetInstrument));

        // Called only after targetInstrument is set, so the address carries the passed instrument
        // rather than the default.
        String url = getFeedURL();
        headlineListView = findViewById(R.id.headlines_list);

        indicatorView = findViewById(R.id.avi);
        indicatorView.show();

        errorMessage = findViewById(R.id.errorMessage);
        errorMessage.setVisibility(View.GONE);

        RequestParams params = new RequestParams();

        // The response handler is created on the main thread, so its callbacks run there and can
        // touch views directly.
        AppApplication.getInstance().client.get(url, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d(TAG, "Failed to get response: " + responseString + " - " + statusCode);
                indicatorView.hide();
                showServerErrorResponse();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                // A new list is made for each response. The click handler reads this same list, so
                // rows and clicks index the same data.
                ArrayList<Headline> headlineDataArray = new ArrayList<Headline>();

                // These hold the last text seen and the last date, title and link. An item end tag
                // copies whatever they hold at that moment, so an item lacking a field inherits
                // the previous item's value.
                String text = "";
                String date = "";
                String headline = "";
                String url = "";

                try {

                    XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
                    parserFactory.setNamespaceAware(true);
                    XmlPullParser myParser = parserFactory.newPullParser();
                    myParser.setInput(new StringReader(responseString));
                    int event = myParser.getEventType();

                    while (event != XmlPullParser.END_DOCUMENT) {
                        // getName is null for TEXT events, which is why only the END_TAG branch
                        // compares it.
                        String name = myParser.getName();

                        switch (event) {
                            case XmlPullParser.START_TAG:
                                break;

                            case XmlPullParser.TEXT:
                                // Every TEXT event overwrites this, including whitespace between
                                // tags, so each field must be taken at its own end tag, right
                                // after its content.
                                text = myParser.getText();
                                break;

                            case XmlPullParser.END_TAG:
                                // With namespace awareness on, getName is the local name, and all
                                // four names are compared case-insensitively.
                                if (name.equalsIgnoreCase("item")) {
                                    Headline h = new Headline(date, headline, url);
                                    System.out.println("Adding headline " + date + " " + headline + " " + url);
                                    headlineDataArray.add(h);
                                } else if (name.equalsIgnoreCase("pubDate")) {
                                    date = text;
                                } else if (name.equalsIgnoreCase("title")) {
                                    headline = text;
                                } else if (name.equalsIgnoreCase("link")) {
                                    url = text;
                                }
                                break;
                        }

                        event = myParser.next();
                    }

                    // The data is set before the adapter is attached, because getCount reads the
                    // list size.
                    adapter.setDataSource(headlineDataArray);

                    headlineListView.setAdapter(adapter);

                    headlineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            int pos = position;

                            // Skip the ad row only when ads are shown; the ad row itself opens no
                            // headline.
                            if (!AppApplication.getInstance().hasFullSubscription() && !(AppApplication.getInstance().hasNoAdsSubscription()) && (position >= 3)) {
                                if (position == 3) return;
                                // For example, with ads on, position 5 opens headline 4, matching
                                // HeadlineAdapter.getView.
                                pos = position - 1;
                            }

                            Headline headline = headlineDataArray.get(pos);

                            Intent intent = new Intent(getApplicationContext(), HeadlineDetail.class);
                            intent.putExtra("url", headline.headline_url);
                            startActivity(intent);
                        }
                    });

                    indicatorView.hide();

                    // An empty feed leaves an empty list with the error text visible.
                    if (headlineDataArray.isEmpty()) {
                        errorMessage.setVisibility(View.VISIBLE);
                    }
                } catch (XmlPullParserException | IOException e) {
                    // Headlines parsed before the error are dropped, since the adapter is set only
                    // after the loop ends.
                    indicatorView.hide();
                    errorMessage.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The address of the feed to list; NewsListing gives its own.
     */
    protected String getFeedURL() {
        return url_1 + targetInstrument + url_2;
    }

    private void showServerErrorResponse() {
        errorMessage.setVisibility(View.VISIBLE);
    }
}
