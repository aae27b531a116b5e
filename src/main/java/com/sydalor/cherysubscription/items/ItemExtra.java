/*
 * Named group of ItemExtraItem entries that can travel through Parcel. writeToParcel emits the
 * name and then the typed list, and the Parcel constructor reads them back in the same order. Each
 * element is rebuilt through ItemExtraItem.CREATOR, and a list written as null comes back null.
 */
package com.sydalor.cherysubscription.items;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ItemExtra implements Parcelable {
	public String name;
	public ArrayList<ItemExtraItem> itemsExtrasItem;

	
	public ItemExtra(String name, ArrayList<ItemExtraItem> itemsExtrasItem) {
		this.name = name;
		this.itemsExtrasItem = itemsExtrasItem;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeTypedList(this.itemsExtrasItem);
	}

	protected ItemExtra(Parcel in) {
		this.name = in.readString();
		this.itemsExtrasItem = in.createTypedArrayList(ItemExtraItem.CREATOR);
	}

	public static final Parcelable.Creator<ItemExtra> CREATOR = new Parcelable.Creator<ItemExtra>() {
		@Override
		public ItemExtra createFromParcel(Parcel source) {
			return new ItemExtra(source);
		}

		@Override
		public ItemExtra[] newArray(int size) {
			return new ItemExtra[size];
		}
	};
}
