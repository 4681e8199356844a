/*
 * Holds a currency pair's name and its headline text as two package-visible strings.
 */
package com.easy.dashboard;

public class CurrencyPair {

    String name = "";
    String headline = "";

    public CurrencyPair(String name, String headline) {
        this.name = name;
        this.headline = headline;
    }
}
