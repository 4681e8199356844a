/*
 * Value holder for one announcement: headline text, link and a formatted date.
 */
package com.easy.dashboard;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Announcement {
    String headline_date;
    String headline_text;
    String headline_url;

    public Announcement(long time, String text, String url) {
        // The time is in seconds and is scaled to milliseconds; 86400 formats as 02 Jan 1970 in
        // UTC, though the formatter uses the device's zone and locale.
        Date date = new Date(time * 1000);
        DateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
        headline_date = formatter.format(date);
        headline_text = text;
        headline_url = url;
    }
}
