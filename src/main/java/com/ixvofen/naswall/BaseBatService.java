/*
 * Runs the init-request cycle and owns one NASWallBatReceiver. requestInit waits 60 s at a time
 * for the network, then sends app and device details. ServiceCallback answers by registering or
 * unregistering the receiver and scheduling the next request. A repeating alarm sends
 * ACTION_SERVICE_RESTART every 60 s, and the receiver turns that into startService.
 * registerReceivers seeds the receiver's charging and start-level fields from the current battery
 * state, because no power broadcast arrives for a state that is already in place.
 */
package com.ixvofen.naswall;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.Timer;
import java.util.TimerTask;

public class BaseBatService extends Service {

	// 초기화 요청 재시도 타이머
	public Timer timer = null;
	
	// 화면 및 배터리 상태 수신기
	public NASWallBatReceiver receiver = null;

	/**
	 * Matched in the receiver's onReceive, which starts NASWallBatService again.
	 */
	public static final String ACTION_SERVICE_RESTART = "naswall_bat_service_restart";
	public static final int ALARM_REQUEST_CODE = 2949;
	public static final int ALARM_INTERVAL_MS = 60000;
	
	// 서비스 동작 여부
	public boolean active = false;

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Starts the cycle: the first init request, whose reply schedules the next one, and the
	 * restart alarm.
	 */
	public void startTimer() {
		requestInit();
		setAlarm(true);
	}

	/**
	 * Stops the cycle: the pending init request, the restart alarm and the receiver.
	 */
	public void stopTimer() {
		cancelTimer();
		setAlarm(false);
		unregisterReceivers();
	}

