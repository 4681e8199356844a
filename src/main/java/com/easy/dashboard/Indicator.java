/*
 * Describes one indicator: its id, name, icon string, description, a new flag, and its monthly and
 * yearly in-app purchase ids. All fields are package-visible and filled by the constructor.
 */
package com.easy.dashboard;

public class Indicator {

    String id = "";
    String name = "";
    String icon = "";
    String iap_monthly_id = "";
    String iap_yearly_id = "";
    String desc = "";
    Boolean is_new = false;

    public Indicator(String id, String name, String icon, String iap_monthly_id, String iap_yearly_id, String desc, Boolean is_new) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.iap_monthly_id = iap_monthly_id;
        this.iap_yearly_id = iap_yearly_id;
        this.desc = desc;
        this.is_new = is_new;
    }

}
