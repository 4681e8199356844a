/*
 * Provides a screen where the user picks an indicator, an instrument and a timeframe and adds a
 * price alert for that combination. The view is inflated once and cached; its three spinners are
 * filled from string arrays and from the keys of the shared currency table. On a button press, the
 * spinner labels are turned into a tag key. A duplicate alert is refused, and subscription rules
 * are checked by timeframe and by instrument group. An accepted alert is appended to the app-wide
 * alert list, the whole list is saved to Paper under "alertlist", the tag key and any indicator
 * thresholds are sent to OneSignal, and the back stack is popped. Refusals show an info dialog
 * instead.
 */
package com.easy.dashboard;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.onesignal.OneSignal;
import com.yarolegovich.lovelydialog.LovelyInfoDialog;

import io.paperdb.Paper;

import java.util.Set;

import org.json.JSONObject;

/**
 * Acts as its own spinner listener, only to keep the collapsed spinner text at size 12 after each
 * selection.
 */
public class AddAlert extends Fragment implements AdapterView.OnItemSelectedListener {

    private static final String TAG = AddAlert.class.getSimpleName();

    /**
     * Holds the inflated layout across calls to onCreateView, so the spinners and the click
     * handler are set up only once per fragment instance.
     */
    private View fragView = null;

    private Spinner indicator_spinner;
    private Spinner instrument_spinner;
    private Spinner timeframe_spinner;
    private Button button_add;

