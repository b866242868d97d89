/*
 * Writes nullable Booleans, booleans and Dates to a Parcel as ints and longs; each read must
 * happen in the same order as the matching write.
 */
package pl.selvalor.ksandroidcommon.helper;

import android.os.Parcel;

import java.util.Date;

public class ParcelHelper {

	public static void writeBoolean(Boolean value, Parcel pc, int flag) {
		// Tri-state code: true is 1, false is 0 and null is -1. readBoolean maps any negative
		// value to null and any positive value to true.
		pc.writeInt(value != null ? (value ? 1 : 0) : -1);
	}

	public static Boolean readBoolean(Parcel pc) {
		long value = pc.readInt();
		return value < 0 ? null : (value > 0);
	}

	public static void writeBool(boolean value, Parcel pc, int flag) {
		pc.writeInt(value ? 1 : 0);
	}

	public static boolean readBool(Parcel pc) {
		return pc.readInt() > 0;
	}

	public static void writeDate(Date value, Parcel pc, int flag) {
		// Long.MIN_VALUE marks null; readDate returns null only for that value.
		pc.writeLong(value == null ? Long.MIN_VALUE : value.getTime());
	}

	public static Date readDate(Parcel pc) {
		long time = pc.readLong();
		return time == Long.MIN_VALUE ? null : new Date(time);
	}

}
