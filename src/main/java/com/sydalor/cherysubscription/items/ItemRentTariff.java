/*
 * Rent tariff row of six strings (uid, bounty, dim, from, till, coast) carried in the
 * itemsRentTariff list of ItemAuto. writeToParcel writes them in declaration order, and the Parcel
 * constructor reads them back in that order. CREATOR lets ItemAuto rebuild the list with
 * createTypedArrayList.
 */
package com.sydalor.cherysubscription.items;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemRentTariff implements Parcelable {
	public String uid;
	public String bounty;
	public String dim;
	public String from;
	public String till;
	public String coast;

	public ItemRentTariff(String uid, String bounty, String dim, String from, String till, String coast){
		this.uid = uid;
		this.bounty = bounty;
		this.dim = dim;
		this.from = from;
		this.till = till;
		this.coast = coast;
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
		dest.writeString(this.from);
		dest.writeString(this.till);
		dest.writeString(this.coast);
	}

	/**
	 * Read order must match writeToParcel exactly, because swapping two lines would silently
	 * exchange their values.
	 */
	protected ItemRentTariff(Parcel in) {
		this.uid = in.readString();
		this.bounty = in.readString();
		this.dim = in.readString();
		this.from = in.readString();
		this.till = in.readString();
		this.coast = in.readString();
	}
	
	
	public static final Parcelable.Creator<ItemRentTariff> CREATOR = new Parcelable.Creator<ItemRentTariff>() {
		@Override
		public ItemRentTariff createFromParcel(Parcel source) {
			return new ItemRentTariff(source);
		}

		@Override
		public ItemRentTariff[] newArray(int size) {
			return new ItemRentTariff[size];
		}
	};
}