    /**
     * Set in whichever onAttach overload the host calls; the adapters and dialogs use it as their
     * Context.
     */
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The Context overload is called by newer platform versions; the Activity overload below
        // covers older ones.
        mContext = context;
    }

    /**
     * This overload also sets mContext for hosts that call only the Activity form. It holds the
     * activity, which the refusal dialogs need.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // On later calls, such as returning to this fragment, the cached view is returned as is,
        // and the earlier spinner choices stay selected.
        if (fragView == null) {

            fragView = inflater.inflate(R.layout.fragment_add_alert, container, false);

            indicator_spinner = fragView.findViewById(R.id.indicator_spinner);
            instrument_spinner = fragView.findViewById(R.id.instrument_spinner);
            timeframe_spinner = fragView.findViewById(R.id.timeframe_spinner);
            // The add button carries the id button_settings in this layout.
            button_add = fragView.findViewById(R.id.button_settings);

            // Indicator labels come from a string array resource. The click handler maps these
            // labels to tags, so its label checks must match the array text exactly.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mContext, R.array.alert_indicators_array, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            indicator_spinner.setAdapter(adapter);
            // Selecting position 0 makes the spinner build its selected view, which is a TextView
            // from simple_spinner_item, so the cast and text size change on the next line work.
            indicator_spinner.setSelection(0, true);
            ((TextView) indicator_spinner.getSelectedView()).setTextSize(12);

            // The instruments offered are the keys of the shared currency table, in that table's
            // key order. The chosen key is later used to look up the instrument's name.
            Set<String> currencyKeySet = AppApplication.getInstance().currencyDB.keySet();
            String[] currencyArray = currencyKeySet.toArray(new String[currencyKeySet.size()]);
            ArrayAdapter<String> instrumentAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, currencyArray);
            instrumentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            instrument_spinner.setAdapter(instrumentAdapter);
            instrument_spinner.setSelection(0, true);
            ((TextView) instrument_spinner.getSelectedView()).setTextSize(12);

            ArrayAdapter<CharSequence> timeframeAdapter = ArrayAdapter.createFromResource(mContext, R.array.timeframes_array, android.R.layout.simple_spinner_item);
            timeframeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            timeframe_spinner.setAdapter(timeframeAdapter);
            timeframe_spinner.setSelection(0, true);
            ((TextView) timeframe_spinner.getSelectedView()).setTextSize(12);

            button_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Turns the visible label into the short tag used in OneSignal keys and in the
                    // About screen keys, for example "RSI (14)" becomes "rsi" and "EMA Cross (5,
                    // 20)" becomes "emacross5".
                    String indicatorType = indicator_spinner.getSelectedItem().toString();
                    String indicatorTag = "";
                    if (indicatorType.equals("RSI (7)")) {
                        indicatorTag = "rsi7";
                    } else if (indicatorType.equals("RSI (14)")) {
                        indicatorTag = "rsi";
                    } else if (indicatorType.equals("EMA Cross (50, 200)")) {
                        indicatorTag = "emacross";
                    } else if (indicatorType.equals("EMA Cross (5, 20)")) {
                        indicatorTag = "emacross5";
                    } else if (indicatorType.equals("MFI (14)")) {
                        indicatorTag = "mfi";
                    } else if (indicatorType.equals("Bollinger Band Crossover")) {
                        indicatorTag = "bbands";
                    } else if (indicatorType.equals("Engulfing Patterns")) {
                        indicatorTag = "engulfing";
                    } else if (indicatorType.equals("Awesome Oscillator Zero Line Crossover")) {
                        indicatorTag = "ao";
                    } else {
                        // Any other label just loses its spaces and keeps its case; a label such
                        // as "Pin Bar" would give "PinBar", which is lowercased later when the key
                        // is built.
                        indicatorTag = indicatorType.replace(" ", "");
                    }

                    String tagInstrument = instrument_spinner.getSelectedItem().toString();
                    String tagTimeframe = timeframe_spinner.getSelectedItem().toString();

                    // Only the first space-separated word of the timeframe label is kept, so the
                    // gating checks below compare plain codes such as "H4".
                    String[] string_array = tagTimeframe.split(" ");
                    if (string_array.length > 1) {
                        tagTimeframe = string_array[0]; //H4(42)
                    }

                    // Duplicate check on the indicator, instrument and timeframe triple; the else
                    // branch at the end shows the already-created message.
                    if (!AppApplication.getInstance().tagExists(indicatorTag, tagInstrument, tagTimeframe)) {

                        JSONObject tags = new JSONObject();
                        try {
                            // Builds the per-alert key with the tag and timeframe lowercased and
                            // the instrument left as is; "rsi", "EURUSD" and "H1" give
                            // "rsi_EURUSD_h1" with value "1".
                            tags.put(indicatorTag.toLowerCase() + "_" + tagInstrument + "_" + tagTimeframe.toLowerCase(), "1");
                            // Eight indicators also send their app-wide threshold pair under fixed
                            // keys, so every alert of that indicator sends the same keys with the
                            // current values; other indicators send only the alert key.
                            if (indicatorTag.toLowerCase().equals("rsi")) {
                                tags.put("rsi_overbought", String.valueOf(AppApplication.getInstance().rsi_overbought));
                                tags.put("rsi_oversold", String.valueOf(AppApplication.getInstance().rsi_oversold));
                            } else if (indicatorTag.toLowerCase().equals("rsi7")) {
                                tags.put("rsi7_overbought", String.valueOf(AppApplication.getInstance().rsi7_overbought));
                                tags.put("rsi7_oversold", String.valueOf(AppApplication.getInstance().rsi7_oversold));
                            } else if (indicatorTag.toLowerCase().equals("sto")) {
                                tags.put("sto_overbought", String.valueOf(AppApplication.getInstance().sto_overbought));
                                tags.put("sto_oversold", String.valueOf(AppApplication.getInstance().sto_oversold));
                            } else if (indicatorTag.toLowerCase().equals("cci")) {
                                tags.put("cci_overbought", String.valueOf(AppApplication.getInstance().cci_overbought));
                                tags.put("cci_oversold", String.valueOf(AppApplication.getInstance().cci_oversold));
                            } else if (indicatorTag.toLowerCase().equals("aroon")) {
                                tags.put("aroon_downtrend", String.valueOf(AppApplication.getInstance().aroon_downtrend));
                                tags.put("aroon_uptrend", String.valueOf(AppApplication.getInstance().aroon_uptrend));
                            } else if (indicatorTag.toLowerCase().equals("stochrsi")) {
                                tags.put("stochrsi_overbought", String.valueOf(AppApplication.getInstance().stochrsi_overbought));
                                tags.put("stochrsi_oversold", String.valueOf(AppApplication.getInstance().stochrsi_oversold));
                            } else if (indicatorTag.toLowerCase().equals("demarker")) {
                                tags.put("demarker_overbought", String.valueOf(AppApplication.getInstance().demarker_overbought));
                                tags.put("demarker_oversold", String.valueOf(AppApplication.getInstance().demarker_oversold));
                            } else if (indicatorTag.toLowerCase().equals("mfi")) {
                                tags.put("mfi_overbought", String.valueOf(AppApplication.getInstance().mfi_overbought));
                                tags.put("mfi_oversold", String.valueOf(AppApplication.getInstance().mfi_oversold));
                            }
                        } catch (Exception e) {
                        }

                        // The minute timeframes need either the full subscription or a
                        // subscription for this indicator's lowercased tag; no other check applies
                        // to them.
                        if (tagTimeframe.equals("M5") || tagTimeframe.equals("M15") || tagTimeframe.equals("M30")) {

                            if (AppApplication.getInstance().hasFullSubscription() || AppApplication.getInstance().hasSubscription(indicatorTag.toLowerCase())) {

                                // Each accepting branch runs the same four steps in order: add to
                                // the shared list, write the whole list, send the tags, then close
                                // this screen.
                                AppApplication.getInstance().alertDataArray.add(new Alert(indicatorTag, tagInstrument, tagTimeframe));
                                // Writes the entire in-memory list under "alertlist", so the
                                // stored copy always mirrors the list after this addition.
                                Paper.book().write("alertlist", AppApplication.getInstance().alertDataArray);

                                // Sends the tag key, plus any thresholds, so OneSignal holds tags
                                // matching the new alert.
                                OneSignal.sendTags(tags);

                                // Returns to the previous screen through the activity's fragment
                                // manager.
                                getActivity().getFragmentManager().popBackStack();

                            } else {

                                // The titles and messages come from string resources read through
                                // mContext; the else branch uses fixed English text instead.
                                if (mContext != null) {
                                    new LovelyInfoDialog(mContext)
                                            .setTopColorRes(R.color.colorPrimary)
                                            .setIcon(R.drawable.ic_info)
                                            .setTitle(mContext.getString(R.string.alert_create_error_header))
                                            .setMessage(mContext.getString(R.string.alert_create_error2))
                                            .show();
                                } else {
                                    new LovelyInfoDialog(mContext)
                                            .setTopColorRes(R.color.colorPrimary)
                                            .setIcon(R.drawable.ic_info)
                                            .setTitle("System Alert")
                                            .setMessage("M5/M15/M30 timeframe alert are only available for subscribers. Please subscribe before creating the alert.")
                                            .show();
                                }

                            }

                        } else if (tagTimeframe.equals("H1") || tagTimeframe.equals("H4") || tagTimeframe.equals("D1")) {

                            // For the hourly and daily timeframes, subscribers skip straight to
                            // saving; non-subscribers are then limited by instrument group.
                            if (!AppApplication.getInstance().hasFullSubscription() && !AppApplication.getInstance().hasSubscription(indicatorTag.toLowerCase())) {

                                // The spinner value is a key of the currency table, so this lookup
                                // uses the same key set the spinner was filled from.
                                String name = AppApplication.getInstance().currencyDB.get(tagInstrument).name;

                                //check if it is commodities, indices or cryptocurrencies
                                if (name.length() > 6) {
                                    // Non-subscribers may not add hourly or daily alerts for
                                    // instruments whose name starts with one of these three group
                                    // words; any other name is saved.
                                    if (name.startsWith("Commodities") || name.startsWith("Indices") || name.startsWith("Cryptocurrencies")) {
                                        if (mContext != null) {
                                            new LovelyInfoDialog(mContext)
                                                    .setTopColorRes(R.color.colorPrimary)
                                                    .setIcon(R.drawable.ic_info)
                                                    .setTitle(mContext.getString(R.string.alert_create_error_header))
                                                    .setMessage(mContext.getString(R.string.alert_create_error3))
                                                    .show();
                                        } else {
                                            new LovelyInfoDialog(mContext)
                                                    .setTopColorRes(R.color.colorPrimary)
                                                    .setIcon(R.drawable.ic_info)
                                                    .setTitle("System Alert")
                                                    .setMessage("H1/H4/D1 timeframe alert are only available for subscribers. Please subscribe before creating the alert.")
                                                    .show();
                                        }
                                    } else {
                                        // The name is long but belongs to none of the restricted
                                        // groups, so the alert is added as usual.
                                        AppApplication.getInstance().alertDataArray.add(new Alert(indicatorTag, tagInstrument, tagTimeframe));
                                        Paper.book().write("alertlist", AppApplication.getInstance().alertDataArray);

                                        OneSignal.sendTags(tags);

                                        getActivity().getFragmentManager().popBackStack();
                                    }
                                } else {
                                    // Short names are treated as unrestricted and saved.
                                    AppApplication.getInstance().alertDataArray.add(new Alert(indicatorTag, tagInstrument, tagTimeframe));
                                    Paper.book().write("alertlist", AppApplication.getInstance().alertDataArray);

                                    OneSignal.sendTags(tags);

                                    getActivity().getFragmentManager().popBackStack();
                                }

                            } else {

                                // The subscriber path for the hourly and daily timeframes, with no
                                // instrument group check.
                                AppApplication.getInstance().alertDataArray.add(new Alert(indicatorTag, tagInstrument, tagTimeframe));
                                Paper.book().write("alertlist", AppApplication.getInstance().alertDataArray);

                                OneSignal.sendTags(tags);

                                getActivity().getFragmentManager().popBackStack();
                            }

                        } else {
                            //save to paper db
                            AppApplication.getInstance().alertDataArray.add(new Alert(indicatorTag, tagInstrument, tagTimeframe));
                            Paper.book().write("alertlist", AppApplication.getInstance().alertDataArray);

                            OneSignal.sendTags(tags);

                            getActivity().getFragmentManager().popBackStack();
                        }

                    } else {

                        // Reached only when tagExists reports this triple already. The strings
                        // here are read through getActivity rather than mContext.
                        if (mContext != null) {
                            new LovelyInfoDialog(mContext)
                                    .setTopColorRes(R.color.colorPrimary)
                                    .setIcon(R.drawable.ic_info)
                                    .setTitle(getActivity().getString(R.string.alert_create_error_header))
                                    .setMessage(getActivity().getString(R.string.alert_create_error1))
                                    .show();
                        } else {
                            new LovelyInfoDialog(mContext)
                                    .setTopColorRes(R.color.colorPrimary)
                                    .setIcon(R.drawable.ic_info)
                                    .setTitle("System Alert")
                                    .setMessage("Alert has already been created.")
                                    .show();
                        }

                    }

                }
            });

            // All three spinners share one listener that only restores the text size.
            indicator_spinner.setOnItemSelectedListener(this);
            instrument_spinner.setOnItemSelectedListener(this);
            timeframe_spinner.setOnItemSelectedListener(this);

        }

        // The same cached view object is returned on every call.
        return fragView;
    }

    /**
     * The collapsed spinner shows its selected item as child 0. A new selection rebuilds that view
     * at the default size, so it is set back to 12 to match the size chosen at setup.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ((TextView) parent.getChildAt(0)).setTextSize(12);
    }

    /**
     * Nothing needs restoring when the selection is cleared.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
