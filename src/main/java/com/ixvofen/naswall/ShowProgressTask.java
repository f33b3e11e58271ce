/*
 * Timer task that, when it fires, switches to the activity's UI thread to make the ad view's
 * progress indicator visible.
 */
package com.ixvofen.naswall;

import android.app.Activity;
import android.view.View;

import java.util.TimerTask;

final class ShowProgressTask extends TimerTask {

	private AdView adView;
	private final Activity activity;
	
	ShowProgressTask(AdView view, Activity activity) {

		this.adView = view;
		this.activity = activity;

	}

	@Override
	public final void run() {

		activity.runOnUiThread(new Runnable() {

			@Override
			public final void run() {

				adView.progressView.setVisibility(View.VISIBLE);

			}

		});

	}
}
