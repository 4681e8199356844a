package com.easy.dashboard;

/**
 * Lists the items of the RSS feed given in the "targetURL" extra (the commodity and crypto news),
 * in the same way as Headlines.
 */
public class NewsListing extends Headlines {

    @Override
    protected String getFeedURL() {
        return getIntent().getStringExtra("targetURL");
    }
}
