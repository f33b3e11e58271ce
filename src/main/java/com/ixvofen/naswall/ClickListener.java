/*
 * Handles taps on the banner: if an ad is loaded, asks AdManager to launch its action with a
 * ClickCallback that resets the banner's throttle afterwards.
 */
package com.ixvofen.naswall;

import android.view.View;

@SuppressWarnings("unused")
public class ClickListener implements View.OnClickListener {

	public final AdBannerLayout banner;

	public ClickListener(final AdBannerLayout banner) {
		this.banner = banner;
	}

	@Override public
	void onClick(View view) {
		if(banner.adInfo != null) {
			AdManager.launchAdAction(banner.getContext(), banner.adInfo, new ClickCallback(this));
		}
	}
}
