/*
 * Hosts the app's main screen: a toolbar and a navigation drawer whose rows swap fragments into
 * the content frame, plus the start-up work for billing, version checks, ad consent, remote config
 * and push tags. Most state lives on the AppApplication singleton rather than on this activity:
 * the billing processor, the cached fragments, the interstitial ad, the consent status code and
 * the last screen name, so later instances and other screens see the same values. onCreate builds
 * the drawer and starts the asynchronous consent and billing work, onStart restores the content
 * screen, and selectItem handles drawer taps. The consent status code (0 unknown or ad-free
 * chosen, 1 personalized, 2 non-personalized) is written to Paper after every change in this class
 * and decides which ad request requestNewInterstitial builds.
 */
package com.easy.dashboard;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.eggheadgames.siren.Siren;
import com.eggheadgames.siren.SirenVersionCheckType;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OneSignal;

import cz.msebera.android.httpclient.Header;

import io.paperdb.Paper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements
        BillingProcessor.IBillingHandler {
    /**
     * Read once when the activity object is constructed, before onCreate runs. onProductPurchased
     * appends query text straight onto it, so the stored value must already end where a parameter
     * can follow.
     */
    private String url = AppApplication.getInstance().URL_SUBSCRIPTION;
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Kept so selectItem can re-check the request location on each drawer tap without fetching the
     * instance again.
     */
    private ConsentInformation consentInformation;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    ActionBarDrawerToggle mDrawerToggle;
    Toolbar toolbar;

    private AsyncHttpClient client;

    /**
     * Replaced by each loadConsentForm call; showConsentForm assumes it is non-null and already
     * loaded.
     */
    private ConsentForm form;
    private String[] mNavigationDrawerItemTitles;

    /**
     * Used to store the last screen title.
     */
    private CharSequence mTitle;

    private CharSequence mDrawerTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The action bar title starts as the activity label until onStart or a drawer tap calls
        // setTitle.
        mTitle = mDrawerTitle = getTitle();
        mNavigationDrawerItemTitles = getResources().getStringArray(R.array.navigation_drawer_items_array);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.left_drawer);

        // One client per activity instance; onProductPurchased uses it for the purchase report.
        client = new AsyncHttpClient();

        // The billing processor is built only once per process and kept on the application, so a
        // recreated activity reuses it. The activity that first builds it is passed as the
        // handler, so that instance receives the billing callbacks below.
        if(AppApplication.getInstance().bp == null) {
            String licenseKey = AppApplication.getInstance().licenseKey;
            String merchantID = AppApplication.getInstance().merchantID;
            AppApplication.getInstance().bp = new BillingProcessor(getApplicationContext(), licenseKey, merchantID, this);
            AppApplication.getInstance().bp.initialize();
        }

        // Runs the update check right away on every onCreate, against the version URL held on the
        // application.
        Siren.getInstance(getApplicationContext()).checkVersion(this, SirenVersionCheckType.IMMEDIATELY, AppApplication.getInstance().URL_VERSIONCHECK);

        // These four fragments are recreated on every onCreate and overwrite the application's
        // copies. onProductPurchased later casts three of them to their concrete types, so the
        // types stored here must stay in step with those casts.
        AppApplication.getInstance().calendarFragment = new Calendar();
        AppApplication.getInstance().watchlistFragment = new WatchList();
        AppApplication.getInstance().libraryFragment = new Library();
        AppApplication.getInstance().indicatorsFragment = new Indicators();

        setupToolbar();

        consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-0000000000000000"};
        // The update is asynchronous; the drawer below is built right after the request is issued,
        // without waiting for this listener.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // UNKNOWN sets code 0, but the form is shown only inside the EEA (or when the
                // location is unknown) and only for users without the no-ads subscription. A form
                // that already exists is shown again instead of being reloaded.
                if(consentStatus == ConsentStatus.UNKNOWN) {
                    AppApplication.getInstance().consentStatus = 0;
                    // User's consent status is unknown. Consent is not required for users in regions outside the EU.
                    if (ConsentInformation.getInstance(getApplicationContext()).isRequestLocationInEeaOrUnknown() && !AppApplication.getInstance().hasNoAdsSubscription()) {
                        if (form == null) {
                            loadConsentForm();
                        } else {
                            showConsentForm();
                        }
                    }
                } else {

                    // A status other than PERSONALIZED or NON_PERSONALIZED leaves the previous
                    // code untouched, and that code is still written back to Paper below.
                    if(consentStatus == ConsentStatus.PERSONALIZED) {

                        AppApplication.getInstance().consentStatus = 1;

                    } else if(consentStatus == ConsentStatus.NON_PERSONALIZED) {

                        AppApplication.getInstance().consentStatus = 2;

                    }

                }

                Paper.book().write("consentStatus", AppApplication.getInstance().consentStatus);
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // A failed update is treated as personalized consent (code 1), so ads keep their
                // normal request.
                AppApplication.getInstance().consentStatus = 1;
                Paper.book().write("consentStatus", AppApplication.getInstance().consentStatus);
            }
        });

        // Row indexes must match the positions handled in selectItem. EEA or unknown locations get
        // ten rows, the tenth being the privacy-consent row at index 9; other users get nine, so
        // position 9 never occurs for them.
        DataModel[] drawerItem;
        if(consentInformation.isRequestLocationInEeaOrUnknown()) {

            drawerItem = new DataModel[10];

            drawerItem[9] = new DataModel(R.drawable.privacy, getString(R.string.sidemenu_privacyconsent));

        } else {

            drawerItem = new DataModel[9];

        }

        drawerItem[0] = new DataModel(R.drawable.noads, getString(R.string.sidemenu_removeads));
        drawerItem[1] = new DataModel(R.drawable.watchlist, getString(R.string.sidemenu_watchlist));
        drawerItem[2] = new DataModel(R.drawable.indicators, getString(R.string.sidemenu_indicators));
        drawerItem[3] = new DataModel(R.drawable.indicators, getString(R.string.sidemenu_strategies));
        drawerItem[4] = new DataModel(R.drawable.alerts, getString(R.string.sidemenu_alerts));
        drawerItem[5] = new DataModel(R.drawable.calendar, getString(R.string.sidemenu_events));
        drawerItem[6] = new DataModel(R.drawable.announcements, getString(R.string.sidemenu_announcements));
        drawerItem[7] = new DataModel(R.drawable.more, getString(R.string.sidemenu_moreapps));
        drawerItem[8] = new DataModel(R.drawable.email, getString(R.string.sidemenu_contactus));

        // The home button stays enabled without the up arrow so the drawer toggle can draw its own
        // indicator there. getSupportActionBar only works here because setupToolbar ran earlier.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);

        DrawerItemCustomAdapter adapter = new DrawerItemCustomAdapter(this, R.layout.list_view_item_row, drawerItem);
        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        mDrawerLayout = findViewById(R.id.drawer_layout);

        // The toggle is built from the toolbar, so setupToolbar must already have run; registering
        // it as the drawer listener keeps the indicator animating with the drawer.
        setupDrawerToggle();
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Any exception from building or sending the tags is swallowed, so a tag sync failure
        // never stops start-up.
        try {
            syncSubscriptionWithOneSignal();
        } catch (Exception e){}
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this newest launch rather
        // than the original one.
        setIntent(intent);
    }

    private void showConsentForm() {

        // Only safe once the form has finished loading; it is called from onConsentFormLoaded or
        // when a form from an earlier load already exists.
        form.show();

    }

    private void loadConsentForm() {

        // If the URL cannot be parsed, the stack trace is printed and the builder receives null.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://www.alerts-app.example/privacy.html");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Personalized, non-personalized and ad-free choices are all offered. Loading is
        // asynchronous, and the form shows itself from onConsentFormLoaded.
        form = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        showConsentForm();
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {

                        // Choosing ad-free opens the no-ads subscription screen and resets the
                        // code to 0. Because selectItem asks for consent again whenever the code
                        // is 0 inside the EEA, the form returns on later taps until the user
                        // subscribes or picks an ad option.
                        if(userPrefersAdFree) {

                            if (AppApplication.getInstance().noAdsSubscriptionFragement == null) {
                                AppApplication.getInstance().noAdsSubscriptionFragement = new SubscriptionNoAds();
                            }
                            getFragmentManager().beginTransaction().replace(R.id.content_frame, AppApplication.getInstance().noAdsSubscriptionFragement).commit();
                            AppApplication.getInstance().consentStatus = 0;
                            mDrawerList.setItemChecked(0, true);
                            mDrawerList.setSelection(0);
                            setTitle(getString(R.string.sidemenu_removeads));
                            mDrawerLayout.closeDrawer(mDrawerList);

                        } else {

                            // A close with any other status keeps the previous code, which is
                            // still persisted below.
                            if(consentStatus == ConsentStatus.PERSONALIZED) {

                                AppApplication.getInstance().consentStatus = 1;

                            } else if(consentStatus == ConsentStatus.NON_PERSONALIZED) {

                                AppApplication.getInstance().consentStatus = 2;

                            }

                        }

                        // Persisted on every close so the choice survives a restart.
                        Paper.book().write("consentStatus", AppApplication.getInstance().consentStatus);

                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {

                    }

                    @Override
                    public void onConsentFormOpened() {

                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();

        form.load();

    }

    /**
     * Each product either gets its OneSignal tag set to "1" or has that tag deleted, so a lapsed
     * product loses its tag on the next launch. Tag names are "subscribe_" plus the product id.
     */
    private void syncSubscriptionWithOneSignal () throws JSONException {

        // Each product name lands in exactly one of these two collections, so the tags sent and
        // the tags deleted never overlap.
        Collection<String> tagsToRemove = new ArrayList<>();
        JSONObject tags = new JSONObject();

        if(AppApplication.getInstance().hasFullSubscription()) {

            tags.put("subscribe_all", "1");

        } else {

            tagsToRemove.add("subscribe_all");

        }

        if(AppApplication.getInstance().hasSubscription("rsi")) {

            tags.put("subscribe_rsi", "1");

        } else {

            tagsToRemove.add("subscribe_rsi");

        }

        if(AppApplication.getInstance().hasSubscription("rsi7")) {

            tags.put("subscribe_rsi7", "1");

        } else {

            tagsToRemove.add("subscribe_rsi7");

        }

        if(AppApplication.getInstance().hasSubscription("sto")) {

            tags.put("subscribe_sto", "1");

        } else {

            tagsToRemove.add("subscribe_sto");

        }

        if(AppApplication.getInstance().hasSubscription("cci")) {

            tags.put("subscribe_cci", "1");

        } else {

            tagsToRemove.add("subscribe_cci");

        }

        if(AppApplication.getInstance().hasSubscription("stochrsi")) {

            tags.put("subscribe_stochrsi", "1");

        } else {

            tagsToRemove.add("subscribe_stochrsi");

        }

        if(AppApplication.getInstance().hasSubscription("aroon")) {

            tags.put("subscribe_aroon", "1");

        } else {

            tagsToRemove.add("subscribe_aroon");

        }

        if(AppApplication.getInstance().hasSubscription("trend")) {

            tags.put("subscribe_trend", "1");

        } else {

            tagsToRemove.add("subscribe_trend");

        }

        if(AppApplication.getInstance().hasSubscription("doji")) {

            tags.put("subscribe_doji", "1");

        } else {

            tagsToRemove.add("subscribe_doji");

        }

        if(AppApplication.getInstance().hasSubscription("psar")) {

            tags.put("subscribe_psar", "1");

        } else {

            tagsToRemove.add("subscribe_psar");

        }

        if(AppApplication.getInstance().hasSubscription("mom")) {

            tags.put("subscribe_mom", "1");

        } else {

            tagsToRemove.add("subscribe_mom");

        }

        if(AppApplication.getInstance().hasSubscription("macdcenter")) {

            tags.put("subscribe_macdcenter", "1");

        } else {

            tagsToRemove.add("subscribe_macdcenter");

        }

        if(AppApplication.getInstance().hasSubscription("macdsignal")) {

            tags.put("subscribe_macdsignal", "1");

        } else {

            tagsToRemove.add("subscribe_macdsignal");

        }

        if(AppApplication.getInstance().hasSubscription("fractals")) {

            tags.put("subscribe_fractals", "1");

        } else {

            tagsToRemove.add("subscribe_fractals");

        }

        if(AppApplication.getInstance().hasSubscription("demarker")) {

            tags.put("subscribe_demarker", "1");

        } else {

            tagsToRemove.add("subscribe_demarker");

        }

        if(AppApplication.getInstance().hasSubscription("breakout")) {

            tags.put("subscribe_breakout", "1");

        } else {

            tagsToRemove.add("subscribe_breakout");

        }

        if(AppApplication.getInstance().hasSubscription("alligator")) {

            tags.put("subscribe_alligator", "1");

        } else {

            tagsToRemove.add("subscribe_alligator");

        }

        if(AppApplication.getInstance().hasSubscription("adx")) {

            tags.put("subscribe_adx", "1");

        } else {

            tagsToRemove.add("subscribe_adx");

        }

        if(AppApplication.getInstance().hasSubscription("atr")) {

            tags.put("subscribe_atr", "1");

        } else {

            tagsToRemove.add("subscribe_atr");

        }

        if(AppApplication.getInstance().hasSubscription("tenkan")) {

            tags.put("subscribe_tenkan", "1");

        } else {

            tagsToRemove.add("subscribe_tenkan");

        }

        if(AppApplication.getInstance().hasSubscription("kijun")) {

            tags.put("subscribe_kijun", "1");

        } else {

            tagsToRemove.add("subscribe_kijun");

        }

        if(AppApplication.getInstance().hasSubscription("kumo")) {

            tags.put("subscribe_kumo", "1");

        } else {

            tagsToRemove.add("subscribe_kumo");

        }

        if(AppApplication.getInstance().hasSubscription("senkou")) {

            tags.put("subscribe_senkou", "1");

        } else {

            tagsToRemove.add("subscribe_senkou");

        }

        if(AppApplication.getInstance().hasSubscription("chikou")) {

            tags.put("subscribe_chikou", "1");

        } else {

            tagsToRemove.add("subscribe_chikou");

        }

        if(AppApplication.getInstance().hasSubscription("pinbar")) {

            tags.put("subscribe_pinbar", "1");

        } else {

            tagsToRemove.add("subscribe_pinbar");

        }

        if(AppApplication.getInstance().hasSubscription("emacross")) {

            tags.put("subscribe_emacross", "1");

        } else {

            tagsToRemove.add("subscribe_emacross");

        }

        if(AppApplication.getInstance().hasSubscription("emacross5")) {

            tags.put("subscribe_emacross5", "1");

        } else {

            tagsToRemove.add("subscribe_emacross5");

        }

        if(AppApplication.getInstance().hasSubscription("mfi")) {

            tags.put("subscribe_mfi", "1");

        } else {

            tagsToRemove.add("subscribe_mfi");

        }

        if(AppApplication.getInstance().hasSubscription("bbands")) {

            tags.put("subscribe_bbands", "1");

        } else {

            tagsToRemove.add("subscribe_bbands");

        }

        if(AppApplication.getInstance().hasSubscription("engulfing")) {

            tags.put("subscribe_engulfing", "1");

        } else {

            tagsToRemove.add("subscribe_engulfing");

        }

        if(AppApplication.getInstance().hasSubscription("ao")) {

            tags.put("subscribe_ao", "1");

        } else {

            tagsToRemove.add("subscribe_ao");

        }

        // The two strategy products are checked with hasStrategySubscription rather than
        // hasSubscription; their tag names follow the same "subscribe_" pattern.
        if(AppApplication.getInstance().hasStrategySubscription("multitfrsi")) {

            tags.put("subscribe_multitfrsi", "1");

        } else {

            tagsToRemove.add("subscribe_multitfrsi");

        }

        if(AppApplication.getInstance().hasStrategySubscription("divergencersi")) {

            tags.put("subscribe_divergencersi", "1");

        } else {

            tagsToRemove.add("subscribe_divergencersi");

        }

        // Both calls run on every launch, even when one collection is empty; a product that became
        // active gets "1" and every inactive one is removed.
        OneSignal.sendTags(tags);
        OneSignal.deleteTags(tagsToRemove);

    }

    /**
     * ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps, while the
     * recipients, subject and body travel as extras.
     */
    private void composeEmail(String[] addresses, String subject, String body) {

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // Without a matching app the intent is dropped silently; checking first avoids the
        // exception startActivity would throw.
        if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
            startActivity(intent);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onStart() {

        // The stored value wins when present; otherwise the current in-memory value is kept as the
        // default.
        AppApplication.getInstance().lastScreen = Paper.book().read("lastScreen", AppApplication.getInstance().lastScreen);

        // Settings and defaults are applied before the fetch so the fetch uses the one-second
        // minimum interval and the XML defaults stay available until new values activate. The
        // result is only logged; nothing in this class reads config values.
        AppApplication.getInstance().remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(1L)
                .build();
        AppApplication.getInstance().remoteConfig.setConfigSettingsAsync(configSettings);
        AppApplication.getInstance().remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        AppApplication.getInstance().remoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {

                        if (task.isSuccessful()) {

                            boolean updated = task.getResult();
                            Log.d(TAG, "Config params updated: " + updated);

                        }

                    }
                });

        super.onStart();

        // Order of precedence: a pending strategy request from elsewhere, then the saved last
        // screen, then the watchlist. The one-shot flag is cleared before use so a later onStart
        // falls back to lastScreen. For example, with the flag false and lastScreen "library", the
        // Indicators fragment is shown under the indicators title.
        if(AppApplication.getInstance().startStrategyView) {
            AppApplication.getInstance().startStrategyView = false;
            getFragmentManager().beginTransaction().replace(R.id.content_frame, AppApplication.getInstance().strategyFragement).commit();
            setTitle(getString(R.string.sidemenu_strategies));
        } else if(AppApplication.getInstance().lastScreen.equals("strategy")) {
            if (AppApplication.getInstance().strategyFragement == null) {
                AppApplication.getInstance().strategyFragement = new Strategies();
            }
            getFragmentManager().beginTransaction().replace(R.id.content_frame, AppApplication.getInstance().strategyFragement).commit();
            setTitle(getString(R.string.sidemenu_strategies));
        } else if(AppApplication.getInstance().lastScreen.equals("library")) {
            if (AppApplication.getInstance().indicatorsFragment == null) {
                AppApplication.getInstance().indicatorsFragment = new Indicators();
            }
            getFragmentManager().beginTransaction().replace(R.id.content_frame, AppApplication.getInstance().indicatorsFragment).commit();
            setTitle(getString(R.string.sidemenu_indicators));
        } else if(AppApplication.getInstance().lastScreen.equals("watchlist")) {
            if (AppApplication.getInstance().watchlistFragment == null) {
                AppApplication.getInstance().watchlistFragment = new WatchList();
            }
            getFragmentManager().beginTransaction().replace(R.id.content_frame, AppApplication.getInstance().watchlistFragment).commit();
            setTitle(getString(R.string.sidemenu_watchlist));
        } else if (AppApplication.getInstance().watchlistFragment != null) {
            getFragmentManager().beginTransaction().replace(R.id.content_frame, AppApplication.getInstance().watchlistFragment).commit();
            mDrawerList.setItemChecked(0, true);
            mDrawerList.setSelection(0);
            setTitle(getString(R.string.sidemenu_watchlist));
            mDrawerLayout.closeDrawer(mDrawerList);
        } else {
            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    /**
     * Called on drawer taps 1 and 2; the loaded ad is kept on the application, and nothing in this
     * class displays it.
     */
    private void requestNewInterstitial() {

        Log.d(TAG, "Request full screen ad");

        AdRequest adRequest;
        // Code 2 adds the "npa" extra set to "1", which asks AdMob for non-personalized ads; codes
        // 0 and 1 send a plain request.
        if(AppApplication.getInstance().consentStatus == 2) {

            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            adRequest = new AdRequest.Builder()
                    .build();
        }


        // The interstitial is created once and kept on the application, so it holds the
        // application context rather than this activity. Its listener reloads after every close
        // or click so an ad is ready next time. The listener keeps the request built on this
        // first call, so those reloads do not pick up later consent changes.
        if(AppApplication.getInstance().admob_InterstitialAd == null) {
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
                    super.onAdClicked();
                    AppApplication.getInstance().admob_InterstitialAd.loadAd(adRequest);
                }
            });
        } else {
            AppApplication.getInstance().admob_InterstitialAd.loadAd(adRequest);
        }

    }

    /**
     * The position equals the drawer row index built in onCreate. Rows 1, 2, 3 and 5 re-offer the
     * consent form when the user is in the EEA, has no no-ads subscription and the code is still
     * 0; rows 1 and 2 also load an interstitial first.
     */
    private void selectItem(int position) {
        Fragment fragment = null;

        switch (position) {
            case 0:
                if (AppApplication.getInstance().noAdsSubscriptionFragement == null) {
                    AppApplication.getInstance().noAdsSubscriptionFragement = new SubscriptionNoAds();
                }
                // Reused across taps, so the subscription screen keeps its state between visits.
                fragment = AppApplication.getInstance().noAdsSubscriptionFragement;
                break;
            case 1:
                requestNewInterstitial();
                if(consentInformation.isRequestLocationInEeaOrUnknown() && !AppApplication.getInstance().hasNoAdsSubscription() && AppApplication.getInstance().consentStatus == 0) {
                    loadConsentForm();
                }
                // Uses the fragment created in onCreate, so no null check is made here.
                fragment = AppApplication.getInstance().watchlistFragment;
                break;
            case 2:
                requestNewInterstitial();
                if(consentInformation.isRequestLocationInEeaOrUnknown() && !AppApplication.getInstance().hasNoAdsSubscription() && AppApplication.getInstance().consentStatus == 0) {
                    loadConsentForm();
                }
                fragment = AppApplication.getInstance().indicatorsFragment;
                break;
            case 3:
                if(consentInformation.isRequestLocationInEeaOrUnknown() && !AppApplication.getInstance().hasNoAdsSubscription() && AppApplication.getInstance().consentStatus == 0) {
                    loadConsentForm();
                }
                if (AppApplication.getInstance().strategyFragement == null) {
                    AppApplication.getInstance().strategyFragement = new Strategies();
                }
                fragment = AppApplication.getInstance().strategyFragement;
                break;
            case 4:
                // Rows 4, 6 and 7 build a fresh fragment on every tap, so those screens do not
                // keep state between visits.
                fragment = new Alerts();
                break;
            case 5:
                if(consentInformation.isRequestLocationInEeaOrUnknown() && !AppApplication.getInstance().hasNoAdsSubscription() && AppApplication.getInstance().consentStatus == 0) {
                    loadConsentForm();
                }
                fragment = AppApplication.getInstance().calendarFragment;
                break;
            case 6:
                fragment = new Announcements();
                break;
            case 7:
                fragment = new More();
                break;
            // The email row replaces no fragment; fragment stays null, so the else branch below
            // logs the fragment error even though the email intent was sent. The body carries the
            // platform, the OneSignal user id and the app version; the version stays empty if
            // package info cannot be read.
            case 8:
                Log.d(TAG, "Launching email");
                OSPermissionSubscriptionState status = OneSignal.getPermissionSubscriptionState();
                String[] address = {"support@alerts-app.example"};
                String subject = "Feedback on " + AppApplication.getInstance().APPNAME;
                String platform = "Android " + Build.VERSION.RELEASE;
                String oneSignalId = status.getSubscriptionStatus().getUserId();
                String version = "";
                try {
                    version = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                String body = "Basic Information\n=====================\n\n" +
                        "Platform:" + platform + "\n" +
                        "Alert ID: " + oneSignalId + "\n" +
                        "App Version:" + version + "\n\n" +
                        "My Feedback\n=====================\n\n";
                composeEmail(address, subject, body);
                break;
            case 9:
                // Loads and then shows a new consent form. With no break, control falls into
                // default and fragment stays null, so the error log below runs for this row too.
                loadConsentForm();
            default:
                break;
        }

        if(fragment != null) {
            // Insert the fragment by replacing any existing fragment
            getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();

            // Highlight the selected item, update the title, and close the drawer
            mDrawerList.setItemChecked(position, true);
            mDrawerList.setSelection(position);

            // Titles come from the string array, indexed by the same position, so the array must
            // have at least as many entries as the drawer has rows.
            setTitle(mNavigationDrawerItemTitles[position]);
            mDrawerLayout.closeDrawer(mDrawerList);

        } else {
            // Error in creating fragment
            Log.e("MainActivity", "Error in creating fragment");
        }


    }

    /**
     * Forwards every drawer tap to selectItem with the list position.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //set the appropriate title
    @Override
    public void setTitle(CharSequence title) {
        // The title is always remembered, but the action bar only changes when one exists, which
        // calls made before setupToolbar would miss.
        mTitle = title;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mTitle);
        }

    }

    //synchronize the state of the drawer indicator/affordance with the linked DrawerLayout
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Syncing after restore lets the indicator match whether the drawer was open or closed.
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    void setupToolbar(){
        // Must run before setupDrawerToggle and before any getSupportActionBar call in onCreate,
        // since both depend on this toolbar being the action bar.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    void setupDrawerToggle(){
        // The app name string serves as both the open and the close accessibility description.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name);
        mDrawerToggle.syncState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // The billing processor gets first chance at the result; other results reach the
        // superclass only while the processor exists.
        if (AppApplication.getInstance().bp != null) {
            if (!AppApplication.getInstance().bp.handleActivityResult(requestCode, resultCode, intent))
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBillingInitialized() {
        /*
         * Called when BillingProcessor was initialized and it's ready to purchase
         */
        AppApplication.getInstance().bp.loadOwnedPurchasesFromGoogle();

    }

    @Override
    public void onBillingError(int errorCode, Throwable throwable) {
        /*
         * Called when some error occurred.
         */
    }

    @Override
    public void onProductPurchased(String productID, TransactionDetails details) {
        /*
         * Called when requested PRODUCT ID was successfully purchased
         */
        Toast.makeText(getApplicationContext(), "Thank you for supporting us. You are now a Premium subscriber.", Toast.LENGTH_LONG).show();
        Answers.getInstance().logCustom(new CustomEvent("Purchased Subscription"));

        // The report is sent only when both the transaction details and the order id pass their
        // checks.
        if(AppApplication.getInstance().bp.isValidTransactionDetails(details) && AppApplication.getInstance().isValidOrderID(details.purchaseInfo.purchaseData.orderId)) { // Fire off the update url

            // The params stay empty; all values ride in the URL itself. For product "rsi" and
            // order "X" the request goes to url + "id=rsi&platform=Android&orderid=X".
            RequestParams params = new RequestParams();
            // Append the purchase product ID
            String updateUrl = url + "id=" + productID + "&platform=Android&orderid=" + details.purchaseInfo.purchaseData.orderId;

            client.get(updateUrl, params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    Log.d(TAG, "Subscription Update Success");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    Log.d(TAG, "Subscription Update Failed");
                }

            });

            // Owned purchases are reloaded so subscription checks reflect the new product, then
            // the three ad-showing screens refresh their ad layouts. These casts rely on the types
            // assigned in onCreate.
            AppApplication.getInstance().bp.loadOwnedPurchasesFromGoogle();
            ((WatchList) AppApplication.getInstance().watchlistFragment).refreshAdLayout();
            ((Library) AppApplication.getInstance().libraryFragment).refreshAdLayout();
            ((Calendar) AppApplication.getInstance().calendarFragment).refreshAdLayout();

        }

    }

    @Override
    public void onPurchaseHistoryRestored() {
        /*
         * Called when purchase history was restored and the list of all owned PRODUCT ID's
         * was loaded from Google Play
         */
        if (!AppApplication.getInstance().hasFullSubscription() && !AppApplication.getInstance().hasSubscription("rsi") && !AppApplication.getInstance().hasSubscription("sto") && !AppApplication.getInstance().hasSubscription("cci") && !AppApplication.getInstance().hasSubscription("stochrsi") && !AppApplication.getInstance().hasSubscription("aroon") && !AppApplication.getInstance().hasSubscription("atr") && !AppApplication.getInstance().hasSubscription("doji") && !AppApplication.getInstance().hasSubscription("mom") && !AppApplication.getInstance().hasSubscription("trend") && !AppApplication.getInstance().hasSubscription("psar") && !AppApplication.getInstance().hasSubscription("macdcenter") && !AppApplication.getInstance().hasSubscription("macdsignal") && !AppApplication.getInstance().hasSubscription("fractals") && !AppApplication.getInstance().hasSubscription("breakout") && !AppApplication.getInstance().hasSubscription("demarker") && !AppApplication.getInstance().hasSubscription("alligator") && !AppApplication.getInstance().hasStrategySubscription("multitfrsi") && !AppApplication.getInstance().hasStrategySubscription("divergencersi") && !AppApplication.getInstance().hasSubscription("adx") && !AppApplication.getInstance().hasSubscription("tenkan") && !AppApplication.getInstance().hasSubscription("kijun") && !AppApplication.getInstance().hasSubscription("kumo") && !AppApplication.getInstance().hasSubscription("senkou") && !AppApplication.getInstance().hasSubscription("chikou") && !AppApplication.getInstance().hasSubscription("pinbar") && !AppApplication.getInstance().hasSubscription("rsi7") && !AppApplication.getInstance().hasSubscription("emacross") && !AppApplication.getInstance().hasSubscription("emacross5") && !AppApplication.getInstance().hasSubscription("mfi") && !AppApplication.getInstance().hasSubscription("bbands") && !AppApplication.getInstance().hasSubscription("engulfing") && !AppApplication.getInstance().hasSubscription("ao") && !AppApplication.getInstance().hasNoAdsSubscription()) {
            Toast.makeText(getApplicationContext(), "You are not a premium subscriber.", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getApplicationContext(), "Your subscription has been restored.", Toast.LENGTH_LONG).show();
        }

    }
}
