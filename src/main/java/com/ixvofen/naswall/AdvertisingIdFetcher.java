/*
 * Runs on a background thread to look up the advertising ID through ReviewResponseHandler and
 * store it in NASWallUser. After a successful lookup the listener, if given, is posted to the
 * context's main looper. If anything throws, the stored ID becomes "" and the listener is not
 * called.
 */
package com.ixvofen.naswall;

import android.content.Context;
import android.os.Handler;

public final class AdvertisingIdFetcher implements Runnable {
	public final Context context;
	public final NASWallUser.OnUserAdvIdListener listener;

	public AdvertisingIdFetcher(final Context context,
								final NASWallUser.OnUserAdvIdListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			NASWallAdvertisingIdClient.AdInfo adInfo = ReviewResponseHandler.getAdvertisingIdInfo(context.getApplicationContext());
			NASWallUser.setAdvertisingId(adInfo.getId());
			if (listener != null) {
				(new Handler(context.getMainLooper())).post(new Runnable() {
					@Override
					public void run() {
						listener.OnSuccess();
					}
				});
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			NASWallUser.setAdvertisingId("");
		}
	}
}
