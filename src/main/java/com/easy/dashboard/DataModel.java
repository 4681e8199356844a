package com.easy.dashboard;

/**
 * One drawer row: a drawable resource id and its title.
 */
public class DataModel {

    int icon;
    String name;

    public DataModel(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }
}
