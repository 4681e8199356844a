/*
 * Drives the app's news paths under Robolectric: headlines and news listings reached from
 * watch-list rows, plus the announcements, events, more apps and contact us drawer entries. A
 * class-level setup writes RSS and JSON fixtures under root at the paths the app requests. Each
 * test starts MainActivity through the shared Harness and taps a row, drawer entry or menu item.
 * It then builds the activity named by the started intent and reads its rows. Loads finish
 * asynchronously, so helpers poll with waitUntil until an adapter holds the expected row count
 * before any view is read.
 */
package com.easy.dashboard;

import static com.easy.dashboard.Harness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.onesignal.OneSignal;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;


/**
 * Headlines, the news listings, announcements, events, more apps and contact us.
 */
public class NewsTest extends AppTest {

    /**
     * Wraps each fragment in an item element inside a fixed channel header; with no arguments the
     * channel has no items, which is how the empty gas feed is made.
     */
    private static String feed(String... items) {
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\"?><rss><channel><title>Feed</title><link>https://feed.example/</link>");
        for (String item : items) {
            rss.append("<item>").append(item).append("</item>");
        }
        return rss.append("</channel></rss>").toString();
    }

    /**
     * Title and link both end in n; when dated, the pubDate hour is "0" followed by n, so n must
     * be a single digit to give a two-digit hour, e.g. n=3 gives 03:00:00.
     */
    private static String item(int n, boolean dated) {
        return "<title>Headline " + n + "</title><link>https://feed.example/" + n + "</link>"
                + (dated ? "<pubDate>Thu, 17 Dec 2026 0" + n + ":00:00 GMT</pubDate>" : "");
    }

    /**
     * Runs once before the tests in the class and overwrites data.json and the feeds, so these
     * fixtures hold for every test here.
     */
    @BeforeClass
    public static void files() throws Exception {
        // Every timeframe holds the same value, so each of the three watch-list groups gets a full
        // RSI row.
        String rsi = "{\"rsi\":{\"m5\":\"50\",\"m15\":\"50\",\"m30\":\"50\",\"h1\":\"50\",\"h4\":\"50\",\"d1\":\"50\"}}";
        Harness.write(root, "data.json", "{\"TIME\":1797501600,\"EURUSD\":" + rsi + ",\"USOIL\":" + rsi + ",\"NATGAS\":" + rsi + "}");
        // Item 2 is the only undated one, which the date carry-over check on row 2 relies on; five
        // items plus the ad row give the six rows waited for.
        Harness.write(root, "rss/2.0/headline", feed(item(0, true), item(1, true), item(2, false), item(3, true), item(4, true)));
        Harness.write(root, "news/oil.xml", feed(item(7, true), item(8, true), item(9, true)));
        // An item-less feed, so the gas listing ends on its error message rather than rows.
        Harness.write(root, "news/gas.xml", feed());
        // Two entries in list order; rows 0 and 1 of both announcement screens come from them in
        // this order.
        Harness.write(root, "announcements.json", "[{\"date\":1797508800,\"desc\":\"New indicator\",\"url\":\"https://news.example/1\"},"
                + "{\"date\":1797379200,\"desc\":\"New instrument\",\"url\":\"https://news.example/2\"}]");
    }

    /** Taps the first row of a watch-list group, paid for RSI only, and returns the started intent. */
    private static Intent tapInstrument(MainActivity activity, int group) {
        // Every group is expanded with one child row, so group g's header sits at flat position 2g
        // and its child at 2g+1, e.g. group 1 gives position 3.
        ExpandableListView list = activity.findViewById(R.id.instrument_list);
        list.performItemClick(null, 2 * group + 1, 0);
        // Takes the intent off the shadow's queue, so each tap's intent is read exactly once.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Sets up a subscriber to rsi_monthly alone, three instruments and rsi as the only indicator,
     * and points the client at the local server. It returns once the adapter exists and the last
     * group is expanded, so every child row can be tapped.
     */
    private static MainActivity watchList() throws InterruptedException {
        app().bp = new PaidBilling("rsi_monthly");
        app().watchListArray.addAll(Arrays.asList("EURUSD", "USOIL", "NATGAS"));
        app().indicatorsArray_1.add("rsi");
        app().client.setProxy("127.0.0.1", server.port());
        MainActivity activity = Harness.startMain();
        ExpandableListView list = activity.findViewById(R.id.instrument_list);
        waitUntil(() -> list.getExpandableListAdapter() != null && list.isGroupExpanded(2));
        return activity;
    }

    /**
     * Waits for an exact count so a listing that is still loading is never read.
     */
    private static ListView waitForRows(Activity activity, int id, int rows) throws InterruptedException {
        ListView list = activity.findViewById(id);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /**
     * Inflates a new row through getView with no view to reuse, then reads the text of the given
     * child.
     */
    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Drawer entries are picked by position; idle runs pending main-looper work so the chosen
     * screen is in place on return.
     */
    private static MainActivity openDrawerEntry(int position) {
        MainActivity activity = Harness.startMain();
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(position);
        Harness.idle();
        return activity;
    }

    @Test
    public void headlinesOfAPairWithAnAdRowAndTheirDetail() throws Exception {
        // Group 0 is EURUSD; a paid RSI tap on a currency pair opens Headlines with the symbol
        // suffixed by "=X".
        Intent open = tapInstrument(watchList(), 0);
        assertEquals("EURUSD=X", open.getStringExtra("instrument"));
        Headlines headlines = Robolectric.buildActivity(Headlines.class, open).setup().get();
        // The ad row is inserted at position 3, after three headlines, so items 3 and 4 move to
        // positions 4 and 5.
        ListView list = waitForRows(headlines, R.id.headlines_list, 6);
        // The symbol travels as the s query parameter of the headline feed request.
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("/rss/2.0/headline?s=EURUSD=X")));

        assertEquals("Headline 0", text(list, 0, R.id.news_headline));
        assertEquals("Thu, 17 Dec 2026 00:00:00 GMT", text(list, 0, R.id.news_date));
        // An item without a date keeps the date read before it.
        assertEquals("Thu, 17 Dec 2026 01:00:00 GMT", text(list, 2, R.id.news_date));
        // Row 3 is a container whose first child is the ad view rather than a headline layout.
        assertTrue(((ViewGroup) list.getAdapter().getView(3, null, list)).getChildAt(0) instanceof AdView);
        assertEquals("Headline 4", text(list, 5, R.id.news_headline));

        // Position 5 holds item 4, so its link is passed as the url extra.
        list.performItemClick(null, 5, 0);
        Intent detail = shadowOf(headlines).getNextStartedActivity();
        assertEquals("https://feed.example/4", detail.getStringExtra("url"));
        // Building HeadlineDetail with that intent loads the url straight into its WebView.
        HeadlineDetail page = Robolectric.buildActivity(HeadlineDetail.class, detail).setup().get();
        assertEquals("https://feed.example/4", shadowOf((WebView) page.findViewById(R.id.detail_web_view)).getLastLoadedUrl());
    }

    @Test
    public void newsOfACommodityAndAnEmptyFeed() throws Exception {
        MainActivity activity = watchList();
        // Group 1 is USOIL, a commodity, so the tap opens NewsListing with the oil URL instead of
        // Headlines.
        Intent oil = tapInstrument(activity, 1);
        assertEquals(app().URL_NEWS_COMMODITIES_OIL, oil.getStringExtra("targetURL"));
        NewsListing news = Robolectric.buildActivity(NewsListing.class, oil).setup().get();
        // Three headlines and the ad row after them, which opens no headline.
        ListView list = waitForRows(news, R.id.headlines_list, 4);
        assertEquals("Headline 7", text(list, 0, R.id.news_headline));
        list.performItemClick(null, 3, 0);
        assertNull(shadowOf(news).getNextStartedActivity());

        // Group 2 is NATGAS, served the empty gas feed; with no items the listing shows
        // errorMessage, which is awaited.
        NewsListing gas = Robolectric.buildActivity(NewsListing.class, tapInstrument(activity, 2)).setup().get();
        waitUntil(() -> gas.findViewById(R.id.errorMessage).getVisibility() == View.VISIBLE);
    }

    @Test
    public void announcementsAndEvents() throws Exception {
        // Drawer position 6 is Announcements.
        MainActivity activity = openDrawerEntry(6);
        assertEquals("Announcements", activity.getSupportActionBar().getTitle().toString());
        ListView list = waitForRows(activity, R.id.announcement_list, 2);
        assertEquals("New indicator", text(list, 0, R.id.news_headline));
        // The date column formats the entry's date field as day, short month and year.
        assertEquals("17 Dec 2026", text(list, 0, R.id.news_date));
        list.performItemClick(null, 1, 0);
        // A tap on row 1 opens the second entry's url as the intent data.
        assertEquals(Uri.parse("https://news.example/2"), shadowOf(activity).getNextStartedActivity().getData());

        // Position 5 switches the same activity to Events.
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(5);
        Harness.idle();
        assertEquals("Events", activity.getSupportActionBar().getTitle().toString());
        WebView calendar = activity.findViewById(R.id.calendar_view);
        // The calendar loads URL_CALENDAR with "today" appended.
        assertEquals(app().URL_CALENDAR + "today", shadowOf(calendar).getLastLoadedUrl());
        // The announce menu item on Events opens AnnouncementListing, which lists into its own
        // annonucement_list view.
        shadowOf(activity).clickMenuItem(R.id.action_announce);
        Intent open = shadowOf(activity).getNextStartedActivity();
        AnnouncementListing listing = Robolectric.buildActivity(AnnouncementListing.class, open).setup().get();
        assertEquals("New instrument", text(waitForRows(listing, R.id.annonucement_list, 2), 1, R.id.news_headline));
    }

    @Test
    public void moreAppsAndContactUs() {
        // Position 7 is More Apps; its adapter is filled at once, so the count is read without
        // waiting.
        MainActivity activity = openDrawerEntry(7);
        assertEquals("More Apps", activity.getSupportActionBar().getTitle().toString());
        ListView apps = activity.findViewById(R.id.apps_list);
        assertEquals(3, apps.getAdapter().getCount());
        assertEquals("Easy Calendar", text(apps, 1, R.id.app_name));
        // Tapping row 1 opens that app's store page as the intent data.
        apps.performItemClick(null, 1, 0);
        assertEquals(Uri.parse("market://details?id=com.easy.calendar"), shadowOf(activity).getNextStartedActivity().getData());

        // With a mail app installed, Contact Us writes to support.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        // Registers an activity that resolves a mailto SENDTO intent on the shadow package
        // manager.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new android.content.pm.ActivityInfo();
        mailApp.activityInfo.packageName = "mail.example";
        mailApp.activityInfo.name = "Compose";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        // Position 8 is Contact Us.
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(8);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("support@alerts-app.example", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback on Easy Dashboard", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body carries the platform, the app version and the push service's user id, each
        // behind its label.
        String body = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Platform:Android ") && body.contains("App Version:1.0")
                && body.contains("Alert ID: " + OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId()));
    }
}
