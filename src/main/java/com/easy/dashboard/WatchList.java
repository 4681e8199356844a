/*
 * Shows the user's instruments from one of three stored watch lists in an expandable list,
 * refreshes market data from the server, and fills an ad slot above the list. The selected list
 * index, the current list, the cached server response and the last fetch time all live on the
 * AppApplication singleton, which this fragment reads and writes. Each list is persisted with
 * Paper under a key chosen by that index. onStart, onResume, setMenuVisibility, the refresh item
 * and onActivityResult all lead to getDataFromServer. That method either fetches or reuses the
 * cached response, then rebinds the adapter and attaches the long-click delete and child-click
 * navigation handlers.
 */
package com.easy.dashboard;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Built on the platform android.app.Fragment, so screen changes go through the host Activity's
 * getFragmentManager. mContext is cast to Activity for those transactions and must be the host
 * activity.
 */
public class WatchList extends Fragment {

    private static final String TAG = WatchList.class.getSimpleName();

    private RadioGroup radioGroup;
    private ExpandableListView instrumentList;
    private WatchListAdapter adapter;
    private AVLoadingIndicatorView indicatorView;
    private TextView noinstrumentView;
    private LinearLayout headerView;
    private TextView text_lastUpdated;
    /**
     * Opened with ACTION_VIEW when a child row is tapped while the selected list's indicator array
     * is empty.
     */
    private String targetDemoURL = "https://youtu.be/L7yJNd2CWJU";
    /**
     * Set in onPause and cleared in onResume, so a resume that follows a pause triggers a refresh,
     * while the first resume after creation does not.
     */
    private Boolean isFragmentPaused = false;
    /**
     * Limits onStart to one fetch per fragment instance; setMenuVisibility also sets it after its
     * own fetch.
     */
    private Boolean hasFetchedFromServer = false;
    /**
     * Kept across view destruction so onCreateView can return the same inflated tree, with its
     * listeners, instead of inflating again.
     */
    private View fragView;
    /**
     * Host context stored in onAttach; several callbacks check it for null before reading string
     * resources.
     */
    private Context mContext;

