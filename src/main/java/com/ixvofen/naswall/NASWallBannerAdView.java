/*
 * Public banner view type; every constructor and loadAd pass straight to AdBannerLayout, so all
 * sizing, throttling and loading behaviour comes from there.
 */
package com.ixvofen.naswall;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

@SuppressWarnings("unused")
public final class NASWallBannerAdView extends AdBannerLayout {

	public NASWallBannerAdView(Context context) {
		super(context);
	}

	public NASWallBannerAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NASWallBannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public NASWallBannerAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Only delegates to the parent, which drops requests made within 10 seconds of an accepted
	 * one.
	 */
	@Override
	public void loadAd(int age, NASWall.SEX gender) {
		super.loadAd(age, gender);
	}
}
