/*
 * Holds the wall's request settings until the root check reports back, then builds the init URL
 * and posts it, handing the reply to JsonResponseCallback. If the check itself fails, it shows an
 * error toast and finishes the host activity.
 */
package com.ixvofen.naswall;

import android.app.Activity;
import android.widget.Toast;

public class AdRequestCallback implements RootChecker.RootCheckCallback {

	public final AdView handler;
	public final Activity activity;
	public final String appKey;
	public final boolean testMode;
	public final String userId;
	public final String userData;
	public final int age;
	public final int sex;
	public final int openType;

	public AdRequestCallback(final AdView handler, final Activity activity, final String appKey, final boolean testMode,
			final String userId, final String userData, final int age,
			final int sex, final int openType) {

		this.handler = handler;
		this.activity = activity;
		this.appKey = appKey;
		this.testMode = testMode;
		this.userId = userId;
		this.userData = userData;
		this.age = age;
		this.sex = sex;
		this.openType = openType;
	}

	@Override
	public void onResult(boolean isBlueStacks) {

		// The check's result travels to the server as the isBlueStacks flag, next to the stored
		// app and user settings.
		String buildInitUrl = NASWallUser.buildInitUrl(activity, appKey, testMode, userId, userData, age, sex,
				isBlueStacks);

		HttpRequest request = new HttpRequest();
		request.requestHtml(buildInitUrl, HttpRequest.HttpMethod.POST, new JsonResponseCallback(this));
	}

	@Override
	public void onError() {

		Toast.makeText(AdView.getActivity(handler),
				"(1) \uc11c\ubc84\uc5d0 \uc811\uc18d\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.\n\uc7a0\uc2dc \ud6c4 \ub2e4\uc2dc \uc774\uc6a9\ud574\uc8fc\uc138\uc694.",
				Toast.LENGTH_SHORT).show();
		// Closes the host activity rather than leaving the wall open with no server data.
		AdView.getActivity(handler).finish();
	}
}
