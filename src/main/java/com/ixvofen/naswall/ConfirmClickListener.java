/*
 * Handles the dialog's confirm button. For ad type 42 it shows progress and fetches the review URL
 * chosen by the dialog's market id. Otherwise it forwards the click to the dialog's own listener,
 * if one is set, and dismisses the dialog.
 */
package com.ixvofen.naswall;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {

	final AdDialog dialog;

	ConfirmClickListener(AdDialog dialog) {

		this.dialog = dialog;

	}

	@Override
	public final void onClick(View v) {

		if (dialog.adType == 42) {

			dialog.showProgress();

			String url = "";

			switch (dialog.reviewMarketId) {

				case 2:

					url = dialog.reviewUrlMarket2;

					break;

				case 3:

					url = dialog.reviewUrlMarket3;

					break;

				case 6:

					url = dialog.reviewUrlMarket6;

					break;

			}

			HttpFetcher req = new HttpFetcher();

			req.getData(url, new GuideImageCallback(this));

		}
		else {

			if (dialog.confirmClickListener != null) {

				dialog.confirmClickListener.onClick(v);

			}

			dialog.dismiss();

		}
	}
}
