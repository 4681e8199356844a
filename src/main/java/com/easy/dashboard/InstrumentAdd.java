/*
 * Plain holder for an instrument's id, name and headline; the two-argument constructor sets
 * headline to an empty string.
 */
package com.easy.dashboard;

public class InstrumentAdd {

    String name;
    String id;
    String headline;

    public InstrumentAdd(String id, String name) {
        this.id = id;
        this.name = name;
        this.headline = "";
    }

    public InstrumentAdd(String id, String name, String headline) {
        this.id = id;
        this.name = name;
        this.headline = headline;
    }

}
