/*
 * Reads a procfs file's whole text once, when constructed, and carries the path and text across a
 * Parcel. Lines are joined with "\n" and no newline is added after the last one. The Parcel
 * constructor reads the two strings back in the same order writeToParcel writes them.
 */
package com.ixvofen.naswall;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * A file of procfs with its text read at construction.
 */
public class ProcFile extends File implements Parcelable {

	/** The text of the file, lines joined with "\n". */
	public final String contents;

	public ProcFile(String path) throws IOException {
		super(path);
		StringBuilder text = new StringBuilder();
		BufferedReader reader = new BufferedReader(new FileReader(path));
		try {
			String line;
			String separator = "";
			while ((line = reader.readLine()) != null) {
				text.append(separator).append(line);
				separator = "\n";
			}
		} finally {
			// Closing in finally releases the reader even when readLine throws, before the
			// IOException leaves the constructor.
			reader.close();
		}
		contents = text.toString();
	}

	public ProcFile(Parcel source) {
		super(source.readString());
		contents = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getAbsolutePath());
		dest.writeString(contents);
	}
}
