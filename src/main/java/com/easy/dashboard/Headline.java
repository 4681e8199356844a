/*
 * Carries one feed item's publication date, title text and link, as read from the feed by
 * Headlines.
 */
package com.easy.dashboard;

public class Headline {

    String headline_date;
    String headline_text;
    String headline_url;

    public Headline(String date, String headline, String url) {
        this.headline_date = date;
        this.headline_text = headline;
        this.headline_url = url;
    }
}
