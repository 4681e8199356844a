/*
 * Holds the process-wide state that every screen reads and writes through getInstance(). onCreate
 * records the instance, starts Paper and Firebase, and restores the stored watch lists,
 * favourites, alerts, library choices and thresholds. It then fills the instrument, strategy and
 * indicator tables and registers the OneSignal open handler. Server addresses are fixed from one
 * base when the object is built, so they exist before onCreate runs. Thresholds are plain int
 * fields reached by name through reflection, and every purchase check goes through bp, answering
 * false while it is unset.
 */
package com.easy.dashboard;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Application-wide state shared by every screen: server addresses, the instrument, indicator and
 * strategy tables, the user's lists and thresholds kept by Paper, and the purchase checks.
 */
public class AppApplication extends Application {

    /**
     * Assigned at the start of onCreate; getInstance returns null until the framework has called
     * it.
     */
    private static AppApplication instance;

    public static AppApplication getInstance() {
        return instance;
    }

    /**
     * Every server address is built from this base, read once at start from the system property
     * "dashboard.server".
     */
    private final String SERVER = System.getProperty("dashboard.server", "https://www.alerts-app.example/");

    public String APPNAME = "Easy Dashboard";
    /**
     * Field initialisers run in declaration order when the object is built, so SERVER is already
     * set here. The property therefore has to be set before the application object is created;
     * changing it afterwards leaves these addresses as they were.
     */
    public String URL_DATA = SERVER + "data.json";
    public String URL_ANNOUNCEMENT = SERVER + "announcements.json";
    public String URL_CALENDAR = SERVER + "calendar/";
    public String URL_NEWS_COMMODITIES_OIL = SERVER + "news/oil.xml";
    public String URL_NEWS_COMMODITIES_GAS = SERVER + "news/gas.xml";
    public String URL_NEWS_COMMODITIES_METAL = SERVER + "news/metal.xml";
    public String URL_NEWS_CRYPTO = SERVER + "news/crypto.xml";
    public String URL_SUBSCRIPTION = SERVER + "subscription?";
    public String URL_VERSIONCHECK = SERVER + "version.json";

    // Google's published sample ad units.
    public String ADMOB_ID_BANNER = "ca-app-pub-3940256099942544/6300978111";
    public String ADMOB_ID_FULLSCREEN = "ca-app-pub-3940256099942544/1033173712";
    public String ADMOB_ID_NATIVE_ADVANCED = "ca-app-pub-3940256099942544/2247696110";

    // Placeholders, not a key: with them billing verifies no purchase and stays unpaid. An empty
    // key would make the billing library skip its signature check.
    public String licenseKey = "LICENSE_KEY_PLACEHOLDER";
    public String merchantID = "MERCHANT_ID_PLACEHOLDER";

    /**
     * The product ids that hasFullSubscription and hasNoAdsSubscription test; indicator and
     * strategy products are named per id instead.
     */
    public String productID_fullaccess_monthly = "fullaccess_monthly";
    public String productID_fullaccess_yearly = "fullaccess_yearly";
    public String productID_fullaccess_yearly_special = "fullaccess_yearly_special";
    public String productID_removeads_monthly = "removeads_monthly";
    public String productID_removeads_yearly = "removeads_yearly";

    /**
     * Never assigned in onCreate; while it is null every subscription check below returns false.
     */
    public BillingProcessor bp;
    public AsyncHttpClient client;
    /**
     * A null value makes isSpecialEvent return false.
     */
    public FirebaseRemoteConfig remoteConfig;
    public InterstitialAd admob_InterstitialAd;

    public Fragment watchlistFragment;
    public Fragment libraryFragment;
    public Fragment indicatorsFragment;
    public Fragment calendarFragment;
    public Fragment strategyFragement;
    public Fragment noAdsSubscriptionFragement;
    /**
     * Set together with strategyFragement and currentLibraryStrategy when a strategy push is
     * opened.
     */
    public boolean startStrategyView = false;

    /**
     * Insertion order is kept, so iteration gives the instruments in the order of the addCurrency
     * calls in onCreate, EURUSD first and USOIL fifth.
     */
    public LinkedHashMap<String, CurrencyPair> currencyDB = new LinkedHashMap<>();
    public LinkedHashMap<String, Indicator> indicatorDB = new LinkedHashMap<>();
    /**
     * Replaced by a new list on each reloadIndicatorsDB rather than changed in place, so a
     * reference kept from before a reload still shows the old order.
     */
    public List<IndicatorListItem> indicatorListing = new ArrayList<>();
    public LinkedHashMap<String, Strategy> strategyDB = new LinkedHashMap<>();

    public JSONObject serverJSONObject;
    public JSONObject serverStrategyJSONObject;
    public long lastDataFetchTime = 0;
    public long lastStrategyDataFetchTime = 0;
    public long fetchInterval = 60;

