/*
 * Shows a list of instruments with a per-timeframe reading (m5, m15, m30, h1, h4, d1) for one
 * chosen indicator, and serves ads to users without a matching subscription. The spinner choice is
 * turned into an indicator key that is kept in AppApplication.currentLibraryIndicator and
 * persisted with Paper. getDataFromServer then builds Instrument rows from either a fresh or a
 * cached server JSON object, matching each key of currencyDB against that indicator. Lifecycle
 * callbacks drive the flow: onCreateView builds the views once, onStart shows ads and loads data,
 * and onResume reloads only after a pause. Tapping a row opens headlines or news if the user is
 * subscribed, and the subscription screen otherwise.
 */
package com.easy.dashboard;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wang.avi.AVLoadingIndicatorView;
import com.yarolegovich.lovelydialog.LovelyInfoDialog;

import cz.msebera.android.httpclient.Header;

import io.paperdb.Paper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment that also listens to its own indicator spinner. All data and subscription state lives
 * in the AppApplication singleton, so this class holds only views and ad objects.
 */
public class Library extends Fragment implements AdapterView.OnItemSelectedListener {
    private static final String TAG = Library.class.getSimpleName();
    private Context mContext;
    private View fragView;
    private ListView instrumentList;
    private Spinner indicator_spinner;
    private AVLoadingIndicatorView indicatorView;
    /**
     * Set in onPause and cleared in onResume, so a reload happens only when the fragment comes
     * back from a pause and not on its first resume.
     */
    private Boolean isFragmentPaused = false;

    /**
     * Created once in onCreateView and handed the shared instrument list on each load. It is null
     * until the view exists, which is why refreshAdLayout checks it.
     */
    private InstrumentAdapter adapter;

    /**
     * The fallback banner built when a native ad fails. It is kept so the previous banner can be
     * destroyed before a new one replaces it.
     */
    private AdView admobBannerView;
    private LinearLayout adLayout;

    private String[] supportedAds = new String[]{"Admob Banner"};
    private int supportAdsCount = supportedAds.length;
    private NativeExpressAdView mNativeExpressAdView;
    /**
     * A single native ad view, inflated once with no parent. Each loaded native ad refills this
     * same view and re-adds it to adLayout after the layout is cleared.
     */
    UnifiedNativeAdView adView;

    private TextView text_lastUpdated;

    /**
     * Shows the shared interstitial only if AppApplication already holds one and it has finished
     * loading. Otherwise nothing happens, and this method never starts a load.
     */
    private void showFullScreenAd() {
        Log.d(TAG, "onStart() Show full screen ad");
        if ((AppApplication.getInstance().admob_InterstitialAd != null) && (AppApplication.getInstance().admob_InterstitialAd.isLoaded())) {
            AppApplication.getInstance().admob_InterstitialAd.show();
        }
    }

    /**
     * Maps the stored indicator key to its spinner index, so these numbers must follow the order
     * of R.array.indicators_array. For example "rsi7" gives 23 and "trend" gives 29. Because
     * equals is exact, the order of the checks does not matter. A null key throws here.
     */
    private int getSpinnerPosition() {
        String currentSelection1 = AppApplication.getInstance().currentLibraryIndicator;
        if (currentSelection1.equals("adx")) {
            return 0;
        } else if (currentSelection1.equals("alligator")) {
            return 1;
        } else if (currentSelection1.equals("aroon")) {
            return 2;
        } else if (currentSelection1.equals("atr")) {
            return 3;
        } else if (currentSelection1.equals("ao")) {
            return 4;
        } else if (currentSelection1.equals("bbands")) {
            return 5;
        } else if (currentSelection1.equals("breakout")) {
            return 6;
        } else if (currentSelection1.equals("cci")) {
            return 7;
        } else if (currentSelection1.equals("chikou")) {
            return 8;
        } else if (currentSelection1.equals("demarker")) {
            return 9;
        } else if (currentSelection1.equals("doji")) {
            return 10;
        } else if (currentSelection1.equals("emacross5")) {
            return 11;
        } else if (currentSelection1.equals("emacross")) {
            return 12;
        } else if (currentSelection1.equals("engulfing")) {
            return 13;
        } else if (currentSelection1.equals("fractals")) {
            return 14;
        } else if (currentSelection1.equals("kijun")) {
            return 15;
        } else if (currentSelection1.equals("kumo")) {
            return 16;
        } else if (currentSelection1.equals("macdcenter")) {
            return 17;
        } else if (currentSelection1.equals("macdsignal")) {
            return 18;
        } else if (currentSelection1.equals("mfi")) {
            return 19;
        } else if (currentSelection1.equals("mom")) {
            return 20;
        } else if (currentSelection1.equals("pinbar")) {
            return 21;
        } else if (currentSelection1.equals("psar")) {
            return 22;
        } else if (currentSelection1.equals("rsi7")) {
            return 23;
        } else if (currentSelection1.equals("rsi")) {
            return 24;
        } else if (currentSelection1.equals("senkou")) {
            return 25;
        } else if (currentSelection1.equals("sto")) {
            return 26;
        } else if (currentSelection1.equals("stochrsi")) {
            return 27;
        } else if (currentSelection1.equals("tenkan")) {
            return 28;
        } else if (currentSelection1.equals("trend")) {
            return 29;
        }
        // Any key not listed, such as one stored by an older mapping, falls back to the first
        // entry.
        return 0;
    }

