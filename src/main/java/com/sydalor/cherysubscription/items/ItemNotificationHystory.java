/*
 * Notification history entry of four strings saved as one line. toString joins id, date, message
 * and isNew with the literal separator "ItemNotificationHystory", and the String constructor
 * splits on it again.
 */
package com.sydalor.cherysubscription.items;

public class ItemNotificationHystory {
    public String id;
    public String date;
    public String message;
    public String isNew;

    public ItemNotificationHystory(String id, String date, String message, String isNew) {
        this.id = id;
        this.date = date;
        this.message = message;
        this.isNew = isNew;
    }

    /**
     * The separator contains no regex metacharacters, so split matches it literally. A message
     * that contains that text, or fewer than four parts, breaks the parse.
     */
    public ItemNotificationHystory(String str){
        String[] mas = str.split("ItemNotificationHystory");
        id = mas[0];
        date = mas[1];
        message = mas[2];
        isNew = mas[3];
    }

    @Override
    public String toString(){
        return id+"ItemNotificationHystory"+date+"ItemNotificationHystory"+message+"ItemNotificationHystory"+isNew;
    }
}