    /**
     * onCreate replaces these lists with Paper's stored copies; other screens change them in place
     * and write them back themselves.
     */
    public ArrayList<String> watchListArray = new ArrayList<>();
    public ArrayList<String> indicatorsArray_1 = new ArrayList<>();
    public ArrayList<String> indicatorsArray_2 = new ArrayList<>();
    public ArrayList<String> indicatorsArray_3 = new ArrayList<>();
    public ArrayList<String> favouriteList = new ArrayList<>();
    public ArrayList<Alert> alertDataArray = new ArrayList<>();
    public ArrayList<Instrument> instrumentDataArray = new ArrayList<>();
    public ArrayList<StrategyLog> strategyDataArray = new ArrayList<>();

    public int selectedList = 0;
    public int consentStatus = 0;
    public String lastScreen = "watchlist";
    public String currentLibraryIndicator = "rsi";
    public String currentLibraryStrategy = "multitfrsi";

    // Thresholds, edited in Settings and kept by Paper under the field's name.
    public int rsi_overbought = 70;
    public int rsi_oversold = 30;
    public int rsi7_overbought = 70;
    public int rsi7_oversold = 30;
    public int sto_overbought = 80;
    public int sto_oversold = 20;
    public int cci_overbought = 100;
    public int cci_oversold = -100;
    public int stochrsi_overbought = 80;
    public int stochrsi_oversold = 20;
    public int demarker_overbought = 70;
    public int demarker_oversold = 30;
    public int mfi_overbought = 80;
    public int mfi_oversold = 20;
    public int aroon_uptrend = 70;
    public int aroon_downtrend = 30;

    /**
     * Each entry must be exactly the name of a public int field above, because getThreshold and
     * setThreshold look it up with getField. Settings also uses this array to decide whether an
     * indicator has an overbought/oversold pair.
     */
    static final String[] THRESHOLDS = {"rsi_overbought", "rsi_oversold", "rsi7_overbought", "rsi7_oversold",
            "sto_overbought", "sto_oversold", "cci_overbought", "cci_oversold", "stochrsi_overbought",
            "stochrsi_oversold", "demarker_overbought", "demarker_oversold", "mfi_overbought", "mfi_oversold",
            "aroon_uptrend", "aroon_downtrend"};

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is set first so that anything reached from the rest of start-up can already
        // call getInstance.
        instance = this;

        // Paper has to be initialised before the Paper.book() reads below.
        Paper.init(this);
        FirebaseApp.initializeApp(this);
        client = new AsyncHttpClient();

        // Paper returns the given default when the key was never written, so a first run starts
        // with empty lists.
        watchListArray = Paper.book().read("watchlist", new ArrayList<String>());
        alertDataArray = Paper.book().read("alertlist", new ArrayList<Alert>());
        favouriteList = Paper.book().read("favouriteList", new ArrayList<String>());
        // Passing the field's own value as the default keeps the declared value when nothing is
        // stored.
        consentStatus = Paper.book().read("consentStatus", consentStatus);
        currentLibraryIndicator = Paper.book().read("currentLibraryIndicator", currentLibraryIndicator);
        currentLibraryStrategy = Paper.book().read("currentLibraryStrategy", currentLibraryStrategy);
        indicatorsArray_1 = Paper.book().read("indicatorsArray_1", indicatorsArray_1);
        indicatorsArray_2 = Paper.book().read("indicatorsArray_2", indicatorsArray_2);
        indicatorsArray_3 = Paper.book().read("indicatorsArray_3", indicatorsArray_3);
        // Reads each threshold with its current value as the default and sets the result by
        // reflection. With nothing stored for "rsi_overbought", the read gives 70 and the field
        // stays 70.
        for (String name : THRESHOLDS) {
            setThreshold(name, Paper.book().read(name, getThreshold(name)));
        }

        // The symbol is the table key; only the four currency pairs get a non-blank third value.
        addCurrency("EURUSD", "EURUSD", "EURUSD=X");
        addCurrency("GBPUSD", "GBPUSD", "GBPUSD=X");
        addCurrency("USDJPY", "USDJPY", "USDJPY=X");
        addCurrency("AUDUSD", "AUDUSD", "AUDUSD=X");
        addCurrency("USOIL", "Commodities - Crude Oil", "");
        addCurrency("NATGAS", "Commodities - Natural Gas", "");
        addCurrency("XAUUSD", "Commodities - Gold", "");
        addCurrency("US500", "Indices - US 500", "");
        addCurrency("DE40", "Indices - Germany 40", "");
        addCurrency("BTCUSD", "Cryptocurrencies - Bitcoin", "");
        addCurrency("ETHUSD", "Cryptocurrencies - Ethereum", "");

