/*
 * Once the ad's action has been launched, clears the banner's throttle timestamp so the next
 * loadAd can fetch a new ad right away; errors are ignored.
 */
package com.ixvofen.naswall;

public class ClickCallback implements AdManager.AdLaunchListener {

	public final ClickListener listener;

	public ClickCallback(final ClickListener listener) {
		this.listener = listener;
	}

	@Override public
	void onAdLaunched(AdItem adInfo) {
		listener.banner.lastRequestTime = 0;
	}

	@Override public
	void OnError(int errorCode) {
	}
}
