/*
 * Carries the lock screen's lifecycle for its activity, one method per lifecycle call. onCreate
 * builds the views, registers the finish receiver, marks the screen active in ConfigStore and
 * starts the background, ad and app-list loads. onResume and onPause pair up the battery receiver,
 * the wave animation and the optimizer's refresh schedule. Every battery intent goes through
 * showBattery, which sets the texts, the wave's target level and colours, and the charge estimate.
 */
package com.ixvofen.naswall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.BatteryManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The charge lock screen that NASWallBatActivity shows on screen-off: battery level and charging
 * state on the wave, the time to a full charge from the stored seconds per level, the running apps
 * with their optimize action, and the lock-screen ad. It closes on the
 * "naswall_bat_receiver_activity_finish" broadcast and on the back key.
 */
public final class BatLifecycleDelegate {

	public final Activity activity;

	public ImageView backgroundView = null;
	public ImageView starView = null;
	public WaveView waveView = null;
	public WaveAnimation waveAnimation = null;
	public TextView levelText = null;
	public TextView stateText = null;
	public TextView estimateText = null;
	public ImageView adImageView = null;
	public Optimizer optimizer = null;

	public int level = 0;
	public int plugged = 0;
	public boolean resumed = false;

	public BatLifecycleDelegate(Activity activity) {
		this.activity = activity;
	}

