/*
 * Receives AdManager's answer for a banner request and downloads the ad image only when the ad
 * differs by id from the one the banner already holds.
 */
package com.ixvofen.naswall;

import android.content.Context;
import android.view.View;

public class LoadListener implements AdManager.NoRewardAdListener {

	public final AdBannerLayout banner;
	public final Context context;
	public final String appKey;

	public LoadListener(final AdBannerLayout banner, final Context context, final String appKey) {
		this.banner = banner;
		this.context = context;
		this.appKey = appKey;
	}

	@Override
	public void onAdLoaded(final AdItem adInfo) {
		// If the ad id matches the current banner's, nothing is fetched and the shown image stays.
		if (banner.adInfo == null || banner.adInfo.getAdId() != adInfo.getAdId()) {
			HttpRequest imageRequest = new HttpRequest();

			imageRequest.requestData(adInfo.getImageUrl(), new ImageLoadCallback(this, adInfo));
		}
	}

	@Override
	public void OnError(int errorCode) {
		banner.lastRequestTime = 0;
	}

	/**
	 * No ad is available: drop the current ad so taps do nothing, and hide the image.
	 */
	@Override
	public void onNoAd() {
		banner.lastRequestTime = 0;
		banner.adInfo = null;

		banner.imageView.setVisibility(View.GONE);
	}
}
