/*
 * Pairs an indicator's id and name with whether it is marked as a favourite.
 */
package com.easy.dashboard;

public class IndicatorListItem {

    String id = "";
    String name = "";
    Boolean isFavourite = false;

    public IndicatorListItem(String id, String name, Boolean isFavourite) {
        this.id = id;
        this.name = name;
        this.isFavourite = isFavourite;
    }
}
