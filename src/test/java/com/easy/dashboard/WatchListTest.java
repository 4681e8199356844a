/*
 * Checks the watch list: adding, showing and removing instruments, how often data is fetched and
 * how a failed fetch is reported, settings that choose indicators and colour thresholds, tap
 * routing for paid and unpaid users, and the second list tab. A single data.json fixture gives the
 * same RSI block to five symbols. Each test sets app() fields such as bp, watchListArray and
 * indicatorsArray_1 before Harness.startMain. It then waits for the expandable adapter and reads
 * child rows straight from it. State persists in the Paper book under keys such as watchlist,
 * watchlist2 and the threshold values.
 */
package com.easy.dashboard;

import static com.easy.dashboard.Harness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import io.paperdb.Paper;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


/**
 * Rows are read through the adapter's getGroupView and getChildView rather than from the list's
 * laid-out children.
 */
public class WatchListTest extends AppTest {

    /**
     * Six timeframes; m15 holds "-" in place of a number, and the rest straddle the colour
     * thresholds.
     */
    private static final String RSI = "{\"m5\":\"75\",\"m15\":\"-\",\"m30\":\"50\",\"h1\":\"71\",\"h4\":\"50\",\"d1\":\"29\"}";

    @BeforeClass
    public static void files() throws Exception {
        // Every symbol gets the same rsi block, so any of them fills a row.
        StringBuilder data = new StringBuilder("{\"TIME\":1797501600");
        for (String symbol : new String[]{"EURUSD", "USOIL", "NATGAS", "XAUUSD", "BTCUSD"}) {
            data.append(",\"").append(symbol).append("\":{\"rsi\":").append(RSI).append("}");
        }
        Harness.write(root, "data.json", data.append("}").toString());
    }

    private static ExpandableListView list(MainActivity activity) {
        return activity.findViewById(R.id.instrument_list);
    }

    private static TextView cell(View row, int id) {
        return row.findViewById(id);
    }

    private static View childRow(MainActivity activity, int group) {
        ExpandableListView list = list(activity);
        // Child 0 of a group is its first indicator row, built fresh with no view to reuse.
        return list.getExpandableListAdapter().getChildView(group, 0, false, null, list);
    }

    private static int background(TextView cell) {
        // Cells are coloured with a ColorDrawable background, so its colour is read directly.
        return ((ColorDrawable) cell.getBackground()).getColor();
    }

