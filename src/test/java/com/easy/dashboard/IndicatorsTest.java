/*
 * Robolectric tests for the Indicators list, the Library it leads to and the About pages. A
 * class-wide data.json gives every instrument identical rsi and doji values, so what a row shows
 * depends only on the indicator, the timeframe and whether the row is unlocked. Library tests open
 * the list through the drawer, tap a row's library button, and wait until every instrument is
 * loaded and the list has its adapter. Unlocking is switched between a remote-config override and
 * a purchase by replacing app().remoteConfig and app().bp.
 */
package com.easy.dashboard;

import static com.easy.dashboard.Harness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;


/**
 * The Indicators screen (drawer entry 2), the Library it opens and the About pages.
 */
public class IndicatorsTest extends AppTest {

    @BeforeClass
    public static void files() throws Exception {
        // Per-timeframe readings as strings. "-" at m15 is a reading in itself, and 71 at h1 is
        // above the default rsi_overbought of 70.
        String rsi = "{\"m5\":\"75\",\"m15\":\"-\",\"m30\":\"50\",\"h1\":\"71\",\"h4\":\"50\",\"d1\":\"29\"}";
        String doji = "{\"m5\":\"1\",\"m15\":\"2\",\"m30\":\"3\",\"h1\":\"4\",\"h4\":\"0\",\"d1\":\"1\"}";
        // Adds every symbol of currencyDB, in the same order, each with the same two indicators.
        StringBuilder data = new StringBuilder("{\"TIME\":1797501600");
        for (String symbol : new String[]{"EURUSD", "GBPUSD", "USDJPY", "AUDUSD", "USOIL", "NATGAS", "XAUUSD",
                "US500", "DE40", "BTCUSD", "ETHUSD"}) {
            data.append(",\"").append(symbol).append("\":{\"rsi\":").append(rsi).append(",\"doji\":").append(doji).append("}");
        }
        Harness.write(root, "data.json", data.append("}").toString());
    }

    /**
     * Drawer entry 2 is Indicators.
     */
    private static MainActivity openIndicators() {
        MainActivity activity = Harness.startMain();
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(2);
        Harness.idle();
        return activity;
    }

