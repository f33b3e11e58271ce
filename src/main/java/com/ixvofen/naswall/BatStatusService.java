/*
 * Runs a background service that asks a server whether its battery features are on and, when they
 * are, keeps a receiver registered for screen, power, boot, battery, package-added and restart
 * broadcasts. requestInit waits in 60 second steps until the required permissions are held, then
 * sends device and app details through HttpFetcher. BatInitResponseHandler reads the reply and
 * calls registerReceivers or unregisterReceivers. The timer field is shared with that handler and
 * with FailRetryTask, which replace it for each scheduled retry. setAlarm sets or cancels a
 * repeating wakeup broadcast to the receiver.
 */
package com.ixvofen.naswall;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;

import java.util.Timer;
import java.util.TimerTask;

class BatStatusService extends Service {

	protected Timer timer = null;

	private NASWallBatReceiver batReceiver = null;
	
	public IBinder onBind(Intent i) {
		return null;
	}
	
	static void start(Context ctx) {
		ctx.startService(new Intent(ctx, NASWallBatService.class));
	}
	
	protected final void requestInit() {

		// Without the permissions no request is sent, and a one-shot Timer calls this method again
		// after 60 seconds, repeating until the check passes.
		if (!ReviewResponseHandler.hasRequiredPermissions(getApplicationContext())) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					// Ended (its thread with it) and cleared before re-entering, so the next
					// schedule can store a fresh timer.
					if (timer != null) {
						timer.cancel();
					}
					timer = null;
					requestInit();
				}
			}, 60000);
			return;
		}
	
		// The app key comes from the manifest meta-data entry "naswall_app_key" and stays empty if
		// the package lookup fails.
		String appkey = "";
		try {
			ApplicationInfo ai = getApplicationContext().getPackageManager().getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			appkey = bundle.getString("naswall_app_key");
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		String av = "";
		int ac = 0;
		try {
			PackageInfo pi = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			av = pi.versionName;
			ac = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

	String request = "https://www.adservice.example/nas/bat/init.json.asp?os=a";
	request += "&av="+ReviewResponseHandler.urlEncodeOrEmpty(av);
	request += "&ac="+ac;
	request += "&ap="+appkey;
	request += "&u="+AdRequestHelper.getDeviceIdHash(getApplicationContext());
	request += "&u2="+AdRequestHelper.getEncodedDeviceId(getApplicationContext());
	request += "&dev_osver="+ReviewResponseHandler.urlEncodeOrEmpty(Build.VERSION.RELEASE);
	request += "&dev_manu="+ReviewResponseHandler.urlEncodeOrEmpty(Build.MANUFACTURER);
	request += "&dev_model="+ReviewResponseHandler.urlEncodeOrEmpty(Build.MODEL);
	// The stored "bat.use" flag defaults to true, so a device that never stored it reports
	// bat_use=1.
	if(ConfigStore.getBoolean("bat.use", true)) {
		request += "&bat_use=1";
	} else {
		request += "&bat_use=0";
	}
	HttpFetcher fetch = new HttpFetcher();
	fetch.get(request, new BatInitResponseHandler(this));
	}
	
	protected final void setAlarm(boolean set) {
		Intent intent = new Intent(this, NASWallBatReceiver.class);
		intent.setAction("naswall_bat_service_restart");
		// The fixed request code and target class make set and cancel build matching
		// PendingIntents, so a false call removes the alarm that an earlier true call set.
		PendingIntent pi = PendingIntent.getBroadcast(this.getApplicationContext(), BaseBatService.ALARM_REQUEST_CODE, intent, 0);
		AlarmManager am = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
		if(set) {
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + BaseBatService.ALARM_INTERVAL_MS, BaseBatService.ALARM_INTERVAL_MS, pi);
		} else {
			am.cancel(pi);
		}
	}
	
	protected final void registerReceivers() { 
		// The null check makes repeat calls do nothing until unregisterReceivers clears the field.
		if(batReceiver == null) {
		batReceiver = new NASWallBatReceiver();

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_SCREEN_ON);
			intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
			intentFilter.addAction("naswall_bat_service_restart");
			intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
			intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
	        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			// Battery-changed broadcasts are sticky, so registration returns the latest battery
			// intent, which is read below for plug state and level.
			Intent batteryIntent = registerReceiver(batReceiver, intentFilter);

			// Package-added broadcasts carry a package: URI, and a filter matches data-bearing
			// intents only when it lists their scheme, so they need this second filter.
			IntentFilter packageFilter = new IntentFilter();
			packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			packageFilter.addDataScheme("package");
			registerReceiver(batReceiver, packageFilter);
			
			PowerManager pm = (PowerManager)getApplicationContext().getSystemService(Context.POWER_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
				pm.isInteractive();
			} else {
				pm.isScreenOn();
			}
			
			int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			batReceiver.charging = ReviewResponseHandler.isPowered(plugged) ? true : false;
			// When the device is unplugged at registration, the stored charge tick count restarts
			// at 0.
			if(!ReviewResponseHandler.isPowered(plugged)) {
				ConfigStore.putInt("bat.plus.charge.tick", 0);
            }
			
			ConfigStore.putBoolean("bat.activity.activated", false);
			double batteryCap;
			try {
				// Battery capacity is read by reflection from the platform's internal PowerProfile
				// and scaled by 1000, so 3000.0 is stored as 3000000; any failure stores 0.
				Object powerProfile = Class.forName("com.android.internal.os.PowerProfile").getConstructor(Context.class).newInstance(getApplication());
				batteryCap = (Double)Class.forName("com.android.internal.os.PowerProfile").getMethod("getAveragePower", String.class).invoke(powerProfile, "battery.capacity") * 1000.0;
			} catch (Exception e) {
				batteryCap = 0.0;
			}
			ConfigStore.putInt("bat.capacity", (int)batteryCap);
			
			if(batReceiver.charging) {
				int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
				// The level becomes a percentage: for example, level 180 on scale 200 gives 90.
				batReceiver.startLevel = (int)(((float)level / (float)scale) * 100.0f);
				batReceiver.startTime = 0;
			}
			batReceiver.startTimer(getApplicationContext());
		}
	}
	
	protected final void unregisterReceivers() {
		if(batReceiver != null) {
			// The receiver's timer is stopped before the receiver is unregistered, and clearing
			// the field lets a later registerReceivers build a new one.
			batReceiver.stopTimer();
			unregisterReceiver(batReceiver);
			batReceiver = null;
		}
	}

}