    @Test
    public void addsShowsAndRemovesAnInstrument() throws Exception {
        app().indicatorsArray_1.add("rsi");
        MainActivity activity = Harness.startMain();
        // With nothing in the watch list, the noinstrument message shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noinstrument).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.action_add);
        // Add starts AddInstrument for a result, so the request intent is kept to return the
        // answer.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        AddInstrument picker = Robolectric.buildActivity(AddInstrument.class, request).setup().get();
        ListView choices = picker.findViewById(R.id.instrument_list);
        assertEquals(app().currencyDB.size(), choices.getAdapter().getCount());
        // Picking position 0 adds the first currencyDB entry, EURUSD here.
        shadowOf(choices).performItemClick(0);
        ShadowActivity pickerShadow = shadowOf(picker);
        // Hands the picker's result code and intent back to MainActivity as the result of that
        // request.
        shadowOf(activity).receiveResult(request, pickerShadow.getResultCode(), pickerShadow.getResultIntent());
        waitUntil(() -> list(activity).getExpandableListAdapter() != null
                && list(activity).getExpandableListAdapter().getGroupCount() == 1 && list(activity).isGroupExpanded(0));

        assertEquals(View.VISIBLE, list(activity).getVisibility());
        // The new list is persisted under watchlist.
        assertEquals(Arrays.asList("EURUSD"), Paper.book().read("watchlist"));
        View group = list(activity).getExpandableListAdapter().getGroupView(0, true, null, list(activity));
        assertEquals("EURUSD", ((TextView) group).getText().toString());
        // Unpaid: H1, H4 and D1 only, coloured by the thresholds.
        View row = childRow(activity, 0);
        assertEquals("RSI (14)", cell(row, R.id.instrument).getText().toString());
        // h1 holds 71 with the red background, and d1 holds 29 with the green one.
        assertEquals("71", cell(row, R.id.h1).getText().toString());
        assertEquals(Color.rgb(206, 13, 31), background(cell(row, R.id.h1)));
        assertEquals(Color.rgb(36, 211, 78), background(cell(row, R.id.d1)));
        // Only the label prefix is compared, since the time text after it varies.
        assertEquals("Last Updated: ", ((TextView) activity.findViewById(R.id.last_updated)).getText().toString().substring(0, 14));

        // A tap without a subscription opens that indicator's subscription page.
        list(activity).performItemClick(null, 1, 0);
        Harness.idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.drawer_layout) instanceof SubscriptionView);
        // Pops the subscription page to get back to the list.
        activity.getFragmentManager().popBackStackImmediate();

        // A long press on group 0 asks for confirmation; the positive button removes it and saves
        // an empty list.
        list(activity).getOnItemLongClickListener().onItemLongClick(list(activity), null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.idle();
        assertEquals(0, list(activity).getExpandableListAdapter().getGroupCount());
        assertEquals(0, ((List<?>) Paper.book().read("watchlist")).size());
    }

    @Test
    public void fetchesOncePerIntervalAndReportsAFailedRequest() throws Exception {
        // The server has no values for GBPUSD: its row shows the indicator alone.
        app().watchListArray.addAll(Arrays.asList("EURUSD", "GBPUSD"));
        app().indicatorsArray_1.add("rsi");
        int before = server.requests.size();
        MainActivity activity = Harness.startMain();
        waitUntil(() -> list(activity).getExpandableListAdapter() != null && list(activity).isGroupExpanded(1));
        // The GBPUSD child row is a single TextView holding only the indicator name.
        assertEquals("RSI (14)", ((TextView) childRow(activity, 1)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        Harness.idle();
        // A refresh within the interval sends no new request: one data.json fetch since the start.
        assertEquals(1, server.requests.subList(before, server.requests.size()).stream().filter(r -> r.endsWith("/data.json")).count());

        // Moves the last fetch time 61 back so the next refresh fetches again.
        app().lastDataFetchTime -= 61;
        // With data.json missing the fetch fails and a System Alert appears; the finally block
        // restores the file.
        Files.move(root.resolve("data.json"), root.resolve("data.saved"));
        try {
            shadowOf(activity).clickMenuItem(R.id.action_refresh);
            waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                    && "System Alert".equals(shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()));
        } finally {
            Files.move(root.resolve("data.saved"), root.resolve("data.json"));
        }
    }

    @Test
    public void settingsChooseTheIndicatorsAndThresholdsThatColourTheCells() throws Exception {
        // Full access unlocks every timeframe column.
        app().bp = new PaidBilling(app().productID_fullaccess_monthly);
        app().watchListArray.add("EURUSD");
        MainActivity activity = Harness.startMain();
        // Waits for server data so the rows built after saving have values.
        waitUntil(() -> app().serverJSONObject != null);

        // Opens Settings for rsi as the targetIndicator extra.
        Intent open = new Intent(activity, Settings.class).putExtra("targetIndicator", "rsi");
        Settings settings = Robolectric.buildActivity(Settings.class, open).setup().get();
        ((CheckBox) settings.findViewById(R.id.checkbox_list1)).setChecked(true);
        ((TextView) settings.findViewById(R.id.field_upper)).setText("80");
        ((TextView) settings.findViewById(R.id.field_lower)).setText("");
        // Save adds rsi to indicatorsArray_1 and stores 80 as overbought; the empty lower field
        // keeps oversold at 30.
        settings.findViewById(R.id.button_save).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(Arrays.asList("rsi"), Paper.book().read("indicatorsArray_1"));
        assertEquals(80, (int) Paper.book().read("rsi_overbought"));
        assertEquals(30, app().rsi_oversold);

        View row = childRow(activity, 0);
        assertEquals("75", cell(row, R.id.m5).getText().toString());
        // At 75, m5 is below the new 80 mark, so it keeps black text and a transparent background.
        assertEquals(Color.BLACK, cell(row, R.id.m5).getCurrentTextColor());
        assertEquals(0, Color.alpha(background(cell(row, R.id.m5))));
        assertEquals("-", cell(row, R.id.m15).getText().toString());
        // The "-" placeholder is never coloured.
        assertEquals(0, Color.alpha(background(cell(row, R.id.m15))));
        assertEquals(Color.rgb(36, 211, 78), background(cell(row, R.id.d1)));
    }

    @Test
    public void aPaidTapRoutesByInstrumentName() throws Exception {
        app().bp = new PaidBilling(app().productID_fullaccess_yearly);
        app().watchListArray.addAll(Arrays.asList("EURUSD", "USOIL", "NATGAS", "XAUUSD", "BTCUSD"));
        app().indicatorsArray_1.add("rsi");
        MainActivity activity = Harness.startMain();
        waitUntil(() -> list(activity).getExpandableListAdapter() != null);
        // Every group is expanded so each child sits at flat position 2g+1.
        for (int group = 0; group < 5; group++) {
            list(activity).expandGroup(group);
        }

        // Expected extras per group: EURUSD becomes "EURUSD=X" for Headlines, and the other
        // symbols map by name to their news URLs.
        String[] expected = {"EURUSD=X", app().URL_NEWS_COMMODITIES_OIL, app().URL_NEWS_COMMODITIES_GAS,
                app().URL_NEWS_COMMODITIES_METAL, app().URL_NEWS_CRYPTO};
        for (int group = 0; group < 5; group++) {
            Harness.idle();
            list(activity).performItemClick(null, 2 * group + 1, 0);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Group 0 opens Headlines with an instrument extra; the rest open NewsListing with a
            // targetURL extra.
            assertEquals(group == 0 ? Headlines.class.getName() : NewsListing.class.getName(), next.getComponent().getClassName());
            assertEquals(expected[group], next.getStringExtra(group == 0 ? "instrument" : "targetURL"));
        }

        // The second tab shows the list kept under "watchlist2"; without indicators a tap opens
        // the demo video instead.
        Paper.book().write("watchlist2", new ArrayList<>(Arrays.asList("XAUUSD")));
        ((RadioButton) activity.findViewById(R.id.radioList2)).setChecked(true);
        // Checking the second tab sets selectedList to 1 and loads watchlist2 into watchListArray.
        assertEquals(1, app().selectedList);
        assertEquals(Arrays.asList("XAUUSD"), app().watchListArray);
        list(activity).expandGroup(0);
        // With no indicators on this list, the tap opens the demo video as an ACTION_VIEW intent.
        list(activity).performItemClick(null, 1, 0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // A rebuilt screen, as after Back and a new start, checks the tab of the list it shows.
        MainActivity rebuilt = Harness.startMain();
        assertTrue(((RadioButton) rebuilt.findViewById(R.id.radioList2)).isChecked());
        assertEquals(Arrays.asList("XAUUSD"), app().watchListArray);
    }
}
