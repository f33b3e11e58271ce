/*
 * Receives a Bitmap through onBitmapLoaded once an image has been loaded.
 */
package com.ixvofen.naswall;

import android.graphics.Bitmap;

interface BitmapCallback {
	
	void onBitmapLoaded(Bitmap bitmap);
	
}
