/*
 * Car record made of text fields, an ItemParameter, image links, rent tariffs and extras, passed
 * between Android components through Parcel. The main constructor stores every argument and copies
 * the first image entry into link. The Parcel constructor rebuilds the same fields in the exact
 * order writeToParcel emits them, and the nested tariffs and extras go through their own CREATOR
 * objects. The bitmap field lives only in memory and is never parcelled.
 */
package com.sydalor.cherysubscription.items;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

public class ItemAuto implements Parcelable {
	public String uid;
	public String button;
	public String mark;
	public String model;
	public String complectation;
	public String vin;
	public String year;
	public String color;
	public String interior;
	public String body;
	public String engine;
	public String volume;
	public String power;
	public String fuel;
	public String gear;
	public String doors;
	public String run;
	public String regnumber;
	public String group;
	public String comment;
	public String deposite;
	public ItemParameter itemParameter;
	public ArrayList<String> images;
	public ArrayList<ItemRentTariff> itemsRentTariff;
	public ArrayList<ItemExtra> itemsExtras;
	/**
	 * First image entry, set by the main constructor and written to the Parcel on its own after
	 * the three lists.
	 */
	public String link;

	/**
	 * Not written to the Parcel, so an instance rebuilt through CREATOR always has it null; the
	 * main constructor also sets it to null.
	 */
	public Bitmap bitmap;

	public ItemAuto(String uid, String button, String mark, String model, String complectation, String vin,
					String year, String color, String interior, String body, String engine,
					String volume, String power, String fuel, String gear, String doors,
					String run, String regnumber, String group, String comment, String deposite,
					ItemParameter itemParameter, ArrayList<String> images, ArrayList<ItemRentTariff> itemsRentTariff,
					ArrayList<ItemExtra> itemsExtras){
		this.uid = uid;
		this.button = button;
		this.mark = mark;
		this.model = model;
		this.complectation = complectation;
		this.vin = vin;
		this.year = year;
		this.color = color;
		this.interior = interior;
		this.body = body;
		this.engine = engine;
		this.volume = volume;
		this.power = power;
		this.fuel = fuel;
		this.gear = gear;
		this.doors = doors;
		this.run = run;
		this.regnumber = regnumber;
		this.group = group;
		this.comment = comment;
		this.deposite = deposite;
		this.itemParameter = itemParameter;
		this.images = images;
		this.itemsRentTariff = itemsRentTariff;
		this.itemsExtras = itemsExtras;

		// images must be non-null and hold at least one entry, otherwise get(0) throws before the
		// object is built.
		link = images.get(0);
		Log.w("aaa", link);

		bitmap = null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.uid);
		dest.writeString(this.button);
		dest.writeString(this.mark);
		dest.writeString(this.model);
		dest.writeString(this.complectation);
		dest.writeString(this.vin);
		dest.writeString(this.year);
		dest.writeString(this.color);
		dest.writeString(this.interior);
		dest.writeString(this.body);
		dest.writeString(this.engine);
		dest.writeString(this.volume);
		dest.writeString(this.power);
		dest.writeString(this.fuel);
		dest.writeString(this.gear);
		dest.writeString(this.doors);
		dest.writeString(this.run);
		dest.writeString(this.regnumber);
		dest.writeString(this.group);
		dest.writeString(this.comment);
		dest.writeString(this.deposite);
		// writeParcelable records the ItemParameter class name ahead of its fields, which is why
		// the reader supplies a class loader to resolve it.
		dest.writeParcelable(this.itemParameter, flags);
		dest.writeStringList(this.images);
		// Typed lists write the element count and then each element without a class name; a null
		// list is written as count -1.
		dest.writeTypedList(this.itemsRentTariff);
		dest.writeTypedList(this.itemsExtras);
		dest.writeString(this.link);
	}

	/**
	 * Each read must match the write order in writeToParcel one for one, because moving or
	 * inserting a field on one side only shifts every later value. bitmap is not read and stays
	 * null.
	 */
	protected ItemAuto(Parcel in) {
		this.uid = in.readString();
		this.button = in.readString();
		this.mark = in.readString();
		this.model = in.readString();
		this.complectation = in.readString();
		this.vin = in.readString();
		this.year = in.readString();
		this.color = in.readString();
		this.interior = in.readString();
		this.body = in.readString();
		this.engine = in.readString();
		this.volume = in.readString();
		this.power = in.readString();
		this.fuel = in.readString();
		this.gear = in.readString();
		this.doors = in.readString();
		this.run = in.readString();
		this.regnumber = in.readString();
		this.group = in.readString();
		this.comment = in.readString();
		this.deposite = in.readString();
		this.itemParameter = in.readParcelable(ItemParameter.class.getClassLoader());
		this.images = in.createStringArrayList();
		// Rebuilds each element through ItemRentTariff.CREATOR; a list that was written as null
		// comes back null.
		this.itemsRentTariff = in.createTypedArrayList(ItemRentTariff.CREATOR);
		this.itemsExtras = in.createTypedArrayList(ItemExtra.CREATOR);
		this.link = in.readString();
	}

	public static final Parcelable.Creator<ItemAuto> CREATOR = new Parcelable.Creator<ItemAuto>() {
		@Override
		public ItemAuto createFromParcel(Parcel source) {
			return new ItemAuto(source);
		}

		@Override
		public ItemAuto[] newArray(int size) {
			return new ItemAuto[size];
		}
	};
}