    private LinearLayout adLayout;
    private String[] supportedAds = {"Admob Banner"};
    private int supportAdsCount = supportedAds.length;
    /**
     * Fallback banner, created only when the native ad fails to load; the failure handler destroys
     * any earlier one first, so at most one banner from this fragment stays live.
     */
    private AdView admobBannerView;
    /**
     * Native ad layout, inflated once without a parent and reused for every loaded native ad,
     * which is then moved into adLayout.
     */
    UnifiedNativeAdView adView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All view setup runs only on the first call; later calls return the cached tree
        // unchanged, so lookups and listeners here are set exactly once per fragment instance.
        if (fragView == null) {

            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            fragView = inflater.inflate(R.layout.fragment_watch_list, container, false);

            // Container that holds either the populated native ad or the fallback banner, never
            // both, since each load empties it first.
            adLayout = fragView.findViewById(R.id.native_ad);

            instrumentList = fragView.findViewById(R.id.instrument_list);
            indicatorView = fragView.findViewById(R.id.avi);
            noinstrumentView = fragView.findViewById(R.id.noinstrument);
            headerView = fragView.findViewById(R.id.headers);
            text_lastUpdated = fragView.findViewById(R.id.last_updated);
            radioGroup = fragView.findViewById(R.id.radioGroup);


            // Created here or in onStart, whichever first finds it null, so both paths share one
            // adapter instance.
            if (adapter == null)
                adapter = new WatchListAdapter(mContext);

            // A rebuilt screen checks the tab of the list the app still shows.
            radioGroup.check(new int[] {R.id.radioList1, R.id.radioList2, R.id.radioList3}[AppApplication.getInstance().selectedList]);

            // The listener is attached after the initial check, so restoring the tab does not fire
            // a reload. A real tab change stores the new index, reloads that list from Paper and
            // redraws.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Tab to index and Paper key: radioList1 gives 0 and "watchlist", radioList2
                    // gives 1 and "watchlist2", radioList3 gives 2 and "watchlist3". Every save in
                    // this class repeats this mapping, so all copies must change together.
                    switch (checkedId) {
                        case R.id.radioList1:
                            AppApplication.getInstance().selectedList = 0;
                            // Empties the list object currently held before the field is pointed
                            // at the stored one; Paper's read returns the supplied new empty
                            // ArrayList when the key has no value.
                            AppApplication.getInstance().watchListArray.clear();
                            AppApplication.getInstance().watchListArray = Paper.book().read("watchlist", new ArrayList<>());
                            // Hands the adapter the new list reference; without setDataSource it
                            // would keep drawing the old, now emptied list.
                            adapter.setDataSource(AppApplication.getInstance().watchListArray);
                            adapter.notifyDataSetChanged();
                            // Switches between the empty-list message and the list with its
                            // headers, based on the new list's size.
                            updateWatchListLayout();
                            break;
                        case R.id.radioList2:
                            AppApplication.getInstance().selectedList = 1;
                            AppApplication.getInstance().watchListArray.clear();
                            AppApplication.getInstance().watchListArray = Paper.book().read("watchlist2", new ArrayList<>());
                            adapter.setDataSource(AppApplication.getInstance().watchListArray);
                            adapter.notifyDataSetChanged();
                            updateWatchListLayout();
                            break;
                        case R.id.radioList3:
                            AppApplication.getInstance().selectedList = 2;
                            AppApplication.getInstance().watchListArray.clear();
                            AppApplication.getInstance().watchListArray = Paper.book().read("watchlist3", new ArrayList<>());
                            adapter.setDataSource(AppApplication.getInstance().watchListArray);
                            adapter.notifyDataSetChanged();
                            updateWatchListLayout();
                            break;
                    }
                }
            });

            // Inflated without a parent so it can be added to adLayout later;
            // populateUnifiedNativeAdView finds its asset views by id inside this layout.
            adView = (UnifiedNativeAdView)inflater.inflate(R.layout.ad_unified, null);
        }

        return fragView;
    }



    @Override
    public void onPause() {
        super.onPause();
        // Marks the pause so the next onResume refetches.
        isFragmentPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume after creation finds the flag false and skips, leaving onStart's fetch
        // as the only one; only resumes that follow a pause refresh.
        if (isFragmentPaused) {
            isFragmentPaused = false;
            getDataFromServer();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for the platform to call onCreateOptionsMenu and onOptionsItemSelected on this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.topmenu, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // Request code 2 is the value onActivityResult checks before accepting the chosen
        // instrument.
        if (id == R.id.action_add) {
            Intent i = new Intent(mContext, AddInstrument.class);
            startActivityForResult(i, 2);

        } else if (id == R.id.action_refresh) {
            // Still subject to the fetch-interval check in getDataFromServer, so a tap within the
            // interval only rebinds cached data.
            getDataFromServer();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Full or no-ads subscribers get an emptied, hidden ad container; everyone else gets it shown
     * again. The adapter is then notified so rows redraw for the new subscription state. adLayout
     * must already exist, so this needs the view to have been created.
     */
    public void refreshAdLayout() {
        if (AppApplication.getInstance().hasFullSubscription() || AppApplication.getInstance().hasNoAdsSubscription()) {
            adLayout.removeAllViews();
            adLayout.setVisibility(View.GONE);

        } else {
            adLayout.setVisibility(View.VISIBLE);
        }

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }


    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        // Does the same work as the Context overload, so mContext, the stored "lastScreen" value
        // and the title are set whichever overload the platform calls.
        mContext = context;

        // Records this screen under "lastScreen" in Paper each time the fragment attaches.
        Paper.book().write("lastScreen", "watchlist");

        // Title is set only when an activity is available at attach time.
        if (this.getActivity() != null)
            this.getActivity().setTitle(this.getString(R.string.sidemenu_watchlist));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;

        Paper.book().write("lastScreen", "watchlist");

        if (this.getActivity() != null)
            this.getActivity().setTitle(this.getString(R.string.sidemenu_watchlist));
    }

    /**
     * Depends only on the shared list size. Zero shows the no-instrument message and hides the
     * list, the last-updated text and the column headers; any other size does the reverse. It uses
     * views found in onCreateView, so it must not run before the view exists.
     */
    private void updateWatchListLayout() {
        if (AppApplication.getInstance().watchListArray.size() == 0) {
            noinstrumentView.setVisibility(View.VISIBLE);
            instrumentList.setVisibility(View.GONE);

            text_lastUpdated.setVisibility(View.GONE);
            headerView.setVisibility(View.GONE);
        } else {
            noinstrumentView.setVisibility(View.GONE);
            instrumentList.setVisibility(View.VISIBLE);

            text_lastUpdated.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Width in dp is pixels divided by density, truncated. For example, 1080 px at density 2.625
     * gives 411.43, cast to 411, which is passed to the adaptive banner sizing for the current
     * orientation. Needs a non-null getActivity, which the failure listener checks before calling.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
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

        Log.d(TAG, "On Start");

        // Runs before any fetch, so the empty or filled layout matches the stored list even if the
        // network reply is slow or never arrives.
        updateWatchListLayout();

        if (adapter == null)
            adapter = new WatchListAdapter(mContext);


        /*
        ** Place the show special event here
         */
        if (AppApplication.getInstance().hasFullSubscription() || AppApplication.getInstance().hasNoAdsSubscription()) {
            // adLayout is checked for null because onStart can run on an instance whose view
            // lookups have not happened.
            if(adLayout != null)
                adLayout.setVisibility(View.GONE);

        } else {
            if(adLayout != null)
                adLayout.setVisibility(View.VISIBLE);

            // Only non-subscribers can reach the special event. When the event is on and
            // readyToPromptSpecialEvent allows it, the prompt time is saved and
            // SubscriptionSpecial replaces the drawer content. A back stack entry lets Back return
            // here.
            if (AppApplication.getInstance().isSpecialEvent()) {
                if (AppApplication.getInstance().readyToPromptSpecialEvent()) {
                    /*
                        Prompt Special event
                     */
                    long currentTime = System.currentTimeMillis() / 1000;
                    // Saved in whole seconds, the same unit this class uses for lastDataFetchTime.
                    Paper.book().write("lastEventPromptTime", currentTime);

                    SubscriptionSpecial specialFrag = new SubscriptionSpecial();
                    // The cast requires mContext to be the host Activity; the transaction replaces
                    // whatever is shown in drawer_layout.
                    FragmentManager fm = ((Activity) mContext).getFragmentManager();
                    FragmentTransaction fmTrans = fm.beginTransaction();
                    fmTrans.replace(R.id.drawer_layout, specialFrag);
                    fmTrans.addToBackStack(null);
                    fmTrans.commit();
                }
            }
        }

        // Logs one analytics event each time this screen starts.
        Answers.getInstance().logCustom(new CustomEvent("View Watchlist"));


        // Only a full subscription skips the ad request. mContext must be set because both the
        // loader and the fallback banner are built on it.
        if(!AppApplication.getInstance().hasFullSubscription() && (mContext != null)) {

            // The native ad is tried first; the banner exists only as the fallback built in
            // onAdFailedToLoad.
            AdLoader.Builder builder = new AdLoader.Builder(mContext, AppApplication.getInstance().ADMOB_ID_NATIVE_ADVANCED);

            builder.forUnifiedNativeAd(
                    new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        // OnLoadedListener implementation.
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                            // Fills the shared adView, then replaces whatever adLayout holds,
                            // including a fallback banner, so only one ad shows at a time.
                            populateUnifiedNativeAdView(unifiedNativeAd, adView);
                            adLayout.removeAllViews();
                            adLayout.addView(adView);
                        }

                    });

            // On native failure, an adaptive banner takes the slot, with the same targeting and
            // consent handling as the native request.
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A failure that arrives after the fragment is detached has no screen to size
                    // the banner for. An earlier banner is released before it is replaced.
                    if (getActivity() == null) return;
                    if (admobBannerView != null) admobBannerView.destroy();
                    // Built on mContext and sized to the current screen width by getAdSize.
                    admobBannerView = new AdView(mContext);
                    admobBannerView.setAdUnitId(AppApplication.getInstance().ADMOB_ID_BANNER);
                    admobBannerView.setAdSize(getAdSize());

                    // Empties the container first so the new banner is its only child.
                    adLayout.removeAllViews();
                    adLayout.addView(admobBannerView);

                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    // Topic keywords for targeting; the same six are sent on every fallback banner
                    // request.
                    adRequestBuilder.addKeyword("forex");
                    adRequestBuilder.addKeyword("trading");
                    adRequestBuilder.addKeyword("currency");
                    adRequestBuilder.addKeyword("money");
                    adRequestBuilder.addKeyword("investment");
                    adRequestBuilder.addKeyword("stock");
                    adRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

                    // When consentStatus is 2, the request carries the AdMob network extra "npa"
                    // set to "1", which asks for non-personalized ads; any other value sends a
                    // plain request.
                    if (AppApplication.getInstance().consentStatus == 2) {
                        Bundle extras = new Bundle();
                        extras.putString("npa", "1");
                        AdRequest request = adRequestBuilder
                                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                .build();

                        admobBannerView.loadAd(request);

                    } else {
                        AdRequest request = adRequestBuilder.build();
                        admobBannerView.loadAd(request);
                    }
                }

            }).build();


            // Same consent rule as the banner fallback; the two checks must stay in step.
            if (AppApplication.getInstance().consentStatus == 2) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                AdRequest request = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

                adLoader.loadAd(request);

            } else {
                AdRequest request = new AdRequest.Builder().build();
                adLoader.loadAd(request);
            }
        }

        // onStart fetches only once per instance. Later refreshes come from onResume after a
        // pause, setMenuVisibility, the refresh menu item, or an added instrument.
        if (!hasFetchedFromServer) {
            getDataFromServer();

            hasFetchedFromServer = true;
        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // Fetches only when the menu becomes visible while the fragment is resumed; a call before
        // resume does nothing here and leaves the fetch to onStart.
        if (visible && isResumed()) {
            getDataFromServer();

            hasFetchedFromServer = true;
        }
    }

    /**
     * Shows the spinner, then either fetches or reuses the cached response. Both paths rebind the
     * adapter to the shared list and attach the long-click and child-click handlers. Only the
     * network path updates the last-updated text and expands groups.
     */
    private void getDataFromServer() {
        Log.d(TAG, "Getting data from server");

        if (indicatorView != null)
            indicatorView.show();


        RequestParams params = new RequestParams();

        String fetchURL = AppApplication.getInstance().URL_DATA;

        // Captured once before the request, so the time stored on success is when the request
        // started, not when the reply arrived.
        final long currentTime = System.currentTimeMillis() / 1000;

        // Fetches only when more seconds than fetchInterval have passed. With an interval of 60
        // and a last fetch at 1000, a current time of 1050 gives 50, which is not greater than 60,
        // so the cache is used; at 1061 a fetch runs. onActivityResult sets the last time to 0 to
        // force a fetch.
        if (currentTime - AppApplication.getInstance().lastDataFetchTime > AppApplication.getInstance().fetchInterval) {

            AppApplication.getInstance().client.get(fetchURL, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject serverJSONObject) {
                    Log.d(TAG, "onStart() Fetch Data Success");

                    // The response is shared app-wide; its presence is what the cached branch
                    // checks before binding the list.
                    AppApplication.getInstance().serverJSONObject = serverJSONObject;
                    // Advances only on success, so after a failed request the next call may try
                    // again at once.
                    AppApplication.getInstance().lastDataFetchTime = currentTime;

                    /*
                        Get Time info to display on text_lastupdated
                     */
                    try {
                        // A missing or non-numeric "TIME" value throws, and the catch turns that
                        // into a "Not available" label.
                        long serverTime = serverJSONObject.getLong("TIME");

                        // Convert UNIX timestamp to readable format
                        Date date = new Date(serverTime * 1000L); // *1000 is to convert seconds to milliseconds
                        // The pattern uses the device's default locale and time zone. For example,
                        // TIME 86400 becomes 86,400,000 ms, shown as "02 Jan 1970 12:00 AM" in a
                        // UTC zone.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy h:mm a"); // the format of your date
                        String readableDate = sdf.format(date);

                        String lastupdated = "Last Updated: " + readableDate;

                        // The localized prefix is used when a context exists; the English text is
                        // only a fallback.
                        if (mContext != null)
                            lastupdated = mContext.getString(R.string.watchlist_lastupdated) + readableDate;

                        text_lastUpdated.setText(lastupdated);

                    } catch (Exception ex) {
                        ex.printStackTrace();

                        String lastupdated = "Last Updated: Not available";

                        if (mContext != null)
                            lastupdated = mContext.getString(R.string.watchlist_lastupdated) + " Not available";

                        text_lastUpdated.setText(lastupdated);
                    }

                    // The adapter is set on the list again after every fetch, so the list redraws
                    // from the shared watch list.
                    adapter.setDataSource(AppApplication.getInstance().watchListArray);
                    instrumentList.setAdapter(adapter);
                    instrumentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            ExpandableListView listView = (ExpandableListView) parent;
                            // The long-press position is a flat row index. Converting it to a
                            // packed position and taking its group means a long press on a child
                            // row also targets that child's whole instrument.
                            long pos = listView.getExpandableListPosition(position);

                            final int groupPos = ExpandableListView.getPackedPositionGroup(pos);

                            // The dialog is built on getActivity, while its strings come from
                            // mContext.
                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                            alertDialog.setTitle("Watchlist Alert");

                            if (mContext != null)
                                alertDialog.setMessage(mContext.getString(R.string.watchlist_delete_alert));
                            else
                                alertDialog.setMessage("Are you sure you want to remove this instrument from the watch list?");

                            if (mContext != null) {
                                // Removes by group index, an int, so List.remove(int) removes by
                                // position. It then saves the shortened list under the Paper key
                                // for the selected index and notifies the adapter.
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(R.string.watchlist_yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Remove this item from the array and refresh list view

                                        AppApplication.getInstance().watchListArray.remove(groupPos);

                                        /*
                                            Update the corresponding watchlist
                                         */
                                        if (AppApplication.getInstance().selectedList == 0)
                                            Paper.book().write("watchlist", AppApplication.getInstance().watchListArray);
                                        else if (AppApplication.getInstance().selectedList == 1)
                                            Paper.book().write("watchlist2", AppApplication.getInstance().watchListArray);
                                        else if (AppApplication.getInstance().selectedList == 2)
                                            Paper.book().write("watchlist3", AppApplication.getInstance().watchListArray);

                                        adapter.notifyDataSetChanged();

                                    }
                                });
                                // Only dismisses; the list and storage stay unchanged.
                                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(R.string.watchlist_no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                // Used when there is no context: the same removal and save as
                                // above, with English labels.
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Remove this item from the array and refresh list view

                                        AppApplication.getInstance().watchListArray.remove(groupPos);

                                        /*
                                            Update the corresponding watchlist
                                         */
                                        if (AppApplication.getInstance().selectedList == 0)
                                            Paper.book().write("watchlist", AppApplication.getInstance().watchListArray);
                                        else if (AppApplication.getInstance().selectedList == 1)
                                            Paper.book().write("watchlist2", AppApplication.getInstance().watchListArray);
                                        else if (AppApplication.getInstance().selectedList == 2)
                                            Paper.book().write("watchlist3", AppApplication.getInstance().watchListArray);

                                        adapter.notifyDataSetChanged();
                                    }
                                });
                                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                            alertDialog.show();
                            // Returning true consumes the long press, so it is not also handled as
                            // a click.
                            return true;
                        }
                    });
                    instrumentList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                        @Override
                        public boolean onChildClick(ExpandableListView parent, View v, int groupPos, final int childPos, long id) {

                            /*
                                Show Demo if watchlist_#.count=0
                            */
                            if (AppApplication.getInstance().selectedList == 0) {
                                // Each selected index has its own indicator array. When that array
                                // is empty, the demo address opens in an outside viewer and the
                                // tap goes no further.
                                if (AppApplication.getInstance().indicatorsArray_1.size() == 0) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetDemoURL)));
                                    return false;
                                }
                            } else if (AppApplication.getInstance().selectedList == 1) {
                                if (AppApplication.getInstance().indicatorsArray_2.size() == 0) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetDemoURL)));
                                    return false;
                                }
                            } else if (AppApplication.getInstance().selectedList == 2) {
                                if (AppApplication.getInstance().indicatorsArray_3.size() == 0) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetDemoURL)));
                                    return false;
                                }
                            }

                            // childPos indexes the selected list's indicator array, so children at
                            // the same position in every group map to the same indicator. A
                            // selectedList outside 0 to 2 leaves the empty string.
                            String currentIndicator = "";
                            if (AppApplication.getInstance().selectedList == 0)
                                currentIndicator = AppApplication.getInstance().indicatorsArray_1.get(childPos);
                            else if (AppApplication.getInstance().selectedList == 1)
                                currentIndicator = AppApplication.getInstance().indicatorsArray_2.get(childPos);
                            else if (AppApplication.getInstance().selectedList == 2)
                                currentIndicator = AppApplication.getInstance().indicatorsArray_3.get(childPos);

                            /*
                                Show Subscription Page if no full subscription and no individual subscription
                             */
                            if (!AppApplication.getInstance().hasFullSubscription() && !AppApplication.getInstance().hasSubscription(currentIndicator)) {
                                // Without a full subscription or a subscription for this
                                // indicator, SubscriptionView replaces the drawer content. The
                                // indicator is passed under "targetIndicator", and a back stack
                                // entry lets Back return to the watch list.
                                Bundle bundle = new Bundle();
                                bundle.putString("targetIndicator", currentIndicator);

                                SubscriptionView subFrag = new SubscriptionView();
                                subFrag.setArguments(bundle);

                                FragmentManager fm = ((Activity) mContext).getFragmentManager();
                                FragmentTransaction fmTrans = fm.beginTransaction();
                                fmTrans.replace(R.id.drawer_layout, subFrag);
                                fmTrans.addToBackStack(null);
                                fmTrans.commit();

                                return false;
                            }

                            // groupPos picks the instrument name; currencyDB maps it to a
                            // CurrencyPair whose name decides where the tap leads.
                            String instrumentName = AppApplication.getInstance().watchListArray.get(groupPos);
                            CurrencyPair pair = AppApplication.getInstance().currencyDB.get(instrumentName);

                            // Names of six characters or fewer open Headlines. Longer names open
                            // news only when they start with "Commodities" (11 characters, needing
                            // a length over 12) or "Cryptocurrencies" (16 characters, needing a
                            // length over 17). Any other longer name, including every length from
                            // 7 to 12, opens nothing.
                            if (pair.name.length() > 6) {

                                if (pair.name.length() > 12) {
                                    if (pair.name.substring(0, 11).equals("Commodities")) {
                                        Intent newsListingIntent = new Intent(mContext, NewsListing.class);

                                        // First match wins: a name containing "Oil" gets the oil
                                        // news address even if it also contains "Gas". Any other
                                        // Commodities name gets the metals address.
                                        if (pair.name.contains("Oil")) {
                                            newsListingIntent.putExtra("targetURL", AppApplication.getInstance().URL_NEWS_COMMODITIES_OIL);
                                        } else if (pair.name.contains("Gas")) {
                                            newsListingIntent.putExtra("targetURL", AppApplication.getInstance().URL_NEWS_COMMODITIES_GAS);
                                        } else {
                                            newsListingIntent.putExtra("targetURL", AppApplication.getInstance().URL_NEWS_COMMODITIES_METAL);
                                        }

                                        startActivity(newsListingIntent);

                                    } else if (pair.name.length() > 17) {
                                        // Reached only for names over 17 characters that do not
                                        // start with "Commodities".
                                        if (pair.name.substring(0, 16).equals("Cryptocurrencies")) {
                                            Intent newsListingIntent = new Intent(mContext, NewsListing.class);

                                            newsListingIntent.putExtra("targetURL", AppApplication.getInstance().URL_NEWS_CRYPTO);

                                            startActivity(newsListingIntent);
                                        }
                                    }
                                }

                            } else {
                                // The pair's headline value, not its name, is passed as
                                // "instrument".
                                Intent headlineIntent = new Intent(mContext, Headlines.class);
                                headlineIntent.putExtra("instrument", pair.headline);
                                startActivity(headlineIntent);
                            }

                            // Returning false leaves the click unconsumed.
                            return false;
                        }
                    });

                    // Expands at most the first three groups. One group expands group 0, two
                    // groups expand 0 and 1, and five groups expand 0, 1 and 2 while the rest stay
                    // collapsed; zero groups expand none.
                    int groupCount = instrumentList.getExpandableListAdapter().getGroupCount();

                    if (groupCount == 1) {
                        instrumentList.expandGroup(0);
                    } else if (groupCount == 2) {
                        instrumentList.expandGroup(0);
                        instrumentList.expandGroup(1);
                    } else if (groupCount >= 3) {
                        instrumentList.expandGroup(0);
                        instrumentList.expandGroup(1);
                        instrumentList.expandGroup(2);
                    }


                    // The spinner is hidden only after binding finishes.
                    if (indicatorView != null)
                        indicatorView.hide();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Hides the spinner and shows an alert; lastDataFetchTime and the cached
                    // response stay as they were.
                    Log.d(TAG, "Failed to get response: " + responseString + " - " + statusCode);

                    if (indicatorView != null)
                        indicatorView.hide();

                    showServerErrorResponse();
                }
            });
        } else {
            // Within the interval no request is made; the spinner hides at once and cached data is
            // rebound.
            Log.d(TAG, "Not required to get data from server");

            if (indicatorView != null)
                indicatorView.hide();


            // Without a cached response nothing is bound here, so a list that has never been
            // fetched stays unbound until a fetch succeeds.
            if (AppApplication.getInstance().serverJSONObject != null) {
                adapter.setDataSource(AppApplication.getInstance().watchListArray);
                instrumentList.setAdapter(adapter);
                instrumentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        ExpandableListView listView = (ExpandableListView) parent;
                        long pos = listView.getExpandableListPosition(position);

                        final int groupPos = ExpandableListView.getPackedPositionGroup(pos);

                        // This copy of the delete dialog always uses English text and reads no
                        // string resources.
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

                        alertDialog.setTitle("Watchlist Alert");
                        alertDialog.setMessage("Are you sure you want to remove this instrument from the watch list");
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                            // Same removal, save and notify as the network path.
                            public void onClick(DialogInterface dialog, int which) {
                                // Remove this item from the array and refresh list view

                                AppApplication.getInstance().watchListArray.remove(groupPos);

                                /*
                                    Update the corresponding watchlist
                                 */
                                if (AppApplication.getInstance().selectedList == 0)
                                    Paper.book().write("watchlist", AppApplication.getInstance().watchListArray);
                                else if (AppApplication.getInstance().selectedList == 1)
                                    Paper.book().write("watchlist2", AppApplication.getInstance().watchListArray);
                                else if (AppApplication.getInstance().selectedList == 2)
                                    Paper.book().write("watchlist3", AppApplication.getInstance().watchListArray);

                                adapter.notifyDataSetChanged();
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        return true;
                    }
                });
                // Same demo, subscription and news routing as the network path's child listener.
                instrumentList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPos, final int childPos, long id) {

                        /*
                            Show Demo if watchlist_#.count=0
                         */
                        if (AppApplication.getInstance().selectedList == 0) {
                            if (AppApplication.getInstance().indicatorsArray_1.size() == 0) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetDemoURL)));
                                return false;
                            }
                        } else if (AppApplication.getInstance().selectedList == 1) {
                            if (AppApplication.getInstance().indicatorsArray_2.size() == 0) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetDemoURL)));
                                return false;
                            }
                        } else if (AppApplication.getInstance().selectedList == 2) {
                            if (AppApplication.getInstance().indicatorsArray_3.size() == 0) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetDemoURL)));
                                return false;
                            }
                        }

                        String currentIndicator = "";
                        if (AppApplication.getInstance().selectedList == 0)
                            currentIndicator = AppApplication.getInstance().indicatorsArray_1.get(childPos);
                        else if (AppApplication.getInstance().selectedList == 1)
                            currentIndicator = AppApplication.getInstance().indicatorsArray_2.get(childPos);
                        else if (AppApplication.getInstance().selectedList == 2)
                            currentIndicator = AppApplication.getInstance().indicatorsArray_3.get(childPos);

                        /*
                            Show Subscription Page if no full subscription and no individual subscription
                         */
                        if (!AppApplication.getInstance().hasFullSubscription() && !AppApplication.getInstance().hasSubscription(currentIndicator)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("targetIndicator", currentIndicator);

                            SubscriptionView subFrag = new SubscriptionView();
                            subFrag.setArguments(bundle);

                            FragmentManager fm = ((Activity) mContext).getFragmentManager();
                            FragmentTransaction fmTrans = fm.beginTransaction();
                            fmTrans.replace(R.id.drawer_layout, subFrag);
                            fmTrans.addToBackStack(null);
                            fmTrans.commit();
                            return false;
                        }

                        String instrumentName = AppApplication.getInstance().watchListArray.get(groupPos);
                        CurrencyPair pair = AppApplication.getInstance().currencyDB.get(instrumentName);

                        if (pair.name.length() > 6) {

                            // The combined conditions route the same way as the nested checks in
                            // the network path: "Commodities" is tested first, then
                            // "Cryptocurrencies" for names over 17 characters.
                            if (pair.name.length() > 12 && pair.name.substring(0, 11).equals("Commodities")) {

                                Intent newsListingIntent = new Intent(mContext, NewsListing.class);

                                if (pair.name.contains("Oil")) {
                                    newsListingIntent.putExtra("targetURL", AppApplication.getInstance().URL_NEWS_COMMODITIES_OIL);
                                } else if (pair.name.contains("Gas")) {
                                    newsListingIntent.putExtra("targetURL", AppApplication.getInstance().URL_NEWS_COMMODITIES_GAS);
                                } else {
                                    newsListingIntent.putExtra("targetURL", AppApplication.getInstance().URL_NEWS_COMMODITIES_METAL);
                                }

                                startActivity(newsListingIntent);

                            } else if (pair.name.length() > 17 && pair.name.substring(0, 16).equals("Cryptocurrencies")) {

                                Intent newsListingIntent = new Intent(mContext, NewsListing.class);

                                newsListingIntent.putExtra("targetURL", AppApplication.getInstance().URL_NEWS_CRYPTO);

                                startActivity(newsListingIntent);
                            }

                        } else {
                            Intent headlineIntent = new Intent(mContext, Headlines.class);
                            headlineIntent.putExtra("instrument", pair.headline);
                            startActivity(headlineIntent);
                        }

                        return false;
                    }
                });
            }
        }
    }

    private void showServerErrorResponse() {
        // No dialog once the user has left the screen or the activity has finished.
        if (getActivity() == null || getActivity().isFinishing()) return;
        // Built on mContext with a fixed English title and message; the guard above keeps it from
        // showing on a finished activity.
        LovelyInfoDialog dialog = new LovelyInfoDialog(mContext);

        dialog.setTopColorRes(R.color.colorPrimary)
                .setIcon(R.drawable.ic_info)
                .setTitle("System Alert")
                .setMessage("We are unable to get a response at the moment. Please check your internet connection and try again later.");

        dialog.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Logged for every result, including other request codes.
        Log.d(TAG, "Request code: " + requestCode + "    Result code: " + resultCode);


        // Only request 2 with a non-null intent is handled; the result code is only logged, not
        // compared.
        if (requestCode == 2 && data != null) {
            String selectedID = data.getStringExtra("selectedID");

            Log.d(TAG, "Selected ID: " + selectedID);

            // Appended to the end of the current list; the list is not searched first, so an id
            // already present is added again.
            AppApplication.getInstance().watchListArray.add(selectedID);

            /*
                Save the array to the corresponding watchlist
            */
            if (AppApplication.getInstance().selectedList == 0)
                Paper.book().write("watchlist", AppApplication.getInstance().watchListArray);
            else if (AppApplication.getInstance().selectedList == 1)
                Paper.book().write("watchlist2", AppApplication.getInstance().watchListArray);
            else if (AppApplication.getInstance().selectedList == 2)
                Paper.book().write("watchlist3", AppApplication.getInstance().watchListArray);
            // Updates right away, so a first instrument replaces the empty message before the
            // fetch returns.
            updateWatchListLayout();

            // Zeroing the last fetch time makes the interval check pass, so the following call
            // fetches now and rebinds the list including the new instrument.
            AppApplication.getInstance().lastDataFetchTime = 0;
            getDataFromServer();
        }

    }


    /**
     * Registers each asset view with the native ad view, fills it from the ad, and hands over the
     * ad last. The casts assume ad_unified holds a TextView, Button, ImageView and RatingBar under
     * those ids.
     */
    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd,
                                             UnifiedNativeAdView adView) {
        // Set the ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // The headline and mediaContent are guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.getIcon() == null) {
            // A missing icon uses GONE so its space collapses, while a missing rating or
            // advertiser uses INVISIBLE and keeps its space.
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
            // The rating arrives as a Double and is converted to float for the RatingBar.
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

}
