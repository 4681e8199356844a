/*
 * Checks the subscription screens and purchase handling against a recording PaidBilling set as
 * app().bp, as well as ad consent, ad display and the version check. Fixtures give a data file
 * holding only TIME, an empty subscription list and a minimum version equal to the app's. Tests
 * read results from toasts, the shadow's dialog list, requests seen by the server, values saved in
 * the Paper book and the push service's tags. The version test rewrites version.json and restores
 * it in a finally block so later tests still find the default.
 */
package com.easy.dashboard;

import static com.easy.dashboard.Harness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.onesignal.OneSignal;

import io.paperdb.Paper;

import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * Subscription screens, purchase results, ad consent, ads and the version check.
 */
public class SubscriptionsTest extends AppTest {

    /**
     * Title of the consent dialog that a start shows until a choice is saved.
     */
    private static final String CONSENT_TITLE = "Can we use your data to tailor ads for you?";

    @BeforeClass
    public static void files() throws Exception {
        // Only TIME is present, so the watch list has no instrument data.
        Harness.write(root, "data.json", "{\"TIME\":1797501600}");
        Harness.write(root, "subscription", "[]");
        // Equal to the app's own version, so no update is offered by default.
        Harness.write(root, "version.json", "{\"minVersionName\":\"1.0\"}");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Fragment onTop(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.drawer_layout);
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens an indicator's subscription page from its row on the Indicators screen. */
    private static View subscriptionPage(MainActivity activity, String indicator) {
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(2);
        Harness.idle();
        ListView list = activity.findViewById(R.id.indicators_list);
        for (int i = 0; i < app().indicatorListing.size(); i++) {
            if (app().indicatorListing.get(i).id.equals(indicator)) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.button_subscription).performClick();
            }
        }
        Harness.idle();
        return activity.getFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    @Test
    public void subscriptionScreensShowTheirPlansAndBuyOnlyWithBillingReady() {
        MainActivity activity = Harness.startMain();
        // Drawer position 0 is Remove Ads.
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(0);
        Harness.idle();
        assertEquals("Remove Ads", activity.getSupportActionBar().getTitle().toString());
        View noAds = activity.findViewById(R.id.content_frame);
        assertEquals("No Ads Subscription", text(noAds, R.id.title_premium));
        noAds.findViewById(R.id.subscribe_premium_monthly).performClick();
        // The default bp is not ready, so a subscribe tap only shows this toast.
        assertEquals("Billing not initialized.", ShadowToast.getTextOfLatestToast());

        // A ready billing object that already owns the yearly remove-ads product; PaidBilling
        // records each call in order.
        PaidBilling billing = new PaidBilling(app().productID_removeads_yearly);
        billing.ready = true;
        app().bp = billing;
        noAds.findViewById(R.id.subscribe_premium_monthly).performClick();
        noAds.findViewById(R.id.subscribe_premium_yearly).performClick();
        // Holding yearly, the monthly tap becomes an update from yearly to monthly, while the
        // yearly tap subscribes.
        assertEquals(List.of("update removeads_yearly to removeads_monthly", "subscribe removeads_yearly"), billing.calls);

        View atr = subscriptionPage(activity, "atr");
        assertEquals("ATR Premium", text(atr, R.id.title_premium));
        // ATR pages use the second description string and RSI pages the first.
        assertEquals(activity.getString(R.string.subscription_indicator_description2), text(atr, R.id.desc_premium));
        View rsi = subscriptionPage(activity, "rsi");
        assertEquals(activity.getString(R.string.subscription_indicator_description), text(rsi, R.id.desc_premium));
        rsi.findViewById(R.id.subscribe_fullaccess_yearly).performClick();
        // Third recorded call, after the two remove-ads calls.
        assertEquals("subscribe fullaccess_yearly", billing.calls.get(2));
    }