	public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			activity.finish();
		}
	};

	public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showBattery(intent);
		}
	};

	public void onCreate() {
		// requestWindowFeature only takes effect before the content view is set, which happens
		// further down.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// SHOW_WHEN_LOCKED lets this activity appear over the keyguard.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN);

		FrameLayout root = new FrameLayout(activity);
		root.setBackgroundColor(Color.parseColor("#102040"));
		backgroundView = new ImageView(activity);
		backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		root.addView(backgroundView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		starView = new ImageView(activity);
		starView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		root.addView(starView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		int padding = ReviewResponseHandler.dpToPixels(activity, 20);
		content.setPadding(padding, padding, padding, padding);
		root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// The wave fills the circle up to the battery level, with the level written on it
		FrameLayout gauge = new FrameLayout(activity);
		waveView = new WaveView(activity);
		waveView.setShowWave(true);
		waveView.setBorder(ReviewResponseHandler.dpToPixels(activity, 2), Color.WHITE);
		gauge.addView(waveView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Starts empty; showBattery fills it once a battery intent arrives in onResume.
		levelText = label("", 36);
		gauge.addView(levelText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		int gaugeSize = ReviewResponseHandler.dpToPixels(activity, 180);
		content.addView(gauge, new LinearLayout.LayoutParams(gaugeSize, gaugeSize));

		stateText = label("", 16);
		content.addView(stateText);
		estimateText = label("", 14);
		content.addView(estimateText);

		// The optimizer builds its own view, which takes the remaining height through weight 1.
		optimizer = new Optimizer(activity);
		LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
		panelParams.topMargin = padding;
		content.addView(optimizer.view, panelParams);

		adImageView = new ImageView(activity);
		adImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Hidden until loadLockScreenAd gets an ad.
		adImageView.setVisibility(View.GONE);
		content.addView(adImageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ReviewResponseHandler.dpToPixels(activity, 80)));

		activity.setContentView(root);

		waveAnimation = new WaveAnimation(waveView);
		waveAnimation.setDuration(2000);
		// Created once here and reused by startWave on every resume.
		waveAnimation.setRepeatCount(WaveAnimation.INFINITE);
		// The wave's colours are drawn into a bitmap of its size, so it moves once it has one
		waveView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Any layout change retries startWave, which does nothing until the view has a
				// size, the screen is resumed and no animation is running.
				startWave();
			}
		});

		// Paired with unregisterReceiver in onDestroy.
		activity.registerReceiver(finishReceiver, new IntentFilter("naswall_bat_receiver_activity_finish"));
		// Reset to false only in onFinish, so the flag stays true if the activity ends without
		// that call.
		ConfigStore.putBoolean("bat.activity.activated", true);

		loadBackground(backgroundView, ConfigStore.getString("bat.bg", ""));
		loadBackground(starView, ConfigStore.getString("bat.bg.star", ""));
		loadLockScreenAd();
		// false here, while the timer's AppListRefreshTask passes true.
		Optimizer.refresh(optimizer, false);
	}

	public void onResume() {
		// BATTERY_CHANGED is sticky: the current state arrives at once
		Intent battery = activity.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// A null return means no battery state yet, and the texts stay empty until the receiver
		// fires.
		if (battery != null) {
			showBattery(battery);
		}
		// resumed has to be true before startWave, which refuses to start otherwise.
		resumed = true;
		startWave();
		optimizer.refreshSchedule.start();
	}

	public void onPause() {
		activity.unregisterReceiver(batteryReceiver);
		resumed = false;
		// Stops the wave; startWave checks getAnimation, so clearing it lets the next resume start
		// it again.
		waveView.clearAnimation();
		optimizer.refreshSchedule.stop();
	}

	public void startWave() {
		// Starts at most once: the null-animation check stops a second start, and a zero size
		// means the wave has no bitmap to draw into yet.
		if (resumed && waveView.getWidth() > 0 && waveView.getHeight() > 0 && waveView.getAnimation() == null) {
			waveView.startAnimation(waveAnimation);
		}
	}

	public void onDestroy() {
		activity.unregisterReceiver(finishReceiver);
	}

	// Back closes the screen, except while the optimize action is shown
	public void onBackPressed() {
		// While the optimizer's overlay is visible, back does nothing here and the overlay stays
		// open.
		if (optimizer.overlayPanel.getVisibility() != View.VISIBLE) {
			activity.finish();
		}
	}

	public void onFinish() {
		ConfigStore.putBoolean("bat.activity.activated", false);
	}

	public void showBattery(Intent battery) {
		int rawLevel = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// A percentage with the fraction dropped: level 57 on scale 200 gives 28. A scale of 0 or
		// less gives 0 instead of dividing by it, and a missing scale extra counts as 100.
		level = (scale > 0) ? (int)(((float)rawLevel / scale) * 100.0f) : 0;
		plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		boolean charging = ReviewResponseHandler.isPowered(plugged);

		levelText.setText(level + "%");
		// The wave takes the level as a fraction from 0 to 1, so 28 becomes 0.28.
		waveAnimation.setTargetLevel(level / 100.0f);
		// Opaque colours: WaveAnimation's smooth step moves red, green and blue only
		if (charging) {
			// Charging is tested first, so a phone charging at 20% is drawn green, not in the
			// low-battery red.
			waveAnimation.setTargetColors(Color.parseColor("#228B22"), Color.parseColor("#32CD32"), true);
		} else if (level <= 30) {
			waveAnimation.setTargetColors(Color.parseColor("#CD3700"), Color.parseColor("#FF4500"), true);
		} else {
			waveAnimation.setTargetColors(Color.parseColor("#009ACD"), Color.parseColor("#00BFFF"), true);
		}

		// The estimate is shown only while charging and below 100%.
		if (!charging) {
			stateText.setText("배터리 사용 중");
			estimateText.setText("");
		} else if (level >= 100) {
			stateText.setText("충전 완료");
			estimateText.setText("");
		} else {
			stateText.setText("충전 중");
			estimateText.setText(chargeEstimate(level, plugged));
		}
	}

	/**
	 * The time to a full charge: the stored seconds per level of this plug type times the levels
	 * left.
	 */
	public static String chargeEstimate(int level, int plugged) {
		// Any other plug value, or no stored rate, leaves 0 and falls through to the
		// still-calculating text.
		int secPerLevel = 0;
		if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
			secPerLevel = ConfigStore.getInt("bat.charge.one.level.sec.ac", 0);
		} else if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
			secPerLevel = ConfigStore.getInt("bat.charge.one.level.sec.usb", 0);
		} else if (ReviewResponseHandler.isWireless(plugged)) {
			secPerLevel = ConfigStore.getInt("bat.charge.one.level.sec.wireless", 0);
		}
		if (secPerLevel <= 0) {
			return "남은 충전 시간 계산 중";
		}
		// Whole minutes, truncated: 72 seconds per level at 40% gives 72 × 60 / 60 = 72 minutes,
		// shown as 1 hour and 12 minutes.
		int minutes = secPerLevel * (100 - level) / 60;
		return "완충까지 " + (minutes / 60) + "시간 " + (minutes % 60) + "분";
	}

	public void loadBackground(final ImageView view, String url) {
		// An empty stored URL, the default when none is saved, loads nothing.
		if (url.length() == 0) {
			return;
		}
		// Both backgrounds share the "bat/img/bg" cache location; a failed load leaves the view as
		// it was.
		ImageCache.loadImage(activity, "bat/img/bg", url, new ImageCache.ImageCallback() {
			@Override
			public void onLoaded(Bitmap image) {
				view.setImageBitmap(image);
			}

			@Override
			public void onFailed() {
			}
		});
	}

	// The LOCK_SCREEN ad under the panel; a click launches it and closes the screen
	public void loadLockScreenAd() {
		String appKey = null;
		try {
			// Reads the app key from the manifest meta-data; a missing meta-data bundle throws,
			// and the catch turns that into no key.
			appKey = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("naswall_app_key");
		} catch (Exception e) {
			// no key, no ad
		}
		// Only a 32-character key goes on to load an ad.
		if (appKey == null || appKey.length() != 32) {
			return;
		}
		// Target age and sex come from ConfigStore and are 0 when never stored.
		AdManager.loadAd(activity, AdManager.AdType.LOCK_SCREEN, appKey, ConfigStore.getInt("target.age", 0), ConfigStore.getInt("target.sex", 0), new AdManager.AdLoadListener() {
			@Override
			public void onAdLoaded(final AdItem item) {
				adImageView.setImageBitmap(item.getImage());
				adImageView.setVisibility(View.VISIBLE);
				adImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AdManager.launchAdAction(activity, item, new AdManager.AdLaunchListener() {
							@Override
							public void onAdLaunched(AdItem launched) {
								// The screen closes only after a successful launch; a launch error
								// leaves it open.
								activity.finish();
							}

							@Override
							public void OnError(int code) {
							}
						});
					}
				});
			}

			@Override
			public void onNoAd() {
				// No ad and an error both keep the ad view hidden.
				adImageView.setVisibility(View.GONE);
			}

			@Override
			public void OnError(int code) {
				adImageView.setVisibility(View.GONE);
			}
		});
	}

	private TextView label(String text, int size) {
		TextView view = new TextView(activity);
		view.setText(text);
		view.setTextSize(size);
		view.setTextColor(Color.WHITE);
		view.setGravity(Gravity.CENTER);
		return view;
	}
}
