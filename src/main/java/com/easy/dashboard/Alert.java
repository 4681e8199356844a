/*
 * Value holder for one alert: its indicator, instrument and timeframe codes, as set by the
 * constructor.
 */
package com.easy.dashboard;

public class Alert {
    String indicator = "";
    String instrument = "";
    String timeframe = "";

    public Alert(String indicator_in, String instrument_in, String timeframe_in) {
        indicator = indicator_in;
        instrument = instrument_in;
        timeframe = timeframe_in;
    }
}
