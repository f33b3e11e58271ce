/*
 * Decodes the downloaded close-button image and applies it to the AdView's close button, which is
 * made visible whether the download and decode succeed or not.
 */
package com.ixvofen.naswall;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

public class BitmapResponseCallback implements HttpRequest.Callback {

	public final JsonResponseCallback jsonCallback;

	public BitmapResponseCallback(final JsonResponseCallback jsonCallback) {

		this.jsonCallback = jsonCallback;
	}

	@Override
	public void onSuccess(HttpRequest httpRequest) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(httpRequest.getData().toByteArray(), 0,
				httpRequest.getData().toByteArray().length);

		// decodeByteArray returns null for bytes it cannot decode, so such data leaves the
		// button's image untouched here.
		if (bitmap != null) {

			AdView.setCloseButtonImage(jsonCallback.requestCallback.handler, jsonCallback.requestCallback.activity,
					AdView.getCloseButton(jsonCallback.requestCallback.handler), bitmap);
		}
		AdView.getCloseButton(jsonCallback.requestCallback.handler).setVisibility(View.VISIBLE);
	}

	@Override
	public void onError(HttpRequest httpRequest) {

		AdView.getCloseButton(jsonCallback.requestCallback.handler).setVisibility(View.VISIBLE);
	}
}
