/*
 * Eleven text fields forming one entry of an ItemExtra list, moved through Parcel. writeToParcel
 * writes every field as a string in declaration order, and the Parcel constructor reads them in
 * that same order. A new field must therefore go at the same position on both sides, and null
 * fields come back as null.
 */
package com.sydalor.cherysubscription.items;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemExtraItem implements Parcelable {
	public String uid;
	public String bounty;
	public String dim;
	public String group;
	public String itemtitle;
	public String parentuid;
	public String deposite;
	public String price;
	public String unit;
	public String count;
	public String defaultValue;

	/**
	 * Stores every argument unchanged; no field is parsed or checked, so each keeps the text
	 * given.
	 */
	public ItemExtraItem(String uid, String bounty, String dim, String group, String itemtitle,
					String parentuid, String deposite, String price, String unit,
					String count, String defaultValue){
		this.uid = uid;
		this.bounty = bounty;
		this.dim = dim;
		this.group = group;
		this.itemtitle = itemtitle;
		this.parentuid = parentuid;
		this.deposite = deposite;
		this.price = price;
		this.unit = unit;
		this.count = count;
		this.defaultValue = defaultValue;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.uid);
		dest.writeString(this.bounty);
		dest.writeString(this.dim);
		dest.writeString(this.group);
		dest.writeString(this.itemtitle);
		dest.writeString(this.parentuid);
		dest.writeString(this.deposite);
		dest.writeString(this.price);
		dest.writeString(this.unit);
		dest.writeString(this.count);
		dest.writeString(this.defaultValue);
	}

	protected ItemExtraItem(Parcel in) {
		this.uid = in.readString();
		this.bounty = in.readString();
		this.dim = in.readString();
		this.group = in.readString();
		this.itemtitle = in.readString();
		this.parentuid = in.readString();
		this.deposite = in.readString();
		this.price = in.readString();
		this.unit = in.readString();
		this.count = in.readString();
		this.defaultValue = in.readString();
	}

	/**
	 * Entry point that other Parcelables use for this type, as ItemExtra does through
	 * createTypedArrayList.
	 */
	public static final Parcelable.Creator<ItemExtraItem> CREATOR = new Parcelable.Creator<ItemExtraItem>() {
		@Override
		public ItemExtraItem createFromParcel(Parcel source) {
			return new ItemExtraItem(source);
		}

		@Override
		public ItemExtraItem[] newArray(int size) {
			return new ItemExtraItem[size];
		}
	};
}