	/**
	 * Ends the pending init request's timer, and its thread; called from its own task too.
	 */
	public void cancelTimer() {
		// The field is cleared so a later schedule creates a fresh Timer; a cancelled Timer
		// accepts no new tasks.
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public static void start(final Context context) {
		Intent intent = new Intent(context, NASWallBatService.class);
		// Android keeps a single instance per service class, so repeated calls reach the running
		// service.
		context.startService(intent);
	}

	@Override
	public IBinder onBind(final Intent intent) {
		// Returning null means the service cannot be bound, only started.
		return null;
	}
	
	public void requestInit() {
		// Without a network a new Timer retries after 60000 ms; its task cancels that Timer before
		// calling requestInit again, so each wait owns exactly one Timer.
		if(!ReviewResponseHandler.isNetworkAvailable(getApplicationContext())) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					cancelTimer();
					requestInit();
				}
			}, 60000);
			return;
		}
		
		// 초기화 요청
		String appKey = "";
		try {
			// If the package lookup fails, appKey stays "", and unlike the values below it is
			// appended without URL encoding.
			appKey = getApplicationContext().getPackageManager().getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA).metaData.getString("naswall_app_key");
		} catch(PackageManager.NameNotFoundException e) {}
		String appVer = "";
		int appVerCode = 0;
		try {
			PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			appVer = pInfo.versionName;
			appVerCode = pInfo.versionCode;
		} catch(PackageManager.NameNotFoundException e) {}

		String reqUrl =
			"https://www.adhost.example/nas/bat/init.json.asp?os=a&av=" + ReviewResponseHandler.urlEncodeOrEmpty(appVer) + "&ac=" + appVerCode +
			"&ap=" + appKey + "&u=" + NASWallUser.getHashedUserId(getApplicationContext()) + "&u2=" + NASWallUser.getBase64UserId(getApplicationContext()) + 
			"&dev_osver=" + ReviewResponseHandler.urlEncodeOrEmpty(Build.VERSION.RELEASE) + "&dev_manu=" + ReviewResponseHandler.urlEncodeOrEmpty(Build.MANUFACTURER) +
			"&dev_model=" + ReviewResponseHandler.urlEncodeOrEmpty(Build.MODEL);
		// bat_use reports the local bat.use setting, which defaults to true.
		if(ConfigStore.getBoolean("bat.use", true)) {
			reqUrl += "&bat_use=1";
		}
		else {
			reqUrl += "&bat_use=0";
		}
		HttpRequest req = new HttpRequest();
		// The callback keeps this service so it can register receivers and schedule the next
		// request on it.
		req.requestHtml(reqUrl, new ServiceCallback(this));
	}
	
	public void setAlarm(boolean set) {
		// A PendingIntent is matched by component, action and request code, so cancelling with an
		// intent built the same way removes the alarm that set created.
		Intent i = new Intent(this, NASWallBatReceiver.class);
		i.setAction(ACTION_SERVICE_RESTART);
		PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), ALARM_REQUEST_CODE, i, 0);
		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		if(set) {
			// ELAPSED_REALTIME_WAKEUP counts time through sleep and wakes the device; the first
			// alarm fires 60 s from now, then every 60 s after that.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + ALARM_INTERVAL_MS, ALARM_INTERVAL_MS, pi);
		}
		else {
			am.cancel(pi);
		}
	}
	
	public void registerReceivers() {
		// The null check makes repeat calls do nothing; ServiceCallback calls this after every
		// successful reply with use true.
		if(receiver == null) {
			receiver = new NASWallBatReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_SCREEN_ON);
			intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
			intentFilter.addAction(ACTION_SERVICE_RESTART);
			intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
			intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
			intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
    		// Because the filter includes ACTION_BATTERY_CHANGED, registering returns the current
    		// sticky battery intent, which seeds the state below.
    		Intent batteryStatus = registerReceiver(receiver, intentFilter);
    		IntentFilter packageFilter = new IntentFilter();
    		packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
    		// PACKAGE_ADDED carries a package: URI, so the filter needs this data scheme or it
    		// never matches.
    		packageFilter.addDataScheme("package");
    		registerReceiver(receiver, packageFilter);
    		
    		receiver.screenOn = ReviewResponseHandler.isScreenOn(getApplicationContext());
    		receiver.screenOnTime = 0;
    		
    		int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
    		receiver.charging = ReviewResponseHandler.isPowered(plugged);
    		// When not powered the full-charge tick is cleared, just as on a power-disconnected
    		// broadcast.
    		if(!ReviewResponseHandler.isPowered(plugged)) {
    			ConfigStore.putInt("bat.plus.charge.tick", 0);
    		}
    		ConfigStore.putBoolean("bat.activity.activated", false);

    		int batteryCapacity = 0;
			// 배터리 용량 얻기
    	    try {
    	        // Reads the battery capacity through reflection on PowerProfile and stores it
    	        // times 1000; any failure leaves 0 stored.
    	        Object mPowerProfile_ = Class.forName("com.android.internal.os.PowerProfile").getConstructor(Context.class).newInstance(getApplication());
    	        double batteryCapacity_ = (Double)Class.forName( "com.android.internal.os.PowerProfile").getMethod( "getAveragePower", java.lang.String.class).invoke(mPowerProfile_, "battery.capacity");
    	        batteryCapacity = (int)(batteryCapacity_ * 1000);
    	    } catch (Exception e) { }
    	    ConfigStore.putInt("bat.capacity", batteryCapacity);
    	    
    	    // 충전상태일 때 시작 레벨과 시간 잡아두기
    		if(receiver.charging) {
	    		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
	    		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
	    		receiver.startLevel = (int)(((float)level / (float)scale) * 100.0f);
	    		receiver.startTime = 0;
    		}
    		
    		// Started last, after charging and startLevel are set, so its first tick reads seeded
    		// values.
    		receiver.startTimer(getApplicationContext());
		}
	}
	
	public void unregisterReceivers() {
		// The timer is stopped before unregistering, and the field is cleared so registerReceivers
		// can register a new receiver later.
		if(receiver != null) {
    		receiver.stopTimer();
			unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