    /**
     * Builds the view tree only on the first call and returns the cached fragView afterwards. The
     * adapter, the spinner and the native ad view are therefore created once per fragment
     * instance, not once per view creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Reusing fragView keeps the list, the spinner selection and the ad layout when the
        // fragment is shown again, for example after returning from the back stack.
        if (fragView == null) {
            // Inflate the layout for this fragment
            fragView = inflater.inflate(R.layout.fragment_library, container, false);

            // adLayout is the container for either the native ad or the fallback banner. onStart
            // uses it without a null check, so this lookup must succeed.
            adLayout = fragView.findViewById(R.id.native_ad);

            instrumentList = fragView.findViewById(R.id.instrument_list);
            indicatorView = fragView.findViewById(R.id.avi);

            text_lastUpdated = fragView.findViewById(R.id.last_updated);

            adapter = new InstrumentAdapter(mContext);

            //setup spinner
            indicator_spinner = fragView.findViewById(R.id.indicator_spinner);
            // Create an ArrayAdapter using the string array and a default spinner layout
            ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(mContext,
                    R.array.indicators_array, R.layout.spinner_item);
            // Specify the layout to use when the list of choices appears
            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Apply the adapter to the spinner
            indicator_spinner.setAdapter(adapter1);
            // Restores the saved indicator before the listener is attached, so this call itself
            // does not go through onItemSelected.
            indicator_spinner.setSelection(getSpinnerPosition(), true);
            // From here on, every selection change rewrites the stored indicator, reloads the data
            // and refreshes the ads.
            indicator_spinner.setOnItemSelectedListener(this);

            // Inflated without a parent so it can later be attached to adLayout by the ad
            // callbacks.
            adView = (UnifiedNativeAdView) inflater.inflate(R.layout.ad_unified, null);

        }

        return fragView;
    }


    /**
     * Only marks the pause, which onResume then reads.
     */
    @Override
    public void onPause() {
        super.onPause();
        isFragmentPaused = true;
    }

