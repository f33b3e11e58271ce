/*
 * Loads bitmaps for the app, keeping a file copy of each one under a per-category folder on
 * external storage. A file name is built from the URL by turning URL punctuation into underscores.
 * A cached file that decodes is returned at once. One that does not decode is deleted and
 * downloaded again through HttpRequest, saved, then decoded from disk. Every failure, whether from
 * storage, network or decoding, ends in onFailed rather than an exception.
 */
package com.ixvofen.naswall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public final class ImageCache {

	public static final String ROOT_DIR = ".NASWall";

	public interface ImageCallback {
		public void onLoaded(Bitmap image);
		public void onFailed();
	}

	public static void loadImage(
			final Context context,
			final String category,
			final String url,
			final ImageCallback callback) {

		try {
			final File cacheDir = new File(Environment.getExternalStorageDirectory(), ROOT_DIR + "/" + category);
			// mkdirs returns false when the folder already exists, so failure counts only if no
			// directory is there afterwards.
			if(!cacheDir.mkdirs() && !cacheDir.isDirectory()) {
				if(callback != null)
					callback.onFailed();
				return;
			}
			final File cacheFile = new File(cacheDir, url
				.replace(":", "_")
				.replace("/", "_")
				.replace("?", "_")
				.replace("&", "_")
				.replace("=", "_")
				.replace("%", "_")
			);

			boolean reload = true;

			if(cacheFile.exists()) {

				// A decodable cache hit calls back synchronously on the caller's thread, before
				// loadImage returns.
				final Bitmap image = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());

				if(image != null) {

					if(callback != null)
						callback.onLoaded(image);

					reload = false;

				} else {

					// An unreadable file is removed so the download below replaces it.
					cacheFile.delete();

				}

			}

			if(reload) {

				new HttpRequest().requestData(url, new HttpRequest.Callback() {

					@Override
					public void onSuccess(HttpRequest request) {
						try {
							FileOutputStream fos = new FileOutputStream(cacheFile);
							try {
								// The bytes go to disk first, and the image is decoded from that
								// file so the cached copy is checked too.
								fos.write(request.getData().toByteArray());
								fos.flush();
							} finally {
								fos.close();
							}

							final Bitmap image = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());

							if(image != null) {

								if(callback != null)
									callback.onLoaded(image);

							} else {

								if(callback != null)
									callback.onFailed();

							}

						} catch (Exception e) {

							if(callback != null)
								callback.onFailed();
						}
					}

					@Override
					public void onError(HttpRequest request) {

						if(callback != null)
							callback.onFailed();

					}

				});

			}

		} catch (Exception e) {

			if(callback != null)
				callback.onFailed();
		}

	}

	/**
	 * Builds the same path as loadImage but tests only that the file exists, not that it decodes.
	 */
	public static boolean isCached(Context context, String category, String url) {

		try {

			final File cacheDir = new File(Environment.getExternalStorageDirectory(), ROOT_DIR + "/" + category);

			if(!cacheDir.exists())
				return false;

			return new File(cacheDir, url
					.replace(":", "_")
					.replace("/", "_")
					.replace("?", "_")
					.replace("&", "_")
					.replace("=", "_")
					.replace("%", "_")
			).exists() ;

		} catch (Exception e) {

			return false;
		}

	}

	/* Checks if external storage is available for read and write */
	public static boolean isStorageMounted() {

		// Writable storage requires MEDIA_MOUNTED.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		 return true;

		return false;
	}

	/* Checks if external storage is available to at least read */
	public static boolean isStorageReadable() {

		String state = Environment.getExternalStorageState();

		// MEDIA_MOUNTED_READ_ONLY also counts here, because only reading is needed.
		if(Environment.MEDIA_MOUNTED.equals(state) ||
				Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
			return true;

		return false;
	}

}