    @Test
    public void theWatchListOffersTheSpecialEventOnceADay() throws Exception {
        // The special event is turned on from the remote config console: the published values.
        Harness.write(root, "remoteconfig.properties", "special_event=1\n");
        // Points dashboard.remoteconfig at the file, so a start reads special_event=1 from it.
        System.setProperty("dashboard.remoteconfig", root.resolve("remoteconfig.properties").toString());
        try {
            PaidBilling billing = new PaidBilling();
            // Both prices are set so the offer can show the normal yearly price beside the special
            // one.
            billing.prices.put(app().productID_fullaccess_yearly, "$40.00");
            billing.prices.put(app().productID_fullaccess_yearly_special, "$20.00");
            app().bp = billing;
            MainActivity activity = Harness.startMain();
            // The offer sits in drawer_layout on top of the watch list as soon as the app starts.
            assertTrue(onTop(activity) instanceof SubscriptionSpecial);
            assertEquals("$40.00 per year", text(onTop(activity).getView(), R.id.label_original_price));
            assertEquals("$20.00 per year", text(onTop(activity).getView(), R.id.subscribe_fullaccess_yearly));
            // Showing the offer records the prompt time, so no other prompt is due for a day.
            assertFalse(app().readyToPromptSpecialEvent());
            activity.findViewById(R.id.button_dismiss).performClick();
            Harness.idle();
            assertNull(onTop(activity));

            // Within a day of the offer, the next start goes straight to the watch list.
            assertNull(onTop(Harness.startMain()));

            // Once the value is no longer published, a start a day later falls back to the default.
            Harness.write(root, "remoteconfig.properties", "");
            // Removing the saved prompt time acts as if a day had passed; with special_event gone,
            // no offer appears.
            Paper.book().delete("lastEventPromptTime");
            assertNull(onTop(Harness.startMain()));
        } finally {
            // Clearing the property keeps the remaining tests on the default config.
            System.clearProperty("dashboard.remoteconfig");
        }
    }