    /**
     * Runs after onStart on every return. onStart has already called getDataFromServer, and the
     * fetchInterval check there decides whether this second call reaches the network.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isFragmentPaused) {
            getDataFromServer();
            isFragmentPaused = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.topmenu_library, menu);
    }

    /**
     * Derives the indicator key from the label shown in the spinner, not from position. Eight
     * labels are mapped by hand. Any other label is lowercased with its spaces removed, so a label
     * like "Pin Bar" becomes "pinbar".
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Child 0 of the spinner is the view showing the current selection, so its text is the
        // chosen label.
        String selectedItem = ((TextView) parent.getChildAt(0)).getText().toString();

        if (selectedItem.equals("RSI (7)")) {
            AppApplication.getInstance().currentLibraryIndicator = "rsi7";
        } else if (selectedItem.equals("RSI (14)")) {
            AppApplication.getInstance().currentLibraryIndicator = "rsi";
        } else if (selectedItem.equals("EMA Cross (50, 200)")) {
            AppApplication.getInstance().currentLibraryIndicator = "emacross";
        } else if (selectedItem.equals("EMA Cross (5, 20)")) {
            AppApplication.getInstance().currentLibraryIndicator = "emacross5";
        } else if (selectedItem.equals("MFI (14)")) {
            AppApplication.getInstance().currentLibraryIndicator = "mfi";
        } else if (selectedItem.equals("Bollinger Band Crossover")) {
            AppApplication.getInstance().currentLibraryIndicator = "bbands";
        } else if (selectedItem.equals("Engulfing Patterns")) {
            AppApplication.getInstance().currentLibraryIndicator = "engulfing";
        } else if (selectedItem.equals("Awesome Oscillator Zero Line Crossover")) {
            AppApplication.getInstance().currentLibraryIndicator = "ao";
        } else {
            // This rule only works for labels whose spaced, cased form collapses to the server
            // key. Labels with brackets or extra words need an explicit branch above.
            AppApplication.getInstance().currentLibraryIndicator = selectedItem.replace(" ", "").toLowerCase();
        }
        // Persisted under "currentLibraryIndicator" so the choice survives a restart.
        // getSpinnerPosition reads the value back from AppApplication.
        Paper.book().write("currentLibraryIndicator", AppApplication.getInstance().currentLibraryIndicator);

        // The reload uses the new key. When the cached JSON is still within fetchInterval, the
        // list is rebuilt from the cache and no request is made.
        getDataFromServer();
        refreshAdLayout();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_refresh) {
            // A manual refresh is still throttled by fetchInterval inside getDataFromServer, so it
            // may only rebuild the list from the cached JSON.
            getDataFromServer();
        } else if (id == R.id.action_upgrade) {
            //Pass Current Library Indicator to SubscriptionView Fragment
            String currentTargetIndicator = AppApplication.getInstance().currentLibraryIndicator;
            Bundle state = new Bundle();
            // SubscriptionView gets the current indicator key under "targetIndicator", so the
            // offer matches the list being viewed.
            state.putString("targetIndicator", currentTargetIndicator);
            SubscriptionView subscriptionView = new SubscriptionView();
            subscriptionView.setArguments(state);
            FragmentTransaction transaction = ((Activity) mContext).getFragmentManager().beginTransaction();
            // Swaps the whole drawer_layout content for the subscription screen. mContext must be
            // the hosting Activity for the cast above.
            transaction.replace(R.id.drawer_layout, subscriptionView);
            // Back returns to this fragment. Its cached fragView is then reused by onCreateView.
            transaction.addToBackStack(null);
            transaction.commit();
        } else if (id == R.id.action_announce) {
            startActivity(new Intent(mContext, AnnouncementListing.class));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides and empties the ad area when the user holds a full, a current-indicator or a no-ads
     * subscription. Otherwise it shows the area and requests a native ad, falling back to a banner
     * if that fails. It is called after each indicator change because the per-indicator
     * subscription can differ between keys.
     */
    public void refreshAdLayout() {
        //check for ad layout
        if (AppApplication.getInstance().hasFullSubscription() || (AppApplication.getInstance().hasSubscription(AppApplication.getInstance().currentLibraryIndicator)) || AppApplication.getInstance().hasNoAdsSubscription()) {
            // adLayout is null until onCreateView has run, so both branches skip the view work in
            // that case.
            if (adLayout != null) {
                adLayout.removeAllViews();
                adLayout.setVisibility(View.GONE);
            }
        } else {
            if (adLayout != null) {
                adLayout.setVisibility(View.VISIBLE);
                // Requests one native ad for the native-advanced unit id. A success fills the
                // shared adView, and a failure goes to the listener below.
                AdLoader.Builder builder = new AdLoader.Builder(mContext, AppApplication.getInstance().ADMOB_ID_NATIVE_ADVANCED);
                AdLoader adLoader = builder.forUnifiedNativeAd(
                        new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            // OnUnifiedNativeAdLoadedListener implementation.
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                // removeAllViews comes after populating so the area switches from
                                // the old content to the new one in a single step.
                                populateUnifiedNativeAdView(unifiedNativeAd, adView);
                                adLayout.removeAllViews();
                                adLayout.addView(adView);
                            }
                        }).withAdListener(new AdListener() {
                    // The banner here is sized to the screen width by getAdSize, unlike the fixed
                    // SMART_BANNER used by the fallback in onStart.
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // A failure that arrives after the fragment is detached has no screen to
                        // size the banner for.
                        if (getActivity() == null) return;
                        // When the native ad fails, a banner sized to the screen width takes the
                        // place of whatever the ad layout held, and an earlier banner is released.
                        if (admobBannerView != null) admobBannerView.destroy();
                        admobBannerView = new AdView(mContext);
                        admobBannerView.setAdUnitId(AppApplication.getInstance().ADMOB_ID_BANNER);
                        // getAdSize needs getActivity(), which the early return above keeps
                        // non-null.
                        admobBannerView.setAdSize(getAdSize());
                        adLayout.removeAllViews();
                        adLayout.addView(admobBannerView);

                        // Both ad requests in this class carry the same six keywords.
                        // DEVICE_ID_EMULATOR marks emulator requests as test traffic.
                        AdRequest.Builder adrequestbuilder = new AdRequest.Builder();
                        adrequestbuilder.addKeyword("forex");
                        adrequestbuilder.addKeyword("trading");
                        adrequestbuilder.addKeyword("currency");
                        adrequestbuilder.addKeyword("money");
                        adrequestbuilder.addKeyword("investment");
                        adrequestbuilder.addKeyword("stock");
                        adrequestbuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
                        //GDPR consent
                        if (AppApplication.getInstance().consentStatus == 2) {
                            // When consentStatus is 2, the banner request carries the npa extra
                            // set to "1" through the AdMob adapter. Any other status sends a plain
                            // request.
                            Bundle extras = new Bundle();
                            extras.putString("npa", "1");
                            admobBannerView.loadAd(adrequestbuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
                        } else {
                            admobBannerView.loadAd(adrequestbuilder.build());
                        }
                    }
                }).build();

                //GDPR consent
                if (AppApplication.getInstance().consentStatus == 2) {
                    // The native ad request follows the same consent rule as the fallback banner:
                    // the npa extra is added only when consentStatus is 2.
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    adLoader.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
                } else {
                    adLoader.loadAd(new AdRequest.Builder().build());
                }
            }

        }
        // Redraws the rows after the ad state changes, without touching the data.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Records "library" as the last screen in Paper on attach. Both attach overloads set mContext,
     * so it is set whichever one the platform calls.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Written before mContext is set. It does not depend on the context.
        Paper.book().write("lastScreen", "library");
        if (getActivity() != null) getActivity().setTitle(getString(R.string.sidemenu_indicators));
        mContext = context;
    }

    /**
     * Sets mContext and the title like the Context overload, but does not write lastScreen.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        if (getActivity() != null) getActivity().setTitle(getString(R.string.sidemenu_indicators));
    }

    /**
     * Gives an adaptive banner size for the current orientation, using the screen width in
     * density-independent pixels. It requires an attached activity.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp, truncated. For example 1080 px at density 2.625 gives 411.43, so
        // the width is 411.
        int adWidth = (int) (widthPixels / density);

        // Return adaptive banner.
        return AdSize.getCurrentOrientationBannerAdSizeWithWidth(mContext, adWidth);
    }

    /**
     * Runs each time the fragment becomes visible. It may show the interstitial, sets the ad
     * area's visibility, re-syncs the spinner, logs a view event, may load a native ad, and then
     * loads the data.
     */
    @Override
    public void onStart() {
        super.onStart();

        // The interstitial is skipped only for the full and no-ads subscriptions. A subscription
        // to the current indicator alone does not skip it.
        if (!AppApplication.getInstance().hasFullSubscription() && !AppApplication.getInstance().hasNoAdsSubscription()) {
            showFullScreenAd();
        }

        //check for ad layout
        if (AppApplication.getInstance().hasFullSubscription() || (AppApplication.getInstance().hasSubscription(AppApplication.getInstance().currentLibraryIndicator)) || AppApplication.getInstance().hasNoAdsSubscription()) {
            // Dereferences adLayout directly, so onStart relies on onCreateView having built the
            // view first, which the fragment lifecycle provides.
            adLayout.setVisibility(View.GONE);
        } else {
            adLayout.setVisibility(View.VISIBLE);
        }

        // Re-applies the stored indicator in case it was changed while this fragment was not
        // showing.
        if (indicator_spinner != null) {
            indicator_spinner.setSelection(getSpinnerPosition(), true);
        }
        // One custom analytics event is logged per start.
        Answers.getInstance().logCustom(new CustomEvent("View Library"));

        // This native ad load runs when the user has neither a full subscription nor one for the
        // current indicator. It also runs if the area was hidden above for a no-ads subscription,
        // and a loaded ad is still added to that hidden layout.
        if (!AppApplication.getInstance().hasFullSubscription() && !AppApplication.getInstance().hasSubscription(AppApplication.getInstance().currentLibraryIndicator)) {
            AdLoader.Builder builder = new AdLoader.Builder(mContext, AppApplication.getInstance().ADMOB_ID_NATIVE_ADVANCED);
            AdLoader adLoader = builder.forUnifiedNativeAd(
                    new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        // OnUnifiedNativeAdLoadedListener implementation.
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            populateUnifiedNativeAdView(unifiedNativeAd, adView);
                            adLayout.removeAllViews();
                            adLayout.addView(adView);
                        }
                    }).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Clears any earlier native ad or banner before adding the fallback banner,
                    // and releases an earlier banner.
                    adLayout.removeAllViews();
                    if (admobBannerView != null) admobBannerView.destroy();
                    admobBannerView = new AdView(mContext);
                    admobBannerView.setAdUnitId(AppApplication.getInstance().ADMOB_ID_BANNER);
                    // The fixed SMART_BANNER size is used here, so this fallback does not need
                    // getActivity() and has no detach check.
                    admobBannerView.setAdSize(AdSize.SMART_BANNER);
                    adLayout.addView(admobBannerView);

                    AdRequest.Builder adrequestbuilder = new AdRequest.Builder();
                    adrequestbuilder.addKeyword("forex");
                    adrequestbuilder.addKeyword("trading");
                    adrequestbuilder.addKeyword("currency");
                    adrequestbuilder.addKeyword("money");
                    adrequestbuilder.addKeyword("investment");
                    adrequestbuilder.addKeyword("stock");
                    adrequestbuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
                    //GDPR consent
                    if (AppApplication.getInstance().consentStatus == 2) {
                        Bundle extras = new Bundle();
                        extras.putString("npa", "1");
                        admobBannerView.loadAd(adrequestbuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
                    } else {
                        admobBannerView.loadAd(adrequestbuilder.build());
                    }
                }
            }).build();

            //GDPR consent
            if (AppApplication.getInstance().consentStatus == 2) {
                // Same consent rule as in refreshAdLayout: the npa extra is added only when
                // consentStatus is 2.
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adLoader.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
            } else {
                adLoader.loadAd(new AdRequest.Builder().build());
            }
        }

        // Called after the ad work so the list loads whether or not any ad is requested.
        getDataFromServer();
    }

    /**
     * Fills the shared instrumentDataArray for the current indicator and binds it to the list. It
     * fetches from URL_DATA only when the last successful fetch is older than fetchInterval, and
     * otherwise rebuilds from serverJSONObject. The spinner stays visible until one of the paths
     * hides it.
     */
    private void getDataFromServer() {
        Log.d(TAG, "Getting data from server");

        if (indicatorView != null) {
            indicatorView.show();
        }

        // The request has no parameters. The JSON returned covers every symbol and indicator, so
        // the indicator is chosen only when parsing.
        RequestParams params = new RequestParams();
        String url = AppApplication.getInstance().URL_DATA;
        // Time is in seconds, and lastDataFetchTime is stored in the same unit on success. With
        // lastDataFetchTime 1000, fetchInterval 300 and now 1200, the difference of 200 is not
        // greater than 300, so the cache is used.
        final long currentTime = System.currentTimeMillis() / 1000L;

        // lastDataFetchTime changes only after a successful response, so a failed request leaves
        // the next call free to retry at once.
        if ((currentTime - AppApplication.getInstance().lastDataFetchTime) > AppApplication.getInstance().fetchInterval) {
            AppApplication.getInstance().client.get(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

                    Log.d(TAG, "onStart() Fetch Data Success");
                    // The whole response is cached, so later indicator switches within the
                    // interval can be served without a request.
                    AppApplication.getInstance().serverJSONObject = jsonObject;
                    // The start time of the request is stored, not its completion time.
                    AppApplication.getInstance().lastDataFetchTime = currentTime;

                    //parse the JSON object to theData and populate instrumentDataArray
                    AppApplication.getInstance().instrumentDataArray.clear();
                    try {
                        // One row is built per entry of currencyDB, in that map's iteration order.
                        // Display name and headline come from the CurrencyPair, and readings come
                        // from the response.
                        Iterator it = AppApplication.getInstance().currencyDB.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry pair = (Map.Entry) it.next();

                            String currencySymbol = (String) pair.getKey();
                            // Throws if the response lacks the symbol or the current indicator.
                            // The catch below then ends the loop, so the list keeps only the rows
                            // built before that entry.
                            JSONObject dataJSONObject = jsonObject.getJSONObject(currencySymbol).getJSONObject(AppApplication.getInstance().currentLibraryIndicator);
                            String name = ((CurrencyPair) pair.getValue()).name;
                            String headline = ((CurrencyPair) pair.getValue()).headline;

                            String m5Value = dataJSONObject.getString("m5");
                            String m15Value = dataJSONObject.getString("m15");
                            String m30Value = dataJSONObject.getString("m30");
                            String h1Value = dataJSONObject.getString("h1");
                            String h4Value = dataJSONObject.getString("h4");
                            String d1Value = dataJSONObject.getString("d1");
                            // Change fields are always zero here. This list carries only the
                            // timeframe readings.
                            Double change = 0.0;
                            Double changePercent = 0.0;

                            Instrument instrument = new Instrument(name, currencySymbol, headline, change, changePercent, m5Value, m15Value, m30Value, h1Value, h4Value, d1Value);
                            AppApplication.getInstance().instrumentDataArray.add(instrument);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //get last updated date time
                    try {
                        // TIME is in seconds and becomes milliseconds for Date. It is formatted in
                        // the device's default time zone and locale.
                        long unixTimestamp = jsonObject.getLong("TIME");
                        Date date = new Date(unixTimestamp * 1000L);
                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy h:mm a");
                        String lastUpdatedText;
                        if (mContext != null) {
                            lastUpdatedText = mContext.getString(R.string.watchlist_lastupdated) + sdf.format(date);
                        } else {
                            lastUpdatedText = "Last Updated:" + sdf.format(date);
                        }
                        // Uses text_lastUpdated without a null check. Like the list binding below,
                        // it expects the view built in onCreateView.
                        text_lastUpdated.setText(lastUpdatedText);
                    } catch (Exception e) {
                        e.printStackTrace();
                        String lastUpdatedText;
                        if (mContext != null) {
                            lastUpdatedText = mContext.getString(R.string.watchlist_lastupdated) + " Not available";
                        } else {
                            lastUpdatedText = "Last Updated: Not available";
                        }
                        text_lastUpdated.setText(lastUpdatedText);
                    }

                    // Binding again on every load also replaces the click listener, which reads
                    // the same shared list by position.
                    adapter.setDataSource(AppApplication.getInstance().instrumentDataArray);
                    instrumentList.setAdapter(adapter);
                    instrumentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Subscribed users go to news for the tapped row, and everyone else
                            // goes to the subscription offer for the current indicator.
                            if (AppApplication.getInstance().hasFullSubscription() || (AppApplication.getInstance().hasSubscription(AppApplication.getInstance().currentLibraryIndicator))) {
                                // position indexes the shared instrumentDataArray, the same list
                                // handed to the adapter, so it matches the row on screen.
                                Instrument currentInstrument = AppApplication.getInstance().instrumentDataArray.get(position);
                                // A name of six characters or fewer goes to Headlines with the
                                // row's headline. Longer names go to a news list only if they
                                // start with "Commodities" or "Cryptocurrencies". Any other name
                                // does nothing.
                                if (currentInstrument.name.length() <= 6) {
                                    Intent intent = new Intent(mContext, Headlines.class);
                                    intent.putExtra("instrument", currentInstrument.headline);
                                    startActivity(intent);
                                } else if ((currentInstrument.name.length() > 12) && (currentInstrument.name.substring(0, 11).equals("Commodities"))) {
                                    // Reached for names over 12 characters whose first 11 are
                                    // "Commodities". "Oil" or "Gas" in the name picks those feeds,
                                    // and anything else gets the metals feed.
                                    Intent intent = new Intent(mContext, NewsListing.class);
                                    if (currentInstrument.name.contains("Oil")) {
                                        intent.putExtra("targetURL", AppApplication.getInstance().URL_NEWS_COMMODITIES_OIL);
                                    } else if (currentInstrument.name.contains("Gas")) {
                                        intent.putExtra("targetURL", AppApplication.getInstance().URL_NEWS_COMMODITIES_GAS);
                                    } else {
                                        intent.putExtra("targetURL", AppApplication.getInstance().URL_NEWS_COMMODITIES_METAL);
                                    }
                                    startActivity(intent);
                                } else if ((currentInstrument.name.length() > 17) && (currentInstrument.name.substring(0, 16).equals("Cryptocurrencies"))) {
                                    // Reached for names over 17 characters whose first 16 are
                                    // "Cryptocurrencies".
                                    Intent intent = new Intent(mContext, NewsListing.class);
                                    intent.putExtra("targetURL", AppApplication.getInstance().URL_NEWS_CRYPTO);
                                    startActivity(intent);
                                }
                            } else {
                                // Same hand-off to SubscriptionView as the upgrade menu item,
                                // carrying the current indicator key.
                                String currentTargetIndicator = AppApplication.getInstance().currentLibraryIndicator;
                                Bundle state = new Bundle();
                                state.putString("targetIndicator", currentTargetIndicator);
                                SubscriptionView subscriptionView = new SubscriptionView();
                                subscriptionView.setArguments(state);
                                FragmentTransaction transaction = ((Activity) mContext).getFragmentManager().beginTransaction();
                                transaction.replace(R.id.drawer_layout, subscriptionView);
                                transaction.addToBackStack(null);
                                transaction.commit();
                            }
                        }
                    });

                    // The loading spinner is hidden only after the list is bound. A parse error
                    // still leaves it hidden.
                    if (indicatorView != null) {
                        indicatorView.hide();
                    }

                }

                // Logs the status and body, hides the spinner and shows the error dialog. The
                // cached data and list are left as they were.
                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    Log.d(TAG, "Failed to get response: " + res + " - " + statusCode);
                    if (indicatorView != null) {
                        indicatorView.hide();
                    }
                    // Returns without a dialog if the activity is gone or finishing.
                    showServerErrorResponse();
                }
            });
        } else {
            // Served from the cache. When serverJSONObject is null, nothing is rebuilt and the
            // loading spinner is never hidden on this path.
            Log.d(TAG, "Not required to get data from server");
            if (AppApplication.getInstance().serverJSONObject != null) {
                try {
                    //parse the JSON object to theData and populate instrumentDataArray
                    AppApplication.getInstance().instrumentDataArray.clear();
                    // Same parsing as the network path but from the cached object. A missing key
                    // again ends the loop at that entry.
                    Iterator it = AppApplication.getInstance().currencyDB.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pair = (Map.Entry) it.next();

                        String currencySymbol = (String) pair.getKey();
                        JSONObject dataJSONObject = AppApplication.getInstance().serverJSONObject.getJSONObject(currencySymbol).getJSONObject(AppApplication.getInstance().currentLibraryIndicator);
                        String name = ((CurrencyPair) pair.getValue()).name;
                        String headline = ((CurrencyPair) pair.getValue()).headline;

                        String m5Value = dataJSONObject.getString("m5");
                        String m15Value = dataJSONObject.getString("m15");
                        String m30Value = dataJSONObject.getString("m30");
                        String h1Value = dataJSONObject.getString("h1");
                        String h4Value = dataJSONObject.getString("h4");
                        String d1Value = dataJSONObject.getString("d1");
                        Double change = 0.0;
                        Double changePercent = 0.0;

                        Instrument instrument = new Instrument(name, currencySymbol, headline, change, changePercent, m5Value, m15Value, m30Value, h1Value, h4Value, d1Value);
                        AppApplication.getInstance().instrumentDataArray.add(instrument);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //get last updated date time
                try {
                    // A missing TIME leaves the previous last-updated text as it was. This path
                    // catches only JSONException and shows no "Not available" text.
                    long unixTimestamp = AppApplication.getInstance().serverJSONObject.getLong("TIME");
                    Date date = new Date(unixTimestamp * 1000L);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy h:mm a");
                    String lastUpdatedText;
                    if (mContext != null) {
                        lastUpdatedText = mContext.getString(R.string.watchlist_lastupdated) + sdf.format(date);
                    } else {
                        lastUpdatedText = "Last Updated: " + sdf.format(date);
                    }
                    text_lastUpdated.setText(lastUpdatedText);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The same binding and click routing as the network path.
                adapter.setDataSource(AppApplication.getInstance().instrumentDataArray);
                instrumentList.setAdapter(adapter);
                instrumentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (AppApplication.getInstance().hasFullSubscription() || (AppApplication.getInstance().hasSubscription(AppApplication.getInstance().currentLibraryIndicator))) {
                            Instrument currentInstrument = AppApplication.getInstance().instrumentDataArray.get(position);
                            if (currentInstrument.name.length() <= 6) {
                                Intent intent = new Intent(mContext, Headlines.class);
                                intent.putExtra("instrument", currentInstrument.headline);
                                startActivity(intent);
                            } else if ((currentInstrument.name.length() > 12) && (currentInstrument.name.substring(0, 11).equals("Commodities"))) {
                                Intent intent = new Intent(mContext, NewsListing.class);
                                if (currentInstrument.name.contains("Oil")) {
                                    intent.putExtra("targetURL", AppApplication.getInstance().URL_NEWS_COMMODITIES_OIL);
                                } else if (currentInstrument.name.contains("Gas")) {
                                    intent.putExtra("targetURL", AppApplication.getInstance().URL_NEWS_COMMODITIES_GAS);
                                } else {
                                    intent.putExtra("targetURL", AppApplication.getInstance().URL_NEWS_COMMODITIES_METAL);
                                }
                                startActivity(intent);
                            } else if ((currentInstrument.name.length() > 17) && (currentInstrument.name.substring(0, 16).equals("Cryptocurrencies"))) {
                                Intent intent = new Intent(mContext, NewsListing.class);
                                intent.putExtra("targetURL", AppApplication.getInstance().URL_NEWS_CRYPTO);
                                startActivity(intent);
                            }
                        } else {
                            String currentTargetIndicator = AppApplication.getInstance().currentLibraryIndicator;
                            Bundle state = new Bundle();
                            state.putString("targetIndicator", currentTargetIndicator);
                            SubscriptionView subscriptionView = new SubscriptionView();
                            subscriptionView.setArguments(state);
                            FragmentTransaction transaction = ((Activity) mContext).getFragmentManager().beginTransaction();
                            transaction.replace(R.id.drawer_layout, subscriptionView);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        }
                    }
                });

                // Hidden only when the cache was present. The null-cache case skips this.
                if (indicatorView != null) {
                    indicatorView.hide();
                }
            }
        }

    }

    /**
     * Binds one loaded native ad to the shared view. The ad_unified layout must give these ids the
     * types cast to below, or a ClassCastException follows. setNativeAd goes last, after all
     * assets are set.
     */
    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd,
                                             UnifiedNativeAdView adView) {
        // Set ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        // Registering each subview tells the SDK which views make up the ad before they are
        // filled.
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.getIcon() == null) {
            // A missing icon is GONE and frees its space. Missing rating and advertiser are
            // INVISIBLE and keep theirs, so the layout keeps its shape.
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getStarRating() == null) {
            // Because adView is reused, each branch sets visibility again, so an asset hidden for
            // one ad reappears for the next ad that has it.
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }


    /**
     * Needs mContext, which is set only once the fragment is attached. No dialog is shown once the
     * user has left the screen or the activity has finished.
     */
    private void showServerErrorResponse() {
        if (getActivity() == null || getActivity().isFinishing()) return;
        new LovelyInfoDialog(mContext)
                .setTopColorRes(R.color.colorPrimary)
                .setIcon(R.drawable.ic_info)
                .setTitle("System Alert")
                .setMessage("We are unable to get a response at the moment. Please check your internet connection and try again later.")
                .show();
    }
}
