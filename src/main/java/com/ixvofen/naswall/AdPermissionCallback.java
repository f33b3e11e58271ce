package com.ixvofen.naswall;

import android.app.Activity;
import android.widget.Toast;

final class AdPermissionCallback implements RootChecker.RootCheckCallback {

	final AdView adView;

	private final Activity activity;
	private final String userId;
	private final boolean withReward;
	private final String deviceCode;
	private final String extra;
	private final int listType;
	private final int sortOrder;
	private final int mode;

	AdPermissionCallback(AdView view, Activity act, String id, boolean benefit, String regId, String metaData, int type, int sort, int mode) {

		this.adView = view;
		this.activity = act;
		this.userId = id;
		this.withReward = benefit;
		this.deviceCode = regId;
		this.extra = metaData;
		this.listType = type;
		this.sortOrder = sort;
		this.mode = mode;

	}

	@Override
	public final void onResult(boolean hasAd) {

		String url = AdRequestHelper.buildInitUrl(activity, userId, withReward, deviceCode, extra, listType, sortOrder, hasAd);

		HttpFetcher req = new HttpFetcher();

		req.request(url, HttpFetcher.HttpMethod.POST, new ConfigResponseHandler(this, this.activity, this.mode));

	}

	@Override
	public final void onError() {

		Toast.makeText(adView.hostActivity, "(1) 서버에 접속할 수 없습니다.\n잠시 후 다시 이용해주세요.", Toast.LENGTH_SHORT).show();

		adView.hostActivity.finish();

	}
}
