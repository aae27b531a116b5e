/*
 * Seven text values (seatsNumber, capacity, doors, fuelEx, cargoL, cargoW, cargoH) carried inside
 * the ItemAuto Parcel. The Parcel constructor reads the strings back in the same order
 * writeToParcel writes them.
 */
package com.sydalor.cherysubscription.items;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemParameter implements Parcelable {
	public String seatsNumber;
	public String capacity;
	public String doors;
	public String fuelEx;
	public String cargoL;
	public String cargoW;
	public String cargoH;

	/**
	 * The sixth argument, named cargo, is stored in cargoW, so callers pass the three cargo values
	 * in the order L, W, H.
	 */
	public ItemParameter(String seatsNumber, String capacity, String doors, String fuelEx,
					String cargoL, String cargo, String cargoH){
		this.seatsNumber = seatsNumber;
		this.capacity = capacity;
		this.doors = doors;
		this.fuelEx = fuelEx;
		this.cargoL = cargoL;
		this.cargoW = cargo;
		this.cargoH = cargoH;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.seatsNumber);
		dest.writeString(this.capacity);
		dest.writeString(this.doors);
		dest.writeString(this.fuelEx);
		dest.writeString(this.cargoL);
		dest.writeString(this.cargoW);
		dest.writeString(this.cargoH);
	}

	/**
	 * Field order here must stay identical to writeToParcel, since a Parcel keeps no field names.
	 */
	protected ItemParameter(Parcel in) {
		this.seatsNumber = in.readString();
		this.capacity = in.readString();
		this.doors = in.readString();
		this.fuelEx = in.readString();
		this.cargoL = in.readString();
		this.cargoW = in.readString();
		this.cargoH = in.readString();
	}

	public static final Parcelable.Creator<ItemParameter> CREATOR = new Parcelable.Creator<ItemParameter>() {
		@Override
		public ItemParameter createFromParcel(Parcel source) {
			return new ItemParameter(source);
		}

		@Override
		public ItemParameter[] newArray(int size) {
			return new ItemParameter[size];
		}
	};
}
