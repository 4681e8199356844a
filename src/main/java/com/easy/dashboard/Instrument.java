/*
 * Holds one instrument's name, id, headline, price, percent change and six per-timeframe values,
 * with fields readable within the package.
 */
package com.easy.dashboard;

public class Instrument {

    String name;
    String id;
    String headline;
    String m5_val;
    String m15_val;
    String m30_val;
    String h1_val;
    String h4_val;
    String d1_val;

    /**
     * These are boxed Doubles, so they can hold null.
     */
    Double price;
    Double percentchange;
    
    /**
     * The two Double arguments come before the six timeframe strings, not in field declaration
     * order.
     */
    public Instrument(String name, String id, String headline, Double price,Double percentchange,String m5_val,String m15_val,String m30_val,String h1_val,String h4_val,String d1_val)
    {
        this.name    =name;
        this.id =id;
        this.headline= headline;
        this.price = price;
        this.percentchange = percentchange;
        this.m5_val = m5_val;
        this.m15_val = m15_val;
        this.m30_val = m30_val;
        this.h1_val = h1_val;
        this.h4_val = h4_val;
        this.d1_val = d1_val;
        
    }
}
