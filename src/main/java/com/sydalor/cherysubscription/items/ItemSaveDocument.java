/*
 * Four-string record stored as one line. toString joins eventId, vin, cost and date with ';', and
 * the String constructor splits them back.
 */
package com.sydalor.cherysubscription.items;

public class ItemSaveDocument {
    public String eventId = "Значение по умолчанию";
    public String vin = "Значение по умолчанию";
    public String cost = "Значение по умолчанию";
    public String date = "Значение по умолчанию";

    /**
     * Needs at least four ';'-separated fields; for example, "7;V1;100;d" gives eventId "7", vin
     * "V1" and cost "100".
     */
    public ItemSaveDocument(String str){
        String[] strArr = str.split(";");
        this.eventId = strArr[0];
        this.vin = strArr[1];
        this.cost = strArr[2];
        this.date = strArr[3];
    }

    public ItemSaveDocument(String eventId, String vin, String cost, String date) {
        this.eventId = eventId;
        this.vin = vin;
        this.cost = cost;
        this.date = date;
    }

    @Override
    public String toString(){
        return eventId+";"+vin+";"+cost+";"+date;
    }
}
