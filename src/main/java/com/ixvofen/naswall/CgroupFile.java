package com.ixvofen.naswall;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Class representation of the /proc/pid/cgroup file.
 */
@SuppressWarnings("unused")
public final class CgroupFile extends ProcFile {

	/** Serialization ID. */
	public static final long serialVersionUID = 1L;
	/** Parcelable creator */
	public static final Parcelable.Creator<CgroupFile> CREATOR =
			new Parcelable.Creator<CgroupFile>() {

				@Override
				public CgroupFile createFromParcel(Parcel source) {
					return new CgroupFile(source);
				}

				@Override
				public CgroupFile[] newArray(int size) {
					return new CgroupFile[size];
				}
			};
	/** List of parsed file entries, each line generates one entry */
	public final ArrayList<CgroupEntry> entries;

	/**
	 * Convenience accessor for the cgroup file of a specific process
	 *
	 * @param pid The pid for which to fetch the cgroup file.
	 * @return The cgroup file of the process denoted by the specified pid.
	 * @throws IOException If the file could not be read.
	 */
	public static CgroupFile forPid(int pid) throws IOException {
		return new CgroupFile(String.format("/proc/%d/cgroup", pid));
	}

	/**
	 * Create and parse a CgroupFile from the specified path.
	 *
	 * @param path The path to the cgroup file in procfs.
	 * @throws IOException If the file could not be read.
	 */
	public CgroupFile(String path) throws IOException {
		super(path);

		// String.split drops trailing empty strings, so a final newline adds no entry.
		final String[] lines = contents.split("\n");

		entries = new ArrayList<>();

		for (String line : lines) {
			// Lines that fail to parse, such as blank ones, are silently skipped, so entries may
			// be shorter than the file or empty.
			try {
				entries.add(new CgroupEntry(line));
			}
			catch (Exception e) {
				// Do nothing
			}
		}
	}

	/**
	 * Construct from Parcel.
	 *
	 * @param source The Parcel to read data from.
	 * @see #writeToParcel
	 */
	public CgroupFile(Parcel source) {
		super(source);
		// Read order must mirror writeToParcel: superclass data first, then the entry list.
		entries = source.createTypedArrayList(CgroupEntry.CREATOR);
	}

	/**
	 * Find the first entry that contains the specified string in its subsystems
	 *
	 * @param subsystem The subsystem to search for.
	 * @return A CgroupEntry containing the subsystem, or null if no entry is found.
	 */
	public CgroupEntry findSubsystem(String subsystem) {
		for (CgroupEntry entry : entries) {
			// Exact name match inside the comma list: "4:cpu,cpuacct:/x" matches "cpu" or
			// "cpuacct" but not "cpuac".
			for (String sub : entry.subsystems.split(",")) {
				if (sub.equals(subsystem)) {
					return entry;
				}
			}
		}

		return null;
	}

	// ====================================================================================================
	// PARCELABLE METHODS
	// ====================================================================================================

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeTypedList(entries);
	}
}
