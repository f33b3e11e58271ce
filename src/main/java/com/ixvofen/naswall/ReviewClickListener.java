/*
 * On a click, shows the dialog's progress and fetches the review URL matching its market id (2, 3
 * or 6), passing the reply to GuideImageCallback. Any other id leaves the URL empty.
 */
package com.ixvofen.naswall;

import android.view.View;

final class ReviewClickListener implements View.OnClickListener {

	final AdDialog dialog;

	ReviewClickListener(AdDialog dialog) {

		this.dialog = dialog;

	}

	@Override
	public final void onClick(View v) {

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
}