    @Test
    public void aPurchaseIsReportedOnlyWhenItsTransactionAndOrderIdAreValid() throws Exception {
        MainActivity activity = Harness.startMain();
        String order = "{\"orderId\":\"GPA.1234-5678-9012-34567\",\"productId\":\"fullaccess_monthly\","
                + "\"purchaseTime\":1797501600000,\"purchaseToken\":\"token\"}";
        TransactionDetails details = new TransactionDetails(new PurchaseInfo(order, "signature"));

        // The real billing library cannot verify a purchase with the placeholder key.
        activity.onProductPurchased("fullaccess_monthly", details);
        // The thank-you toast appears whether or not the purchase is verified.
        assertEquals("Thank you for supporting us. You are now a Premium subscriber.", ShadowToast.getTextOfLatestToast());
        Harness.settle(server);
        // Without verification no report reaches the subscription endpoint.
        assertFalse(server.requests.stream().anyMatch(r -> r.contains("/subscription?")));
        activity.onPurchaseHistoryRestored();
        // Restoring with nothing owned reports that the user is not premium.
        assertEquals("You are not a premium subscriber.", ShadowToast.getTextOfLatestToast());

        PaidBilling billing = new PaidBilling(app().productID_fullaccess_monthly);
        billing.ready = true;
        app().bp = billing;
        // With billing ready and owning the product, the purchase is reported with its product id,
        // platform and order id.
        activity.onProductPurchased("fullaccess_monthly", details);
        waitUntil(() -> server.requests.contains("GET /subscription?id=fullaccess_monthly&platform=Android&orderid=GPA.1234-5678-9012-34567"));
        // A subscriber's watch list hides the native ad area.
        assertEquals(View.GONE, activity.findViewById(R.id.native_ad).getVisibility());
        activity.onPurchaseHistoryRestored();
        assertEquals("Your subscription has been restored.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderIdsAndProductChecks() {
        // Only the id with the "GPA." prefix and its digit groups passes; the bare prefix, the
        // other form and null all fail.
        assertTrue(app().isValidOrderID("GPA.3312-4580-2466-45812"));
        assertFalse(app().isValidOrderID("12999763169054705758.1371079406387615"));
        assertFalse(app().isValidOrderID("GPA."));
        assertFalse(app().isValidOrderID(null));

        // Owns one indicator product and one strategy product, neither of them full access.
        app().bp = new PaidBilling("rsi_monthly", "multitfrsi_yearly");
        assertTrue(app().hasSubscription("rsi"));
        // rsi_monthly matches rsi but not rsi_7.
        assertFalse(app().hasSubscription("rsi_7"));
        assertTrue(app().hasStrategySubscription("multitfrsi"));
        assertFalse(app().hasStrategySubscription("unknown"));
        assertFalse(app().hasFullSubscription());
        // With no billing object every subscription check returns false.
        app().bp = null;
        assertFalse(app().hasSubscription("rsi"));
    }

    @Test
    public void eachStartTagsTheSubscriptionsHeldAndRemovesTheOthers() throws Exception {
        // Tags left over from earlier: two subscription tags and one alert tag.
        OneSignal.sendTags(new JSONObject("{\"subscribe_all\":\"1\",\"subscribe_rsi\":\"1\",\"rsi_EURUSD_h1\":\"1\"}"));
        Harness.startMain();
        JSONObject[] tags = new JSONObject[1];
        OneSignal.getTags(held -> tags[0] = held);
        // Holding nothing, the start removes both subscribe tags and keeps the alert tag.
        assertEquals("{\"rsi_EURUSD_h1\":\"1\"}", tags[0].toString());

        app().bp = new PaidBilling("rsi7_monthly");
        Harness.startMain();
        OneSignal.getTags(held -> tags[0] = held);
        // Owning rsi7_monthly adds subscribe_rsi7 beside the kept alert tag.
        assertEquals("{\"rsi_EURUSD_h1\":\"1\",\"subscribe_rsi7\":\"1\"}", tags[0].toString());
    }

    @Test
    public void consentFormSetsHowAdsAreRequested() {
        MainActivity activity = Harness.startMain();
        assertEquals(CONSENT_TITLE, shadowOf(latestDialog()).getTitle().toString());
        // The consent dialog offers three choices.
        assertEquals(3, latestDialog().getListView().getAdapter().getCount());
        shadowOf(latestDialog()).clickOnItem(1);
        // Item 1 sets consentStatus to 2, which is also saved in the Paper book.
        assertEquals(2, app().consentStatus);
        assertEquals(2, (int) Paper.book().read("consentStatus"));

        // A non-subscriber's watch list holds the ad area and asks for the interstitial.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.native_ad).getVisibility());
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(1);
        // Drawer position 1 prepares the interstitial with the app's full-screen unit id.
        assertEquals(app().ADMOB_ID_FULLSCREEN, app().admob_InterstitialAd.getAdUnitId());

        // Position 9 reopens the consent dialog; item 0 sets status 1.
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(9);
        Harness.idle();
        shadowOf(latestDialog()).clickOnItem(0);
        assertEquals(1, app().consentStatus);

        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(9);
        Harness.idle();
        // Item 2 sets status 0 and switches to the Remove Ads screen.
        shadowOf(latestDialog()).clickOnItem(2);
        Harness.idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof SubscriptionNoAds);
        assertEquals("Remove Ads", activity.getSupportActionBar().getTitle().toString());
        assertEquals(0, app().consentStatus);
    }

    @Test
    public void aChosenConsentIsNotAskedAgainAndSubscribersSeeNoAds() {
        // A full-access subscriber is still asked once; after item 0 is chosen, the next start
        // shows no dialog.
        app().bp = new PaidBilling(app().productID_fullaccess_yearly);
        Harness.startMain();
        shadowOf(latestDialog()).clickOnItem(0);

        int dialogs = ShadowDialog.getShownDialogs().size();
        MainActivity again = Harness.startMain();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(1, app().consentStatus);
        assertEquals(View.GONE, again.findViewById(R.id.native_ad).getVisibility());
    }

    /**
     * Looks for a shown alert titled "Update available".
     */
    private static boolean updateAsked() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof AlertDialog
                && "Update available".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle())));
    }

    @Test
    public void theVersionCheckAsksToUpdateOnlyAnOlderApp() throws Exception {
        Harness.startMain();
        waitUntil(() -> server.requests.contains("GET /version.json"));
        Harness.settle(server);
        // A minimum equal to the installed version asks nothing.
        assertFalse(updateAsked());

        // A minimum of 1.10 is newer than the app's 1.0, so the next start asks to update.
        Harness.write(root, "version.json", "{\"minVersionName\":\"1.10\"}");
        try {
            Harness.startMain();
            waitUntil(SubscriptionsTest::updateAsked);
        } finally {
            Harness.write(root, "version.json", "{\"minVersionName\":\"1.0\"}");
        }
    }
}
