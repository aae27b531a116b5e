/*
 * Event record for a car (event, carName, date, vin, transmission, markModel) with a send counter
 * and a list of notification-sent flags. It travels two ways. One is a semicolon line that
 * toString produces and the String constructor parses back. The other is Parcel, through
 * writeToParcel and the Parcel constructor. The field constructor and the no-argument constructor
 * both start the flag list with two false entries and the counter at zero.
 */
package com.sydalor.cherysubscription.items;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ItemDocument implements Parcelable {


    public String event;
    public String carName;
    public String date;
    public String vin;
    public String transmission;
    public String markModel;
    public int countSend;

    /**
     * Joined with commas as the eighth ';'-separated field of toString; its size is whatever was
     * stored, two by default.
     */
    public ArrayList<Boolean> isSendNotificationItems;

    public ItemDocument(String event, String carName, String date, String vin, String transmission, String markModel) {
        this.event = event;
        this.carName = carName;
        this.date = date;
        this.vin = vin;
        this.transmission = transmission;
        this.markModel = markModel;
        countSend = 0;
        isSendNotificationItems = new ArrayList<>();
        isSendNotificationItems.add(false);
        isSendNotificationItems.add(false);
    }

    /**
     * Parses the toString format: fields 0 to 5 as text, field 6 as an int, and field 7 as
     * comma-separated booleans. For "e;car;d;V1;t;mm;3;true,false" this gives countSend 3 and
     * flags [true, false]. Any text other than "true" (ignoring case) reads as false, and a
     * non-numeric field 6 throws NumberFormatException. Fewer than eight fields throw
     * ArrayIndexOutOfBoundsException, and a ';' inside any text field shifts every later field.
     */
    public ItemDocument (String text) {
        String[] mas = text.split(";");
        event = mas[0];
        carName = mas[1];
        date = mas[2];
        vin = mas[3];
        transmission = mas[4];
        markModel = mas[5];
        countSend = Integer.valueOf(mas[6]);
        String[] dataIsSend= mas[7].split(",");
        isSendNotificationItems = new ArrayList<>();
        for (int i=0; i<dataIsSend.length; i++) {
            isSendNotificationItems.add(Boolean.valueOf(dataIsSend[i]));
        }
    }

    /**
     * Placeholder whose six text fields all hold the string "false".
     */
    public ItemDocument () {
        event = "false";
        carName = "false";
        date = "false";
        vin = "false";
        transmission = "false";
        markModel = "false";
        countSend = 0;
        isSendNotificationItems = new ArrayList<>();
        isSendNotificationItems.add(false);
        isSendNotificationItems.add(false);
    }

    @Override
    public String toString() {
        StringBuilder isSendBuilder = new StringBuilder();
        // Commas go only between entries, so two flags give "true,false" with no trailing comma.
        for (int i=0; i<isSendNotificationItems.size(); i++) {
            isSendBuilder.append(isSendNotificationItems.get(i));
            if (i != isSendNotificationItems.size()-1) {
                isSendBuilder.append(",");
            }

        }
        return  event + ";" + carName + ";" + date + ";" + vin + ";" + transmission + ";" + markModel + ";" + countSend + ";" +
                isSendBuilder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.event);
        parcel.writeString(this.carName);
        parcel.writeString(this.date);
        parcel.writeString(this.vin);
        parcel.writeString(this.transmission);
        parcel.writeString(this.markModel);
        // The counter travels as a string, and the Parcel constructor parses it back with
        // Integer.valueOf.
        parcel.writeString(""+this.countSend);
        parcel.writeList(this.isSendNotificationItems);
    }

    protected ItemDocument(Parcel in) {
        event = in.readString();
        carName = in.readString();
        date = in.readString();
        vin = in.readString();
        transmission = in.readString();
        markModel = in.readString();
        countSend = Integer.valueOf(in.readString());
        isSendNotificationItems = new ArrayList<>();
        // readList fills the fresh list in the order writeList wrote it.
        in.readList(isSendNotificationItems, Boolean.class.getClassLoader());
    }

    public static final Creator<ItemDocument> CREATOR = new Creator<ItemDocument>() {
        @Override
        public ItemDocument createFromParcel(Parcel source) {
            return new ItemDocument(source);
        }

        @Override
        public ItemDocument[] newArray(int size) {
            return new ItemDocument[size];
        }
    };
}
