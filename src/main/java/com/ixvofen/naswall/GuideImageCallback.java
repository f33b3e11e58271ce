/*
 * The constructor that is used fixes registerMode for the whole life of the callback. onResponse
 * and onError both hide the dialog's progress first. A body that does not decode as an image ends
 * the flow with nothing shown.
 */
package com.ixvofen.naswall;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

/**
 * Receives the review guide image of a review ad's market and shows the guide. From the confirm
 * button the guide leads on to write the review (the page's callback); from the register button
 * it opens the image picker for the screenshot.
 */
final class GuideImageCallback implements HttpFetcher.FetchCallback {

	private final AdDialog dialog;
	/**
	 * True only through the ReviewClickListener constructor. It picks both the dialog's look and
	 * what its button does.
	 */
	private final boolean registerMode;

	GuideImageCallback(ConfirmClickListener caller) {

		this.dialog = caller.dialog;
		this.registerMode = false;

	}

	GuideImageCallback(ReviewClickListener caller) {

		this.dialog = caller.dialog;
		this.registerMode = true;

	}

	@Override
	public final void onResponse(HttpFetcher fetcher) {

		dialog.hideProgress();

		byte[] buf = fetcher.data.toByteArray();
		Bitmap guide = BitmapFactory.decodeByteArray(buf, 0, buf.length);

		// decodeByteArray returns null for bytes it cannot decode, including an empty body.
		if (guide == null) { return; }

		new ReviewRegisterDialog(dialog.getContext(), guide, registerMode, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (registerMode) {

					dialog.openImagePicker();

				}
				else {

					// The listener may be unset. The ad dialog is closed whether or not it ran.
					if (dialog.confirmClickListener != null) {

						dialog.confirmClickListener.onClick(v);

					}

					dialog.dismiss();

				}
			}

		}).show();

	}

	@Override
	public final void onError() {

		dialog.hideProgress();

	}
}