    private static View row(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.indicators_list);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Taps the library button of the listing row with that id; if no row matches, nothing is
     * tapped and the wait fails after ten seconds.
     */
    private static Library openLibrary(MainActivity activity, String indicator) throws InterruptedException {
        for (int i = 0; i < app().indicatorListing.size(); i++) {
            if (app().indicatorListing.get(i).id.equals(indicator)) {
                row(activity, i).findViewById(R.id.button_library).performClick();
            }
        }
        // Rows can be read only once the data is loaded for every instrument and the list has its
        // adapter, so both are awaited.
        waitUntil(() -> app().instrumentDataArray.size() == app().currencyDB.size()
                && ((ListView) activity.findViewById(R.id.instrument_list)).getAdapter() != null);
        return (Library) activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static View libraryRow(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.instrument_list);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void indicatorsListFavouritesFirstAndOpenTheirPages() {
        MainActivity activity = openIndicators();
        assertEquals("Indicators", activity.getSupportActionBar().getTitle().toString());
        // Paper is cleared after each test, so no favourites exist and row 0 is the first of the
        // table, rsi.
        View rsi = row(activity, 0);
        assertEquals("RSI (14)", text(rsi, R.id.indicator_name));
        assertEquals(app().indicatorDB.get("rsi").desc, text(rsi, R.id.indicator_desc));
        assertNotNull(((ImageView) rsi.findViewById(R.id.indicator_thumbnail)).getDrawable());

        ((ToggleButton) row(activity, 5).findViewById(R.id.toggleButton_favourite)).setChecked(true);
        // Row 5 in table order is aroon; checking its star moves it to the top of indicatorListing
        // and stores ["aroon"] under favouriteList.
        assertEquals("aroon", app().indicatorListing.get(0).id);
        assertEquals("Aroon", text(row(activity, 0), R.id.indicator_name));
        assertTrue(((ToggleButton) row(activity, 0).findViewById(R.id.toggleButton_favourite)).isChecked());
        assertEquals(List.of("aroon"), Paper.book().read("favouriteList"));

        // A row's three buttons start About with targetInfo, start Settings with targetIndicator,
        // and replace the content with the indicator's subscription page.
        row(activity, 0).findViewById(R.id.button_learnmore).performClick();
        assertEquals("aroon", shadowOf(activity.getApplication()).getNextStartedActivity().getStringExtra("targetInfo"));
        row(activity, 0).findViewById(R.id.button_settings).performClick();
        Intent settings = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Settings.class.getName(), settings.getComponent().getClassName());
        assertEquals("aroon", settings.getStringExtra("targetIndicator"));
        row(activity, 0).findViewById(R.id.button_subscription).performClick();
        Harness.idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof SubscriptionView);
        assertEquals("Aroon Premium", text(activity.findViewById(R.id.content_frame), R.id.title_premium));
    }

    @Test
    public void libraryListsEveryInstrumentForThePickedIndicator() throws Exception {
        MainActivity activity = openIndicators();
        Library library = openLibrary(activity, "rsi");
        assertEquals("rsi", app().currentLibraryIndicator);
        Spinner spinner = activity.findViewById(R.id.indicator_spinner);
        assertEquals("RSI (14)", spinner.getSelectedItem().toString());

        View eurusd = libraryRow(activity, 0);
        assertEquals("EURUSD", text(eurusd, R.id.instrument));
        // The data holds 75 for m5, but without a subscription the short timeframes show "-"; m15
        // shows its own "-".
        assertEquals("-", text(eurusd, R.id.m5));
        assertEquals("-", text(eurusd, R.id.m15));
        assertEquals("71", text(eurusd, R.id.h1));
        // 71 at h1 is above rsi_overbought 70, so the cell gets the red background.
        assertEquals(Color.rgb(206, 13, 31), ((ColorDrawable) eurusd.findViewById(R.id.h1).getBackground()).getColor());

        // Spinner position 10 maps to doji, whose choice is stored in Paper and whose cells show
        // an image instead of text.
        spinner.setSelection(10);
        waitUntil(() -> app().currentLibraryIndicator.equals("doji"));
        assertEquals("doji", Paper.book().read("currentLibraryIndicator"));
        assertNotNull(((ImageView) libraryRow(activity, 0).findViewById(R.id.h1)).getDrawable());

        ((ListView) activity.findViewById(R.id.instrument_list)).performItemClick(null, 0, 0);
        // A tap on a locked row opens the subscription page over the whole drawer layout; popping
        // the back stack returns to the Library.
        Harness.idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.drawer_layout) instanceof SubscriptionView);
        activity.getFragmentManager().popBackStackImmediate();

        // The announcement menu item starts AnnouncementListing while the Library stays visible.
        shadowOf(activity).clickMenuItem(R.id.action_announce);
        assertEquals(AnnouncementListing.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(library.isVisible());
    }

    @Test
    public void everyLabelTurnsIntoItsKeyAndBackIntoItsPosition() throws Exception {
        MainActivity activity = openIndicators();
        Library library = openLibrary(activity, "rsi");
        Spinner spinner = activity.findViewById(R.id.indicator_spinner);
        String[] labels = activity.getResources().getStringArray(R.array.indicators_array);
        // The spinner has exactly one label per indicator in the table.
        assertEquals(app().indicatorDB.size(), labels.length);
        for (int position = 0; position < labels.length; position++) {
            spinner.setSelection(position);
            Harness.idle();
            // Each label must map to the key whose name it is.
            assertEquals(labels[position], app().indicatorDB.get(app().currentLibraryIndicator).name);
            // Detaching and attaching rebuilds the fragment's view, so the spinner has to restore
            // its position from currentLibraryIndicator.
            activity.getFragmentManager().beginTransaction().detach(library).attach(library).commitNow();
            assertEquals(labels[position], spinner.getSelectedItem().toString());
        }
    }

    @Test
    public void lockedRowsOpenWithTheIndicatorOrSpecialAccess() throws Exception {
        MainActivity activity = openIndicators();
        openLibrary(activity, "rsi");
        // Row 4 is crude oil, the fifth instrument added; its locked row has no h1 cell at all.
        View oil = libraryRow(activity, 4);
        assertEquals("Commodities - Crude Oil", text(oil, R.id.instrument));
        assertEquals(null, oil.findViewById(R.id.h1));

        // A config answering "1" for covid19_specialaccess unlocks both the oil row and EURUSD's
        // m5 cell.
        app().remoteConfig = new FirebaseRemoteConfig() {
            @Override
            public String getString(String key) {
                return key.equals("covid19_specialaccess") ? "1" : super.getString(key);
            }
        };
        assertEquals("71", text(libraryRow(activity, 4), R.id.h1));
        assertEquals("75", text(libraryRow(activity, 0), R.id.m5));

        // With the real config back, a PaidBilling built for rsi_yearly unlocks the same cells.
        app().remoteConfig = FirebaseRemoteConfig.getInstance();
        app().bp = new PaidBilling("rsi_yearly");
        assertEquals("71", text(libraryRow(activity, 4), R.id.h1));
        assertEquals("75", text(libraryRow(activity, 0), R.id.m5));
    }

    @Test
    public void aboutOpensForEveryIndicatorAndStrategy() {
        // Every indicator id and every strategy id gets an About page.
        List<String> ids = new ArrayList<>(app().indicatorDB.keySet());
        ids.addAll(app().strategyDB.keySet());
        for (String id : ids) {
            Intent intent = new Intent(app(), About.class).putExtra("targetInfo", id);
            About about = Robolectric.buildActivity(About.class, intent).setup().get();
            assertNotNull(id, about.getSupportActionBar());
            // Every page shows the same version line.
            assertEquals("Version: 1.0", text(about.getWindow().getDecorView(), R.id.version));
            // Each page explains its own indicator or strategy, by name.
            String name = app().indicatorDB.containsKey(id) ? app().indicatorDB.get(id).name : app().strategyDB.get(id).name;
            assertTrue(id, text(about.getWindow().getDecorView(), R.id.info1).contains(name));
            // The four Ichimoku pages carry exactly six highlighted spans in their text.
            if (List.of("tenkan", "kijun", "senkou", "chikou").contains(id)) {
                Spanned info = (Spanned) ((TextView) about.findViewById(R.id.info1)).getText();
                assertEquals(6, info.getSpans(0, info.length(), BackgroundColorSpan.class).length);
            }
        }
    }
}
