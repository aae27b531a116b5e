/*
 * Holds a VIN together with a date and a price, all kept as the strings passed in.
 */
package com.sydalor.cherysubscription.items;

public class ItemAkppCost {
    public String vin;
    public String date;
    public String price;

    public ItemAkppCost(String vin, String date, String price){
        this.vin = vin;
        this.date = date;
        this.price = price;
    }
}
