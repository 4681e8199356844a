/*
 * Robolectric tests that drive the Alerts screen and its add form through the real activity. They
 * check the outcome in three places: the OneSignal tags, Paper's "alertlist" and the rows of the
 * list. The add helper fills the three spinners and taps the form's button, and tags() reads the
 * current tag set back. Refusals are checked by the message of the latest dialog, and AppTest
 * clears tags and storage after each test, so counts start at zero.
 */
package com.easy.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.onesignal.OneSignal;

import io.paperdb.Paper;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


/**
 * Alerts (drawer entry 4) and the Add Alert form; the alerts live as OneSignal tags.
 */
public class AlertsTest extends AppTest {

    /** The watch list behind the first screen loads without a failure dialog. */
    @BeforeClass
    public static void files() throws Exception {
        Harness.write(root, "data.json", "{\"TIME\":1797501600}");
    }

    /**
     * Entry 4 of the drawer is Alerts; idling lets the fragment transaction run.
     */
    private static MainActivity openAlerts() {
        MainActivity activity = Harness.startMain();
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(4);
        Harness.idle();
        return activity;
    }

    /** Fills the form, opened from the list's menu unless it is showing, and taps Add. */
    private static void add(MainActivity activity, int indicator, String instrument, String timeframe) {
        // After a refused add the form is still showing, so the menu is used only when the list is
        // current; this lets a test call add several times in a row.
        if (activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof Alerts) {
            shadowOf(activity).clickMenuItem(R.id.action_add);
            Harness.idle();
        }
        ((Spinner) activity.findViewById(R.id.indicator_spinner)).setSelection(indicator);
        ((Spinner) activity.findViewById(R.id.instrument_spinner)).setSelection(
                List.copyOf(app().currencyDB.keySet()).indexOf(instrument));
        // The instrument spinner is set by the symbol's position in currencyDB, which assumes both
        // list instruments in the same order. The timeframe is picked by its label, and with no
        // break the last matching label wins.
        Spinner timeframes = activity.findViewById(R.id.timeframe_spinner);
        for (int i = 0; i < timeframes.getCount(); i++) {
            if (timeframes.getItemAtPosition(i).equals(timeframe)) {
                timeframes.setSelection(i);
            }
        }
        activity.findViewById(R.id.button_settings).performClick();
        Harness.idle();
    }

    private static JSONObject tags() {
        JSONObject[] held = new JSONObject[1];
        // Relies on the callback running before getTags returns; otherwise held[0] is still null.
        OneSignal.getTags(tags -> held[0] = tags);
        return held[0];
    }

    private static String refusal() {
        // Refusals use the framework AlertDialog, unlike the androidx dialog of the delete
        // confirmation.
        return shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void addsListsAndDeletesAnAlert() {
        MainActivity activity = openAlerts();
        assertEquals("Alerts", activity.getSupportActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noalerts).getVisibility());

        // Indicator position 0 is Alligator. The tag key joins the indicator, the symbol and the
        // lower-case timeframe with underscores.
        add(activity, 0, "EURUSD", "H1");
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof Alerts);
        assertTrue(tags().has("alligator_EURUSD_h1"));
        assertEquals(1, ((List<?>) Paper.book().read("alertlist")).size());
        ListView list = activity.findViewById(R.id.alerts_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Alligator", ((TextView) row.findViewById(R.id.label_indicator)).getText().toString());
        assertEquals("EURUSD", ((TextView) row.findViewById(R.id.label_instrument)).getText().toString());
        assertEquals("H1", ((TextView) row.findViewById(R.id.label_timeframe)).getText().toString());

        // Long-pressing a row asks for confirmation; the positive button removes both the row and
        // the tag.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, tags().length());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noalerts).getVisibility());

        // Sync brings the alerts that the push service holds for this device, set elsewhere.
        OneSignal.sendTags(new JSONObject(Map.of("rsi_EURUSD_h4", "1")));
        shadowOf(activity).clickMenuItem(R.id.action_sync);
        Harness.idle();
        assertEquals(View.GONE, activity.findViewById(R.id.noalerts).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void refusesDuplicatesAndWhatNeedsASubscription() {
        MainActivity activity = openAlerts();
        // Without any subscription, M15 and the oil instrument are refused with different
        // messages, and nothing is tagged.
        add(activity, 0, "EURUSD", "M15");
        assertEquals(activity.getString(R.string.alert_create_error2), refusal());
        add(activity, 0, "USOIL", "D1");
        assertEquals(activity.getString(R.string.alert_create_error3), refusal());
        assertEquals(0, tags().length());

        // The first D1 EURUSD alert succeeds; repeating it is refused as a duplicate, leaving one
        // tag.
        add(activity, 0, "EURUSD", "D1");
        add(activity, 0, "EURUSD", "D1");
        assertEquals(activity.getString(R.string.alert_create_error1), refusal());
        assertEquals(1, tags().length());

        // The indicator's own subscription opens the short timeframes and every instrument.
        app().bp = new PaidBilling("rsi_monthly");
        // Found by label rather than by a fixed position.
        int rsi = List.of(activity.getResources().getStringArray(R.array.alert_indicators_array)).indexOf("RSI (14)");
        add(activity, rsi, "USOIL", "M5");
        assertTrue(tags().has("rsi_USOIL_m5"));
        // Besides the alert's own tag, an RSI alert also leaves an rsi_overbought tag.
        assertTrue(tags().has("rsi_overbought"));
    }
}
