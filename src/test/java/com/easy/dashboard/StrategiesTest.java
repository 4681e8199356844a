/*
 * Checks the Strategies screen: picking a strategy from the drawer or spinner, the order and
 * colours of its log rows, the info and upgrade menu items, rebuilding from cache, and openings
 * from a push notification. Fixtures for two strategy logs are written once under root. Shared
 * state passes through the Paper book, which holds the current strategy under
 * currentLibraryStrategy and the screen reopened at start under lastScreen. The failure test moves
 * a fixture away so the request fails after the activity is destroyed, and checks that no error
 * dialog appears.
 */
package com.easy.dashboard;

import static com.easy.dashboard.Harness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.onesignal.OneSignal;

import io.paperdb.Paper;

import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/**
 * The Strategies screen (drawer entry 3).
 */
public class StrategiesTest extends AppTest {

    @BeforeClass
    public static void files() throws Exception {
        // Four log entries; USDJPY_D1 has no detail and is dropped, and the rest sort by
        // lastupdated descending to give the newest, middle and older rows.
        Harness.write(root, "strategy/multitfrsi.json", "{\"TIME\":1797501600,"
                + "\"EURUSD_H1\":{\"result\":\"SELL\",\"detail\":\"older\",\"lastupdated\":1797400000},"
                + "\"GBPUSD_H4\":{\"result\":\"BUY\",\"detail\":\"newest\",\"lastupdated\":1797500000},"
                + "\"USDJPY_D1\":{\"result\":\"BUY\",\"lastupdated\":1797500000},"
                + "\"XAUUSD_H1\":{\"result\":\"Bullish Divergence\",\"detail\":\"middle\",\"lastupdated\":1797450000}}");
        // A single entry, so switching to this strategy leaves one row.
        Harness.write(root, "strategy/divergencersi.json", "{\"TIME\":1797501600,"
                + "\"AUDUSD_H4\":{\"result\":\"Bearish Divergence\",\"detail\":\"only\",\"lastupdated\":1797500000}}");
    }

    private static ListView log(MainActivity activity) {
        return activity.findViewById(R.id.strategylog_list);
    }

    private static View row(MainActivity activity, int position) {
        // Builds a fresh row view on each call, so every check reads the adapter's current data.
        return log(activity).getAdapter().getView(position, null, log(activity));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheLogOfThePickedStrategyNewestFirst() throws Exception {
        MainActivity activity = Harness.startMain();
        // Drawer position 3 opens Strategies, whose spinner starts on the first strategy.
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(3);
        waitUntil(() -> log(activity).getAdapter() != null && log(activity).getAdapter().getCount() == 3);
        assertEquals("Strategies", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Multi Timeframe RSI", ((Spinner) activity.findViewById(R.id.strategy_spinner)).getSelectedItem().toString());

        // The entry without detail is skipped; the others come newest first.
        assertEquals("newest", text(row(activity, 0), R.id.log));
        assertEquals("middle", text(row(activity, 1), R.id.log));
        assertEquals("older", text(row(activity, 2), R.id.log));
        // Row 1 has result "Bullish Divergence" and gets the green background; row 2 has SELL and
        // gets the red one.
        assertEquals(Color.rgb(36, 211, 78), ((ColorDrawable) row(activity, 1).findViewById(R.id.result).getBackground()).getColor());
        assertEquals(Color.rgb(206, 13, 31), ((ColorDrawable) row(activity, 2).findViewById(R.id.result).getBackground()).getColor());

        Harness.settle(server);
        ((Spinner) activity.findViewById(R.id.strategy_spinner)).setSelection(1);
        waitUntil(() -> log(activity).getAdapter().getCount() == 1);
        assertEquals("divergencersi", Paper.book().read("currentLibraryStrategy"));
        assertEquals("only", text(row(activity, 0), R.id.log));

        shadowOf(activity).clickMenuItem(R.id.action_info);
        // The info item passes the current strategy key as targetInfo.
        assertEquals("divergencersi", shadowOf(activity).getNextStartedActivity().getStringExtra("targetInfo"));
        shadowOf(activity).clickMenuItem(R.id.action_upgrade);
        // Upgrade places SubscriptionStrategy in drawer_layout, over the content frame, titled
        // with the picked strategy's plan.
        Harness.idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.drawer_layout) instanceof SubscriptionStrategy);
        assertEquals("RSI Divergence Premium", text(activity.getWindow().getDecorView(), R.id.title_premium));
    }

