/*
 * Holds one strategy signal: its result label, formatted update time and detail text.
 */
package com.easy.dashboard;

public class StrategyLog {
    String result = "";
    String timestamp = "";
    String result_log = "";
    public StrategyLog(String result, String timestamp, String result_detail) {
        this.result = result;
        this.timestamp = timestamp;
        this.result_log = result_detail;
    }
}
