/*
 * Shows the signal history of the strategy picked in a spinner, with ads unless the user has a
 * subscription. Most state lives on the AppApplication singleton: the current strategy key, the
 * last fetch time, the cached server JSON and the shared StrategyLog list. getDataFromServer
 * either fetches the strategy's URL or, inside fetchInterval, rebuilds from the cached JSON.
 * Either way it parses each entry into a StrategyLog, sorts newest first and binds the list to
 * StrategyAdapter. Picking a strategy saves the key with Paper, zeroes the fetch time to force a
 * refetch, and re-runs the ad logic. That logic loads a native ad and falls back to a banner on
 * failure.
 */
package com.easy.dashboard;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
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
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wang.avi.AVLoadingIndicatorView;
import com.yarolegovich.lovelydialog.LovelyInfoDialog;

import cz.msebera.android.httpclient.Header;

import io.paperdb.Paper;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Strategies extends Fragment implements AdapterView.OnItemSelectedListener{

    private static final String TAG = Strategies.class.getSimpleName();

    /**
     * Set in onAttach and used afterwards for the adapter, ad loaders, dialogs and fragment
     * transactions, so it must be set before onCreateView runs.
     */
    private Context mContext;
    private ListView stategyLogList;
    private StrategyAdapter adapter;
    private AVLoadingIndicatorView indicatorView;
    /**
     * Lets onResume tell a return from pause apart from the first resume after creation, when
     * onStart has already requested data.
     */
    private Boolean isFragmentPaused = false;

    /**
     * Kept across view recreation, so a return from the back stack reuses the same view and skips
     * the setup block in onCreateView.
     */
    private View fragView;
    private LinearLayout adLayout;
    private AdView admobBannerView;
    private String[] supportedAds = {
            "Admob Banner"
    };
    private int supportAdsCount = supportedAds.length;
    /**
     * One native ad view, inflated once and refilled by populateUnifiedNativeAdView for every
     * native ad that loads.
     */
    UnifiedNativeAdView adView;
    private Spinner strategy_spinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only on the first call; later calls return the cached view unchanged.
        if (fragView == null) {
            // Inflate the layout for this fragment
            fragView = inflater.inflate(R.layout.fragment_strategies, container, false);
            adLayout = fragView.findViewById(R.id.native_ad);
            stategyLogList = fragView.findViewById(R.id.strategylog_list);
            indicatorView = fragView.findViewById(R.id.avi);
            adapter = new StrategyAdapter(mContext);
            strategy_spinner = fragView.findViewById(R.id.strategy_spinner);

            // This local ArrayAdapter shadows the field only inside this block; the field still
            // holds the StrategyAdapter for the log list.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mContext,
                    R.array.strategies_array, R.layout.spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            strategy_spinner.setAdapter(adapter);
            strategy_spinner.setOnItemSelectedListener(this);

            // Maps the stored strategy key to a spinner position. These positions must match the
            // order of strategies_array, because onItemSelected maps the labels back to keys. Any
            // other key leaves the spinner at its default position.
            if (AppApplication.getInstance().currentLibraryStrategy.equals("multitfrsi")) {
                strategy_spinner.setSelection(0,true);
            }
            else if (AppApplication.getInstance().currentLibraryStrategy.equals("divergencersi")) {
                strategy_spinner.setSelection(1,true);
            }

            // gets the ad view defined in layout/ad_unified.xml
            adView = (UnifiedNativeAdView) inflater.inflate(R.layout.ad_unified, null);
        }
        return fragView;
    }

    @Override
    public void onPause() {
        super.onPause();
        isFragmentPaused = true;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Skipped on the first resume, since onStart has just called getDataFromServer; after a
        // real pause the data is requested again.
        if (isFragmentPaused) {
            isFragmentPaused = false;
            getDataFromServer();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set this to true to get menu
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Add the items to the action bar
        inflater.inflate(R.menu.topmenu_strategy, menu);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Reads the label shown in the spinner's first child view, rather than looking up
        // position, to decide the strategy key.
        String text = ((TextView) parent.getChildAt(0)).getText().toString();

        // Only these two labels change the key; any other label keeps the previous key, which is
        // still saved and refetched below.
        if (text.equals("Multi Timeframe RSI")) {
            AppApplication.getInstance().currentLibraryStrategy = "multitfrsi";
        }
        else if (text.equals("RSI Divergence")) {
            AppApplication.getInstance().currentLibraryStrategy = "divergencersi";
        }

        // Saved under "currentLibraryStrategy" so the choice outlives the process.
        Paper.book().write("currentLibraryStrategy", AppApplication.getInstance().currentLibraryStrategy);
        // With the last fetch time at 0, the gap in getDataFromServer equals the whole current
        // epoch-seconds count, so the network branch runs. Without this the fetch interval would
        // serve cached JSON of the old strategy.
        AppApplication.getInstance().lastStrategyDataFetchTime = 0;
        getDataFromServer();
        // Subscriptions are per strategy, so switching may show or hide the ads.
        refreshAdLayout();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_refresh) {
            // Still subject to the fetchInterval gate; inside the interval the list is only
            // rebuilt from the cached JSON.
            getDataFromServer();
        }
        else if (item.getItemId() == R.id.action_upgrade) {
            // Show subscription
            String strategy = AppApplication.getInstance().currentLibraryStrategy;

            Bundle bundle = new Bundle();
            bundle.putString("targetStrategy", strategy);

            // set Fragmentclass Arguments
            SubscriptionStrategy fragobj = new SubscriptionStrategy();
            fragobj.setArguments(bundle);

            FragmentManager fragmentManager;
            fragmentManager = ((Activity)mContext).getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Replaces the drawer_layout content; the back-stack entry lets Back return here,
            // where the cached fragView is reused.
            fragmentTransaction.replace(R.id.drawer_layout, fragobj);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
        else if (item.getItemId() == R.id.action_info) {

            Intent intent = new Intent(mContext, About.class);
            // The About activity receives the current key under "targetInfo".
            intent.putExtra("targetInfo", AppApplication.getInstance().currentLibraryStrategy);
            mContext.startActivity(intent);

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides and empties the ad area when the user holds this strategy's subscription or the no-ads
     * one. Otherwise it requests a native ad, with an adaptive banner as the fallback. Last, it
     * redraws the log rows.
     */
    public void refreshAdLayout()
    {
        if (AppApplication.getInstance().hasStrategySubscription(AppApplication.getInstance().currentLibraryStrategy) || AppApplication.getInstance().hasNoAdsSubscription()) {
            if (adLayout != null) {
                // Drops any ad shown earlier, so a subscriber sees none even after an ad had
                // loaded.
                adLayout.removeAllViews();
                adLayout.setVisibility(View.GONE);
            }
        }
        else {
            if (adLayout != null) {
                adLayout.setVisibility(View.VISIBLE);

                // ADMOB Native Advanced
                AdLoader.Builder builder = new AdLoader.Builder(mContext, AppApplication.getInstance().ADMOB_ID_NATIVE_ADVANCED);

                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // The same adView is refilled and re-added in place of whatever the layout
                        // held.
                        populateUnifiedNativeAdView(unifiedNativeAd, adView);
                        adLayout.removeAllViews();
                        adLayout.addView(adView);
                    }
                });

                AdLoader adLoader = builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Fall back to a banner ad, unless the fragment is detached by now and has
                        // no screen to size it for. An earlier banner is released first.
                        if (getActivity() == null) return;
                        if (admobBannerView != null) admobBannerView.destroy();
                        admobBannerView = new AdView(mContext);
                        admobBannerView.setAdUnitId(AppApplication.getInstance().ADMOB_ID_BANNER);
                        // Adaptive banner sized to the screen width in dp, as computed by
                        // getAdSize; this relies on the activity check just above.
                        admobBannerView.setAdSize(getAdSize());

                        adLayout.removeAllViews();
                        adLayout.addView(admobBannerView);

                        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                        // Add more criteria for AdMob
                        adRequestBuilder.addKeyword("forex");
                        adRequestBuilder.addKeyword("trading");
                        adRequestBuilder.addKeyword("currency");
                        adRequestBuilder.addKeyword("money");
                        adRequestBuilder.addKeyword("investment");
                        adRequestBuilder.addKeyword("stock");
                        adRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB"); // Test device for Admob
                        // When consentStatus is 2, the request carries the AdMob "npa" extra set
                        // to "1", which asks for non-personalized ads; the native request below
                        // follows the same rule.
                        if (AppApplication.getInstance().consentStatus == 2) {
                            Bundle extras = new Bundle();
                            extras.putString("npa", "1");
                            admobBannerView.loadAd(adRequestBuilder
                                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                    .build());
                        } else {
                            admobBannerView.loadAd(adRequestBuilder.build());
                        }
                    }
                }).build();

                // Load the Native ad with the AdLoader.
                if (AppApplication.getInstance().consentStatus == 2) {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    adLoader.loadAd(new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build());
                } else {
                    adLoader.loadAd(new AdRequest.Builder().build());
                }
            }
        }
        // Makes the list redraw its rows after the ad area changes size.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Records this screen as the last one shown under "lastScreen".
        Paper.book().write("lastScreen", "strategy");
        if (getActivity() != null) {
            getActivity().setTitle(getString(R.string.sidemenu_strategies));
        }
        mContext = context;
    }

    /**
     * Older attach overload; it also sets mContext and the title, so either attach path leaves the
     * fragment usable.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        if (getActivity() != null) {
            getActivity().setTitle(getString(R.string.sidemenu_strategies));
        }
    }

    /**
     * Returns an adaptive banner size for the current orientation, using the display width in dp.
     * Example: 1080 px at density 2.625 gives (int)(1080 / 2.625) = 411 dp. It needs an attached
     * activity for the window manager.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationBannerAdSizeWithWidth(mContext, adWidth);
    }

    @Override
    public void onStart() {
        super.onStart();

        // onCreateView has already run in the lifecycle, so adLayout is set here.
        if (AppApplication.getInstance().hasStrategySubscription(AppApplication.getInstance().currentLibraryStrategy) || AppApplication.getInstance().hasNoAdsSubscription())
            adLayout.setVisibility(View.GONE);
        else {
            adLayout.setVisibility(View.VISIBLE);
        }

        // Logs a "View Strategy" custom event through Answers on each start.
        Answers.getInstance().logCustom(new CustomEvent("View Strategy"));

        // Only the strategy subscription is checked for loading here, while the visibility above
        // also honours the no-ads subscription.
        if (!AppApplication.getInstance().hasStrategySubscription(AppApplication.getInstance().currentLibraryStrategy)) {
            // ADMOB Native Advanced
            AdLoader.Builder builder = new AdLoader.Builder(mContext, AppApplication.getInstance().ADMOB_ID_NATIVE_ADVANCED);

            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    populateUnifiedNativeAdView(unifiedNativeAd, adView);
                    adLayout.removeAllViews();
                    adLayout.addView(adView);
                }
            });

            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Fall back to a banner ad, releasing an earlier one first
                    if (admobBannerView != null) admobBannerView.destroy();
                    admobBannerView = new AdView(mContext);
                    admobBannerView.setAdUnitId(AppApplication.getInstance().ADMOB_ID_BANNER);
                    // This fallback uses SMART_BANNER, not the adaptive size used in
                    // refreshAdLayout.
                    admobBannerView.setAdSize(AdSize.SMART_BANNER);

                    adLayout.removeAllViews();
                    adLayout.addView(admobBannerView);

                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    // Add more criteria for AdMob
                    adRequestBuilder.addKeyword("forex");
                    adRequestBuilder.addKeyword("trading");
                    adRequestBuilder.addKeyword("currency");
                    adRequestBuilder.addKeyword("money");
                    adRequestBuilder.addKeyword("investment");
                    adRequestBuilder.addKeyword("stock");
                    adRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB"); // Test device for Admob
                    if (AppApplication.getInstance().consentStatus == 2) {
                        Bundle extras = new Bundle();
                        extras.putString("npa", "1");
                        admobBannerView.loadAd(adRequestBuilder
                                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                .build());
                    } else {
                        admobBannerView.loadAd(adRequestBuilder.build());
                    }
                }
            }).build();

            // Load the Native ad with the AdLoader.
            if (AppApplication.getInstance().consentStatus == 2) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adLoader.loadAd(new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build());
            } else {
                adLoader.loadAd(new AdRequest.Builder().build());
            }
        }

        // Get from server
        getDataFromServer();
    }

    /**
     * Fills the shared strategyDataArray for the current strategy and binds it to the list. It
     * fetches the strategy's URL only when more than fetchInterval seconds have passed since the
     * last successful fetch, and otherwise reparses the cached JSON.
     */
    private void getDataFromServer() {
        Log.d(TAG, "Getting data from server");
        if (indicatorView != null) indicatorView.show();

        // The strategy record is looked up in strategyDB by the current key; its url is the
        // endpoint requested.
        Strategy currentStrategy = AppApplication.getInstance().strategyDB.get(AppApplication.getInstance().currentLibraryStrategy);
        RequestParams params = new RequestParams();
        // Shared by both branches: it formats entry times for display, and the sort later parses
        // the same strings back.
        final SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy h:mm a");
        String url = currentStrategy.url;
        final long currentTime = System.currentTimeMillis() / 1000L;
        // Example: last fetch at 1000 s, fetchInterval 300, now 1200 gives 200, which is not above
        // 300, so the cache branch runs; at 1400 the gap of 400 triggers a fetch.
        if (currentTime - AppApplication.getInstance().lastStrategyDataFetchTime > AppApplication.getInstance().fetchInterval) {
            AppApplication.getInstance().client.get(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, final JSONObject serverStrategyJSONObject) {
                    Log.d(TAG, "onStart() Fetch Data Success");
                    // A late answer for a strategy that is no longer picked is dropped.
                    if (currentStrategy != AppApplication.getInstance().strategyDB.get(AppApplication.getInstance().currentLibraryStrategy)) return;
                    // The raw JSON and the fetch time are stored only on success, so a failed
                    // request leaves the old cache and retries on the next call.
                    AppApplication.getInstance().serverStrategyJSONObject = serverStrategyJSONObject;
                    AppApplication.getInstance().lastStrategyDataFetchTime = currentTime;

                    // The shared list is emptied before refilling, so repeated fetches never
                    // duplicate entries.
                    AppApplication.getInstance().strategyDataArray.clear();

                    Iterator<String> iter = serverStrategyJSONObject.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        // "TIME" is not an entry; every other key must map to an object with
                        // "result", "detail" and "lastupdated" in epoch seconds.
                        if (key.equals("TIME")) continue;
                        try {
                            JSONObject folder = serverStrategyJSONObject.getJSONObject(key);
                            String result = folder.getString("result");
                            String details = folder.getString("detail");
                            long lastupdated = folder.getLong("lastupdated");
                            Date date = new Date(lastupdated*1000L); // *1000 is to convert seconds to milliseconds
                            // The stored time has minute precision only. Two entries in the same
                            // minute therefore compare equal, and the stable Collections.sort
                            // keeps them in key order.
                            String lastupdatedDate = sdf.format(date);
                            StrategyLog strategyLog = new StrategyLog(result, lastupdatedDate, details);
                            AppApplication.getInstance().strategyDataArray.add(strategyLog);
                        } catch (JSONException e) {
                            // Skip malformed entries
                        }
                    }

                    Log.d(TAG, "Count: " + AppApplication.getInstance().strategyDataArray.size());

                    // Sort the list, newest first
                    Collections.sort(AppApplication.getInstance().strategyDataArray, new Comparator<StrategyLog>() {
                        @Override
                        public int compare(StrategyLog o1, StrategyLog o2) {
                            try {
                                Date d1 = sdf.parse(o1.timestamp);
                                Date d2 = sdf.parse(o2.timestamp);
                                // Reversed comparison: the later date sorts first. If either
                                // string fails to parse, a plain ascending string comparison is
                                // used instead.
                                return d2.compareTo(d1);
                            }catch (Exception e){
                                return o1.timestamp.compareTo(o2.timestamp);
                            }
                        }
                    });

                    adapter.setDataSource(AppApplication.getInstance().strategyDataArray);
                    // Re-setting the adapter makes the ListView rebuild from the new data.
                    stategyLogList.setAdapter(adapter);
                    if (indicatorView != null) indicatorView.hide();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d(TAG, "Failed to get response: " + responseString + " - " + statusCode);
                    if (indicatorView != null) indicatorView.hide();
                    // lastStrategyDataFetchTime is left unchanged, so the next call tries the
                    // network again.
                    showServerErrorResponse();
                }
            });
        } else {
            Log.d(TAG, "Not required to get data from server");
            // Rebuild the list from the cached server response
            if(AppApplication.getInstance().serverStrategyJSONObject != null){
                AppApplication.getInstance().strategyDataArray.clear();

                Iterator<String> iter = AppApplication.getInstance().serverStrategyJSONObject.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    try {
                        // Same parsing and sorting as the network branch, applied to the cached
                        // JSON object.
                        if (key.equals("TIME")) continue;
                        JSONObject folder = AppApplication.getInstance().serverStrategyJSONObject.getJSONObject(key);
                        String result = folder.getString("result");
                        String details = folder.getString("detail");
                        long lastupdated = folder.getLong("lastupdated");
                        Date date = new Date(lastupdated*1000L); // *1000 is to convert seconds to milliseconds
                        String lastupdatedDate = sdf.format(date);
                        StrategyLog strategyLog = new StrategyLog(result, lastupdatedDate, details);
                        AppApplication.getInstance().strategyDataArray.add(strategyLog);
                    } catch (JSONException e) {
                        // Skip malformed entries
                    }
                }

                Log.d(TAG, "Count: " + AppApplication.getInstance().strategyDataArray.size());

                // Sort the list, newest first
                Collections.sort(AppApplication.getInstance().strategyDataArray, new Comparator<StrategyLog>() {
                    @Override
                    public int compare(StrategyLog o1, StrategyLog o2) {
                        try {
                            Date d1 = sdf.parse(o1.timestamp);
                            Date d2 = sdf.parse(o2.timestamp);
                            return d2.compareTo(d1);
                        }catch (Exception e){
                            return o1.timestamp.compareTo(o2.timestamp);
                        }
                    }
                });

                adapter.setDataSource(AppApplication.getInstance().strategyDataArray);
                stategyLogList.setAdapter(adapter);
                if (indicatorView != null) indicatorView.hide();
            }
        }
    }

    /**
     * Populates a {@link UnifiedNativeAdView} object with data from a given
     * {@link UnifiedNativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView          the view to be populated
     */
    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set the ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        // Each asset view must be registered with the UnifiedNativeAdView before setNativeAd, so
        // the SDK knows which views to track.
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
            // A missing icon frees its space (GONE); a missing rating or advertiser below only
            // hides the view (INVISIBLE), so the layout keeps its shape.
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getStarRating() == null) {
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
     * Tells the user the strategy data could not be fetched, using a LovelyInfoDialog in the
     * primary colour.
     */
    private void showServerErrorResponse() {
        // No dialog once the user has left the screen or the activity has finished.
        if (getActivity() == null || getActivity().isFinishing()) return;
        new LovelyInfoDialog(mContext)
                .setTopColorRes(R.color.colorPrimary)
                .setIcon(R.drawable.ic_info).setTitle("System Alert")
                .setMessage("We are unable to get a response at the moment. Please check your internet connection and try again later.")
                .show();
    }
}
