/*
 * Plain data holder for one strategy: its id, name, monthly and yearly purchase ids, description,
 * and the URL that Strategies fetches signals from.
 */
package com.easy.dashboard;

public class Strategy {
    String id = "";
    String name = "";
    String iap_monthly_id = "";
    String iap_yearly_id = "";
    String desc = "";
    String url = "";
    public Strategy(String id, String name, String iap_monthly_id, String iap_yearly_id, String desc, String url) {
        this.id = id;
        this.name = name;
        this.iap_monthly_id = iap_monthly_id;
        this.iap_yearly_id = iap_yearly_id;
        this.desc = desc;
        this.url = url;
    }
}