        // Strategies are keyed by the same id that the push payload and hasStrategySubscription
        // use; the next two arguments are its monthly and yearly product ids.
        strategyDB.put("multitfrsi", new Strategy("multitfrsi", "Multi Timeframe RSI", "multitfrsi_monthly", "multitfrsi_yearly",
                "RSI signals confirmed on several timeframes at once.", SERVER + "strategy/multitfrsi.json"));
        strategyDB.put("divergencersi", new Strategy("divergencersi", "RSI Divergence", "divergencersi_monthly", "divergencersi_yearly",
                "Price and RSI moving apart ahead of a reversal.", SERVER + "strategy/divergencersi.json"));

        // Runs after favouriteList is restored, because the listing puts favourites first.
        reloadIndicatorsDB();

        // A strategy signal's push carries its strategy's id under "strategy": opening it shows
        // that strategy on the Strategies screen. Any other push just brings the app up.
        OneSignal.startInit(this).setNotificationOpenedHandler(new OneSignal.NotificationOpenedHandler() {
            @Override
            public void notificationOpened(OSNotificationOpenResult result) {
                // The extra data may be absent, hence the null check before it is read.
                JSONObject data = result.notification.payload.additionalData;
                // Only a payload whose "strategy" value is a key of strategyDB switches the view;
                // anything else just starts MainActivity.
                if (data != null && strategyDB.containsKey(data.optString("strategy"))) {
                    currentLibraryStrategy = data.optString("strategy");
                    strategyFragement = new Strategies();
                    startStrategyView = true;
                }
                // Starting an activity from the Application context, which is not an activity,
                // needs FLAG_ACTIVITY_NEW_TASK.
                startActivity(new Intent(AppApplication.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }).init();
    }

    /**
     * A repeated symbol replaces the entry's value but keeps its first position in the map.
     */
    private void addCurrency(String symbol, String name, String headline) {
        currencyDB.put(symbol, new CurrencyPair(name, headline));
    }

    /**
     * Derives the icon path and product ids from the id: "rsi" gives "icons/rsi.png",
     * "rsi_monthly" and "rsi_yearly", which hasSubscription later tests.
     */
    private void addIndicator(String id, String name, String desc) {
        indicatorDB.put(id, new Indicator(id, name, "icons/" + id + ".png", id + "_monthly", id + "_yearly", desc, false));
    }

    /**
     * Rebuilds indicatorDB and indicatorListing; the listing shows the favourites first, each part
     * in table order.
     */
    public void reloadIndicatorsDB() {
        // Starts from an empty table, so the map holds exactly the indicators added below, in this
        // order.
        indicatorDB.clear();
        addIndicator("rsi", "RSI (14)", "Relative Strength Index over 14 periods: overbought and oversold levels.");
        addIndicator("rsi7", "RSI (7)", "A faster Relative Strength Index over 7 periods.");
        addIndicator("sto", "STO", "Stochastic oscillator: where the close sits in the recent range.");
        addIndicator("cci", "CCI", "Commodity Channel Index: distance of price from its average.");
        addIndicator("stochrsi", "Stoch RSI", "Stochastic oscillator applied to the RSI.");
        addIndicator("aroon", "Aroon", "Aroon: how recently the highest high and lowest low were made.");
        addIndicator("atr", "ATR", "Average True Range: how far price moves per bar.");
        addIndicator("adx", "ADX", "Average Directional Index: the strength of the trend.");
        addIndicator("doji", "Doji", "Doji candles: indecision that often comes before a turn.");
        addIndicator("trend", "Trend", "The direction of the trend: up, down or flat.");
        addIndicator("psar", "PSAR", "Parabolic SAR: buy and sell signals from a trailing stop.");
        addIndicator("mom", "MOM", "Momentum: buy and sell signals from the speed of price change.");
        addIndicator("macdcenter", "MACD Center", "MACD crossing its zero line.");
        addIndicator("macdsignal", "MACD Signal", "MACD crossing its signal line.");
        addIndicator("fractals", "Fractals", "Up and down fractals: local highs and lows.");
        addIndicator("breakout", "Breakout", "Price breaking out of its recent range.");
        addIndicator("demarker", "DeMarker", "DeMarker: exhaustion of buyers or sellers.");
        addIndicator("alligator", "Alligator", "Williams Alligator: three averages that open in a trend.");
        addIndicator("tenkan", "Tenkan", "Ichimoku: Tenkan Sen crossing Kijun Sen.");
        addIndicator("kijun", "Kijun", "Ichimoku: price crossing Kijun Sen.");
        addIndicator("kumo", "Kumo", "Ichimoku: price breaking out of the cloud.");
        addIndicator("senkou", "Senkou", "Ichimoku: Senkou Span A crossing Senkou Span B.");
        addIndicator("chikou", "Chikou", "Ichimoku: Chikou Span crossing price.");
        addIndicator("pinbar", "Pin Bar", "Pin bars: long-tailed candles that reject a price.");
        addIndicator("emacross", "EMA Cross (50, 200)", "The 50 EMA crossing the 200 EMA.");
        addIndicator("emacross5", "EMA Cross (5, 20)", "The 5 EMA crossing the 20 EMA.");
        addIndicator("mfi", "MFI (14)", "Money Flow Index: RSI weighted by volume.");
        addIndicator("bbands", "Bollinger Band Crossover", "Price crossing the upper or lower Bollinger Band.");
        addIndicator("engulfing", "Engulfing Patterns", "Bullish and bearish engulfing candles.");
        addIndicator("ao", "Awesome Oscillator Zero Line Crossover", "Awesome Oscillator crossing its zero line.");

        // Splits the table into favourites and the rest, each keeping table order. With
        // favouriteList ["aroon"], the listing is aroon, then rsi, rsi7, sto and the others.
        ArrayList<IndicatorListItem> favourites = new ArrayList<>();
        ArrayList<IndicatorListItem> others = new ArrayList<>();
        for (Indicator indicator : indicatorDB.values()) {
            boolean isFavourite = favouriteList.contains(indicator.id);
            (isFavourite ? favourites : others).add(new IndicatorListItem(indicator.id, indicator.name, isFavourite));
        }
        // Appends the rest behind the favourites and publishes the combined list.
        favourites.addAll(others);
        indicatorListing = favourites;
    }

    /**
     * Reads the public field of that name; an unknown name, or a field that is not an int, ends in
     * IllegalArgumentException either way.
     */
    int getThreshold(String name) {
        try {
            return AppApplication.class.getField(name).getInt(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(name, e);
        }
    }

    /**
     * Writes through the same reflective lookup, with the same failure for an unknown name.
     */
    void setThreshold(String name, int value) {
        try {
            AppApplication.class.getField(name).setInt(this, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(name, e);
        }
    }

    public boolean hasValidSubscription(String productId) {
        // False whenever bp is unset, whatever the product.
        return bp != null && bp.isSubscribed(productId);
    }

    public boolean hasFullSubscription() {
        // True if any one of the three full-access products is subscribed.
        return hasValidSubscription(productID_fullaccess_monthly) || hasValidSubscription(productID_fullaccess_yearly)
                || hasValidSubscription(productID_fullaccess_yearly_special);
    }

    public boolean hasNoAdsSubscription() {
        return hasValidSubscription(productID_removeads_monthly) || hasValidSubscription(productID_removeads_yearly);
    }

    public boolean hasSubscription(String indicatorId) {
        // An unknown indicator id gives false; a known one is open with either its monthly or its
        // yearly product.
        Indicator indicator = indicatorDB.get(indicatorId);
        return indicator != null && (hasValidSubscription(indicator.iap_monthly_id) || hasValidSubscription(indicator.iap_yearly_id));
    }

    public boolean hasStrategySubscription(String strategyId) {
        Strategy strategy = strategyDB.get(strategyId);
        // The same rule for strategies, using the product ids given to their constructor in
        // onCreate.
        return strategy != null && (hasValidSubscription(strategy.iap_monthly_id) || hasValidSubscription(strategy.iap_yearly_id));
    }

    /**
     * A Google Play order id: "GPA." followed by digits and dashes.
     */
    public boolean isValidOrderID(String orderId) {
        // matches must cover the whole string: "GPA.1234-5678-9012" passes, "GPA." alone fails
        // because at least one digit or dash must follow, and null fails.
        return orderId != null && orderId.matches("GPA\\.[0-9-]+");
    }

    public boolean tagExists(String indicator, String instrument, String timeframe) {
        // A linear scan where indicator, instrument and timeframe must all match, ignoring case,
        // so "rsi"/"eurusd"/"h1" finds a stored "RSI"/"EURUSD"/"H1".
        for (Alert alert : alertDataArray) {
            if (alert.indicator.equalsIgnoreCase(indicator) && alert.instrument.equalsIgnoreCase(instrument)
                    && alert.timeframe.equalsIgnoreCase(timeframe)) {
                return true;
            }
        }
        return false;
    }

    public boolean isSpecialEvent() {
        // Only the exact string "1" counts.
        return remoteConfig != null && remoteConfig.getString("special_event").equals("1");
    }

    public boolean readyToPromptSpecialEvent() {
        // The stored time is in seconds and is 0 when no prompt was recorded, so a first check is
        // always ready. This method only reads it, so recording the prompt is left to the caller.
        long lastPrompt = Paper.book().read("lastEventPromptTime", 0L);
        // Ready once more than 86400 seconds, one day, have passed since the last prompt.
        return System.currentTimeMillis() / 1000 - lastPrompt > 24 * 60 * 60;
    }
}
