package com.ixvofen.naswall;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public final class CgroupEntry implements Parcelable {

	/** Parcelable creator */
	public static final Parcelable.Creator<CgroupEntry> CREATOR =
			new Parcelable.Creator<CgroupEntry>() {

				@Override
				public CgroupEntry createFromParcel(Parcel source) {
					return new CgroupEntry(source);
				}

				@Override
				public CgroupEntry[] newArray(int size) {
					return new CgroupEntry[size];
				}
			};
	/** The hierarchy id. */
	public final int hierarchyId;
	/** A comma-separated list containing the subsystems mounted with the hierarchy. */
	public final String subsystems;
	/** The path of the mountpoint. */
	public final String path;

	/**
	 * Create and parse an entry from the specified line.
	 *
	 * @throws NumberFormatException If the hierarchy id is not a number.
	 * @throws IndexOutOfBoundsException If the line has fewer than three fields.
	 */
	public CgroupEntry(String line) throws NumberFormatException, IndexOutOfBoundsException {
		// Example: "4:memory:/apps" gives id 4, subsystems "memory", path "/apps". A line "0::/"
		// gives empty subsystems.
		final String[] elements = line.split(":");
		hierarchyId = Integer.parseInt(elements[0]);
		subsystems = elements[1];
		path = elements[2];
	}

	/**
	 * Construct the entry from a Parcel
	 *
	 * @param source The Parcel to read data from.
	 * @see #writeToParcel
	 */
	public CgroupEntry(Parcel source) {
		// Field order must match writeToParcel exactly.
		hierarchyId = source.readInt();
		subsystems = source.readString();
		path = source.readString();
	}

	// ====================================================================================================
	// PARCELABLE METHODS
	// ====================================================================================================

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(hierarchyId);
		dest.writeString(subsystems);
		dest.writeString(path);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public String toString() {
		// Rebuilds the id:subsystems:path line format that the string constructor parses.
		return String.format("%d:%s:%s", hierarchyId, subsystems, path);
	}
}