    @Test
    public void reopensOnStrategiesAndRebuildsFromTheCacheWithinTheInterval() throws Exception {
        // A saved lastScreen of "strategy" makes the next start open Strategies directly.
        Paper.book().write("lastScreen", "strategy");
        MainActivity activity = Harness.startMain();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof Strategies);
        waitUntil(() -> log(activity).getAdapter() != null && log(activity).getAdapter().getCount() == 3);

        Harness.settle(server);
        // Counts requests first so the refresh's effect can be measured.
        int requests = server.requests.size();
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        Harness.idle();
        // A refresh within the fetch interval sends no request and rebuilds the same three rows
        // from the cache.
        assertEquals(requests, server.requests.size());
        assertEquals(3, log(activity).getAdapter().getCount());
    }

    /**
     * Counts shown alert dialogs titled "System Alert", the title used for the app's error
     * dialogs.
     */
    private static long errorDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof android.app.AlertDialog
                && "System Alert".equals(String.valueOf(shadowOf((android.app.AlertDialog) dialog).getTitle()))).count();
    }

    @Test
    public void aRequestThatFailsAfterTheAppIsClosedShowsNoDialog() throws Exception {
        // A controller built here keeps control of the lifecycle so the activity can be destroyed
        // while a request is still outstanding.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Harness.settle(server);
        int before = server.requests.size();
        // Without this file the strategy request fails; the finally block puts it back so the
        // other tests see their fixture.
        Files.move(root.resolve("strategy/multitfrsi.json"), root.resolve("strategy/saved"));
        try {
            shadowOf((ListView) controller.get().findViewById(R.id.left_drawer)).performItemClick(3);
            controller.get().getFragmentManager().executePendingTransactions();
            // Commits the fragment, then pauses, stops and destroys the activity before the failed
            // response comes back.
            controller.pause().stop().destroy();
            long dialogs = errorDialogs();
            // Only requests made after the marker count, so the wait ends once the failing request
            // has reached the server.
            waitUntil(() -> server.requests.subList(before, server.requests.size()).contains("GET /strategy/multitfrsi.json"));
            Harness.settle(server);
            // An unchanged count shows the failure raised no dialog against the destroyed
            // activity.
            assertEquals(dialogs, errorDialogs());
        } finally {
            Files.move(root.resolve("strategy/saved"), root.resolve("strategy/multitfrsi.json"));
        }
    }

    /** Opens a push with this data and starts MainActivity as the app then asks. */
    private static MainActivity openNotification(JSONObject data) {
        // Opening a push starts MainActivity from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK; the mask checks only that flag.
        OneSignal.notificationOpened(data);
        Intent start = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        Harness.idle();
        return activity;
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void aStrategyNotificationOpensTheAppOnThatStrategy() throws Exception {
        MainActivity running = Harness.startMain();
        // Position 2 is Indicators; moving there makes it the last screen.
        shadowOf((ListView) running.findViewById(R.id.left_drawer)).performItemClick(2);
        Harness.idle();
        // Without a strategy key the notification opens on the last screen, Indicators.
        assertTrue(shown(openNotification(new JSONObject())) instanceof Indicators);

        // A strategy key opens Strategies on that strategy, here the divergence log with its one
        // row.
        MainActivity activity = openNotification(new JSONObject().put("strategy", "divergencersi"));
        assertTrue(shown(activity) instanceof Strategies);
        assertEquals("Strategies", activity.getSupportActionBar().getTitle().toString());
        waitUntil(() -> log(activity).getAdapter() != null && log(activity).getAdapter().getCount() == 1);
        assertEquals("only", text(row(activity, 0), R.id.log));

        // The next start shows the last screen again.
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(2);
        Harness.idle();
        assertTrue(shown(Harness.startMain()) instanceof Indicators);
    }
}
