/*
 * Receives the outcome of a RootChecker check and turns it into the ad wall's init request. On a
 * result it builds the init URL from the stored settings and the emulator flag, POSTs it, and
 * passes the reply to ConfigResponseHandler. On an error it shows a toast and closes the host
 * activity.
 */
package com.ixvofen.naswall;

import android.app.Activity;
import android.widget.Toast;

final class AdPermissionCallback implements RootChecker.RootCheckCallback {

	final AdView adView;

	private final Activity activity;
	private final String appKey;
	private final boolean testMode;
	private final String userId;
	private final String userData;
	private final int targetAge;
	private final int targetSex;
	private final int mode;

	AdPermissionCallback(AdView view, Activity act, String appKey, boolean testMode, String userId, String userData, int targetAge, int targetSex, int mode) {

		this.adView = view;
		this.activity = act;
		this.appKey = appKey;
		this.testMode = testMode;
		this.userId = userId;
		this.userData = userData;
		this.targetAge = targetAge;
		this.targetSex = targetSex;
		this.mode = mode;

	}

	@Override
	public final void onResult(boolean isBlueStacks) {

		String url = AdRequestHelper.buildInitUrl(activity, appKey, testMode, userId, userData, targetAge, targetSex, isBlueStacks);

		HttpFetcher req = new HttpFetcher();

		// The handler gets this callback, so it can reach adView, along with the activity and the
		// stored mode.
		req.request(url, HttpFetcher.HttpMethod.POST, new ConfigResponseHandler(this, this.activity, this.mode));

	}

	@Override
	public final void onError() {

		// No request was sent, so the screen is closed right after the notice rather than left
		// waiting.
		Toast.makeText(adView.hostActivity, "(1) 서버에 접속할 수 없습니다.\n잠시 후 다시 이용해주세요.", Toast.LENGTH_SHORT).show();

		adView.hostActivity.finish();

	}
}
