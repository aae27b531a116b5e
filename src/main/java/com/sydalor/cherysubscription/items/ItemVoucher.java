/*
 * Voucher data of six strings (uid, dicount, amount, method, usesince, weekdays) that can travel
 * through Parcel. writeToParcel writes them in declaration order, and the Parcel constructor reads
 * them back in that order, so a new field has to be added at the same position in both. CREATOR
 * rebuilds single instances and arrays on the receiving side.
 */
package com.sydalor.cherysubscription.items;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemVoucher implements Parcelable {
	public String uid;
	public String dicount;
	public String amount;
	public String method;
	public String usesince;
	public String weekdays;

	public ItemVoucher(String uid, String dicount, String amount, String method, String usesince,
					String weekdays) {
		this.uid = uid;
		this.dicount = dicount;
		this.amount = amount;
		this.method = method;
		this.usesince = usesince;
		this.weekdays = weekdays;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.uid);
		dest.writeString(this.dicount);
		dest.writeString(this.amount);
		dest.writeString(this.method);
		dest.writeString(this.usesince);
		dest.writeString(this.weekdays);
	}

	/**
	 * No value is parsed or checked here, so null or malformed text comes through exactly as it
	 * was written.
	 */
	protected ItemVoucher(Parcel in) {
		this.uid = in.readString();
		this.dicount = in.readString();
		this.amount = in.readString();
		this.method = in.readString();
		this.usesince = in.readString();
		this.weekdays = in.readString();
	}

	public static final Parcelable.Creator<ItemVoucher> CREATOR = new Parcelable.Creator<ItemVoucher>() {
		@Override
		public ItemVoucher createFromParcel(Parcel source) {
			return new ItemVoucher(source);
		}

		@Override
		public ItemVoucher[] newArray(int size) {
			return new ItemVoucher[size];
		}
	};
}
