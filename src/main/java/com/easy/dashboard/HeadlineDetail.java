/*
 * Opens one headline's page in a WebView, taking the address from the "url" extra, and shows a
 * loading spinner until the page finishes. Unless a subscription is active, it also shows the
 * interstitial ad shared on the application object. That happens only if the ad has already
 * loaded; Headlines and Indicators start the loading.
 */
package com.easy.dashboard;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.wang.avi.AVLoadingIndicatorView;

public class HeadlineDetail extends AppCompatActivity {

    private static final String TAG = HeadlineDetail.class.getSimpleName();
    private WebView mWebView;
    private AVLoadingIndicatorView indicatorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_headline_detail);

        indicatorView = findViewById(R.id.avi);
        indicatorView.show();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Headline News");

        // The Intent must carry extras with a "url" string, which Headlines fills from the tapped
        // item.
        Bundle bundle = getIntent().getExtras();
        String url = bundle.getString("url");

        mWebView = findViewById(R.id.detail_web_view);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(url);

        // The load started above reports back later on the main thread, so this client, not the
        // earlier one, receives onPageFinished and hides the spinner.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                indicatorView.hide();

            }
        });

        // Show full screen ad
        if (!AppApplication.getInstance().hasFullSubscription() && !(AppApplication.getInstance().hasNoAdsSubscription())) {
            showFullScreenAd();
        }
    }

    private void showFullScreenAd() {

        Log.d(TAG, "onStart() Show full screen ad");

        // If the ad is absent or still loading, nothing is shown and no new load is started here.
        if (AppApplication.getInstance().admob_InterstitialAd != null) {
            if (AppApplication.getInstance().admob_InterstitialAd.isLoaded()) {
                AppApplication.getInstance().admob_InterstitialAd.show();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
