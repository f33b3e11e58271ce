/*
 * Tracks charging, screen and battery-level broadcasts in this instance's fields, and on
 * screen-off while charging, or after the level first drops to 30 or below, tries to open
 * NASWallBatActivity. tryLaunch gates each launch in this order: the bat.use setting, the network,
 * the two cached background images (fetched when missing), and canLaunchActivity.
 * canLaunchActivity gives the turn to one package at a time from a list stored under bat.app.list.
 * While charging, a once-a-second timer measures how long one percent takes and stores a running
 * average for each plug type. Package-added events send any stored install-check URL for that
 * package once.
 */
package com.ixvofen.naswall;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseBatReceiver extends BroadcastReceiver {

	/**
	 * Set by startTimer and cleared by stopTimer; while it is non-null, startTimer schedules
	 * nothing, so only one measuring task runs per receiver.
	 */
	public Timer timer = null;
	
	/**
	 * These three are written by broadcasts and also by the Timer thread in startTimer, hence
	 * volatile; a startLevel of 0 means no start level is set yet.
	 */
	public volatile boolean charging = false;
	public volatile int startLevel;
	public volatile long startTime;
	
	public boolean screenOn = false;
	public long screenOnTime = 0;
	
	public int batteryLevel = 0;
	public long unplugTime = 0;
	
	/**
	 * lowBattery follows whether the level is at or below 30. lowBatteryAlerted is set on the drop
	 * and consumed by the next screen-off launch, so each drop gives at most one launch.
	 */
	public boolean lowBattery = false;
	public boolean lowBatteryAlerted = false;
	
	private void sendActivityFinish(Context context) {
		Intent i = new Intent("naswall_bat_receiver_activity_finish");
		context.sendBroadcast(i);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void addCompatFlags(Intent i) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
	}
	
	/**
	 * Stores the bg and bg_star names from the init JSON and loads an image only when putString
	 * returns true. A parse error, a missing key or a failed request is ignored, so the next
	 * tryLaunch simply finds the images uncached and calls this again.
	 */
	private void fetchBackground(final Context context) {
		HttpRequest req = new HttpRequest();
		req.requestHtml("https://www.adhost.example/nas/bat/init.json.asp", new HttpRequest.Callback() {
			@Override
			public void onSuccess(HttpRequest req) {
				try {
					JSONObject json = new JSONObject(req.getHtml());
					String s = json.getString("bg");
					if(ConfigStore.putString("bat.bg", s)) {
						ImageCache.loadImage(context, "bat/img/bg", s, null);
					}
					s = json.getString("bg_star");
					if(ConfigStore.putString("bat.bg.star", s)) {
						ImageCache.loadImage(context, "bat/img/bg", s, null);
					}
				}
				catch(Exception e) {}
			}
			@Override
			public void onError(HttpRequest req) {}
		});
	}
	
	/**
	 * Adds this package to the list if absent, and refuses within 1000 ms of the last recorded
	 * launch tick. It then drops entries whose package is not running, or whose
	 * ":naswallbatservice" process is absent, and takes the entry after the last-run package,
	 * wrapping to 0. It returns true only when that entry is this package or the list has one
	 * entry; any exception gives false.
	 */
	private boolean canLaunchActivity(Context context) {
		try {
			String curPkg = context.getPackageName();
			String lastPkg = ConfigStore.getString("bat.app.last.run", "");
			JSONArray pkgList = ConfigStore.getJSONArray("bat.app.list", new JSONArray());
			
			boolean find = false;
			for(int i = 0; i < pkgList.length(); i++) {
				if(pkgList.getString(i).equals(curPkg)) {
					find = true;
					break;
				}
			}
			
			if(!find) {
				pkgList.put(curPkg);
				ConfigStore.putJSONArray("bat.app.list", pkgList);
			}

			// 이전 실행 후 1초가 지나지 않았으면 실행하지 않음
			long lastRunTick = ConfigStore.getLong("bat.app.last.run.tick", 0);
			if(System.currentTimeMillis() - lastRunTick < 1000) {
				return false;
			}
			
			// On the very first run the package is recorded but no tick is written, so the 1000 ms
			// guard does not apply to the next call.
			if(lastPkg.equals("")) {
				ConfigStore.putString("bat.app.last.run", curPkg);
				return true;
			}
			
			int oldPos = -1;
			boolean deleteExists = false;
			List<ProcessInfo> processList = ReviewResponseHandler.listProcesses();
			// Removed entries are blanked with "" instead of removed, so index i stays valid for
			// the rest of this loop; oldPos here is an index into the uncompacted list.
			for(int i = 0; i < pkgList.length(); i++) {
				if(pkgList.getString(i).equals(lastPkg)) {
					oldPos = i;
				}
				boolean pkgRunning = ReviewResponseHandler.isPackageRunning(context, pkgList.getString(i));
				if(pkgRunning) {
					// An empty process list skips the service check, so every running package is
					// kept.
					if(processList.size() > 0) {
						boolean serviceRunning = false;
						for(ProcessInfo process : processList) {
							if(process.processName.equals(pkgList.getString(i) + ":naswallbatservice")) {
								serviceRunning = true;
								break;
							}
						}
						if(!serviceRunning) {
							pkgList.put(i, "");
							deleteExists = true;
						}
					}
				}
				else {
					pkgList.put(i, "");
					deleteExists = true;
				}
			}
			
			if(deleteExists) {
				JSONArray newList = new JSONArray();
				for(int i = 0; i < pkgList.length(); i++) {
					if(!pkgList.getString(i).equals("")) {
						newList.put(pkgList.getString(i));
					}
				}
				ConfigStore.putJSONArray("bat.app.list", newList);
				pkgList = newList;

				// 새 목록에서 찾지 못하면 이전 위치를 그대로 사용
				for(int i = 0; i < newList.length(); i++) {
					if(newList.getString(i).equals(lastPkg)) {
						oldPos = i;
						break;
					}
				}
			}

			// Example: with list [a, b, c] and last run b, oldPos is 1 and newPos 2, so it is c's
			// turn. With last run c, 2 + 1 is not below 3, so newPos wraps to 0 and a goes next.
			int newPos = 0;
			if(oldPos != -1 && oldPos + 1 < pkgList.length()) {
				newPos = oldPos + 1;
			}
			if(pkgList.length() == 1 || pkgList.getString(newPos).equals(curPkg)) {
				// 실행하기 전 다시 한번 1초 체크
				lastRunTick = ConfigStore.getLong("bat.app.last.run.tick", 0);
				if(System.currentTimeMillis() - lastRunTick < 1000) {
					return false;
				}
				ConfigStore.putString("bat.app.last.run", curPkg);
				ConfigStore.putLong("bat.app.last.run.tick", System.currentTimeMillis());
				return true;
			}
		} catch(Exception e) {}
		
		return false;
	}
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED") || intent.getAction().equals("naswall_bat_service_restart")) {
			context.startService(new Intent(context, NASWallBatService.class));
		} else if(intent.getAction().equals("android.intent.action.ACTION_POWER_CONNECTED")) {
			charging = true;
			// Clearing the full-charge tick lets the timer record afresh the moment this charge
			// reaches 100.
			ConfigStore.putInt("bat.plus.charge.tick", 0);

			IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			// Registering a null receiver for the sticky ACTION_BATTERY_CHANGED returns the latest
			// battery intent without subscribing. For example, level 45 on scale 100 gives
			// startLevel 45.
			Intent batteryStatus = context.registerReceiver(null, ifilter);
			int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
			startLevel = (int)(((float)level / (float)scale) * 100.0f);
			// With startTime 0 the timer starts timing at the next one-percent rise above
			// startLevel.
			startTime = 0;
		} else if(intent.getAction().equals("android.intent.action.ACTION_POWER_DISCONNECTED")) {
			startLevel = 0;
			startTime = 0;
			unplugTime = System.currentTimeMillis();
			charging = false;

			ConfigStore.putInt("bat.plus.charge.tick", 0);
		} else if(intent.getAction().equals("android.intent.action.BATTERY_CHANGED")) {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
			batteryLevel = (int)(((float)level / (float)scale) * 100.0f);
			// Example: falling from 31 to 30 sets both flags; further readings at or below 30
			// change nothing, so a consumed alert stays consumed; rising to 31 clears both so the
			// next drop alerts again.
			if(!lowBattery && batteryLevel <= 30) {
				lowBattery = true;
				lowBatteryAlerted = true;
			}
			else if(lowBattery && batteryLevel > 30) {
				lowBattery = false;
				lowBatteryAlerted = false;
			}
		} else if(intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
			screenOn = false;
			
			// 전화 수신상태에서는 작동하지 않는다
			boolean isCalling = false;
				// Any call state other than idle, meaning ringing or in a call, stops the launch.
				TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				isCalling = (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE);
			if(isCalling) return;
			
			// While charging every screen-off tries a launch; on battery the alert flag is cleared
			// before tryLaunch, so even a blocked attempt uses up that drop's one try.
			if(charging) {
				tryLaunch(context);
			}
			else if(batteryLevel <= 30 && lowBatteryAlerted) {
				lowBatteryAlerted = false;
				tryLaunch(context);
			}
		} else if(intent.getAction().equals("android.intent.action.SCREEN_ON")) {
			screenOn = true;
			screenOnTime = System.currentTimeMillis();
		} else if(intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
			// The data URI has the form package:<name>, so its scheme-specific part is the
			// installed package name.
			String pkg = intent.getData().getSchemeSpecificPart();
			
			// 설치 체크 등록 정보 목록 가져오기
			JSONArray instChkList = ConfigStore.getJSONArray("inst.chk" + context.getPackageName(), new JSONArray());
			// 아직 유효한 설치 체크 등록 정보를 담아 둘 목록
			JSONArray instChkRetryList = new JSONArray();
			// 패키지에 대한 리퀘스트가 접수되었는지 여부
			boolean isRequested = false;
			JSONObject instChk;
			for(int i = 0; i < instChkList.length(); i++) {
				try {
					instChk = instChkList.getJSONObject(i);
					// 리퀘스트가 접수되면 항상 이 설치 체크 등록 정보는 사용되고 버려짐.
					// 10일 쓰이지 않은 리퀘스트는 클라이언트의 오류로 판단하고 버린다.
					if(System.currentTimeMillis() - instChk.getLong("t") > 864000000) {
						isRequested = true;
						continue;
					}
					if(instChk.getString("p").equals(pkg)) {
						isRequested = true;
						// 패키지 설치를 클라웃 처리
						try {
							// 클라웃 처리 요청시 1회 시도만 한다. 실패시엔 다음 설치시 동일한 요청을 재시도 한다.
							HttpRequest req = new HttpRequest();
							final JSONObject _instChk = instChk;
							final JSONArray _instChkRetryList = instChkRetryList;
							// onError runs later, after the list below may have been written, so
							// it adds the entry back to the same array and writes that array
							// again, which restores the entry for the next install.
							req.requestHtml(instChk.getString("u"), new HttpRequest.Callback() {
								@Override
								public void onSuccess(HttpRequest req) {}
								@Override
								public void onError(HttpRequest req) {
									// 실패시 클라웃 처리를 재시도하기 위해 목록을 다시 되살린다.
									_instChkRetryList.put(_instChk);
									// 적어놓은 요청 데이터를 갱신한다.
									ConfigStore.putJSONArray("inst.chk" + context.getPackageName(), _instChkRetryList);
								}
							});
							// Skipping the put below is what removes a sent entry; if requestHtml
							// throws, control falls through and the entry is kept instead.
							continue;
						}
						catch(Exception e) {}
					}
					instChkRetryList.put(instChk);
				}
				catch(JSONException e) {}
			}
			
			if(isRequested) {
				// 10일 지난 요청과 시도된 요청은 목록에서 제외된다.
				ConfigStore.putJSONArray("inst.chk" + context.getPackageName(), instChkRetryList);
			}
		}
	}
	
	public void tryLaunch(Context context) {
		if(!ConfigStore.getBoolean("bat.use", true)) return;
		if(!ReviewResponseHandler.isNetworkAvailable(context)) return;
		
		// 배경 및 별 이미지 확인
		String bgImg = ConfigStore.getString("bat.bg", "");
		String starImg = ConfigStore.getString("bat.bg.star", "");
		// With either image missing this screen-off only starts a fetch and launches nothing; a
		// later screen-off tries again.
		if(!ImageCache.isCached(context, "bat/img/bg", bgImg) ||
				!ImageCache.isCached(context, "bat/img/bg", starImg)) {
			fetchBackground(context);
			return;
		}
		
		if(canLaunchActivity(context)) {
			launchActivity(context);
		}
	}
	
	public void launchActivity(Context context) {
		// The finish broadcast goes out first so a shown instance can close before the new one
		// starts. FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity
		// context.
		sendActivityFinish(context);
		Intent intent = new Intent(context, NASWallBatActivity.class);
		addCompatFlags(intent);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
	
	/**
	 * Runs every 1000 ms from no delay. Besides doing nothing while not charging, it also skips a
	 * tick when bat.timer.tick was written under 1000 ms ago; that stored tick is shared through
	 * ConfigStore, not kept per timer.
	 */
	public void startTimer(final Context context) {
		if(timer != null) return;
		
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				if(!charging) return;
				long timerTick = ConfigStore.getLong("bat.timer.tick", 0);
				if(System.currentTimeMillis() - timerTick < 1000) {
					return;
				}
				ConfigStore.putLong("bat.timer.tick", System.currentTimeMillis());
				
				IntentFilter ifilter = new IntentFilter();
				ifilter.addAction(Intent.ACTION_BATTERY_CHANGED);
	    		Intent batteryStatus = context.registerReceiver(null, ifilter);
	    		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
	    		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
	    		int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
	    		int calcLevel = (int)(((float)level / (float)scale) * 100.0f);
	    		
	    		// 충전 완료 상태인지 체크한다
	    		if(calcLevel == 100 && ConfigStore.getLong("bat.plus.charge.tick", 0) == 0) {
	    			ConfigStore.putLong("bat.plus.charge.tick", System.currentTimeMillis());
	    		}
	    		
	    		// 시작 잔량과 시작 일시 초기화 
	    		if(startLevel == 0) {
	    			startLevel = calcLevel;
	    			startTime = 0;
	    		}

	    		// 1레벨 증가할 때 얼마만에 충전되는지 시간을 산출한다
	    		if(startLevel + 1 == calcLevel) {
	    			if(startTime == 0) {
	    				startTime = System.currentTimeMillis();
	    			}
	    		}
	    		else if(startLevel + 2 == calcLevel && startTime > 0) {
	    			int chargeSec = (int)((System.currentTimeMillis() - startTime) / 1000L);
	    			
	    			// 충전시간 저장
	    			if(plugged == BatteryManager.BATTERY_PLUGGED_AC) {
	    				int oldChargeSec = ConfigStore.getInt("bat.charge.one.level.sec.ac", 0);
		    			if(oldChargeSec > 0) {
		    				// Averages with the stored value, e.g. 600 and 500 give 550.
		    				chargeSec = (oldChargeSec + chargeSec) / 2;
		    			}
		    			ConfigStore.putInt("bat.charge.one.level.sec.ac", chargeSec);
	    			}
	    			else if(plugged == BatteryManager.BATTERY_PLUGGED_USB) {
	    				int oldChargeSec = ConfigStore.getInt("bat.charge.one.level.sec.usb", 0);
		    			if(oldChargeSec > 0) {
		    				chargeSec = (oldChargeSec + chargeSec) / 2;
		    			}
		    			ConfigStore.putInt("bat.charge.one.level.sec.usb", chargeSec);
	    			}
	    			else if(ReviewResponseHandler.isWireless(plugged)) {
	    				int oldChargeSec = ConfigStore.getInt("bat.charge.one.level.sec.wireless", 0);
		    			if(oldChargeSec > 0) {
		    				chargeSec = (oldChargeSec + chargeSec) / 2;
		    			}
		    			ConfigStore.putInt("bat.charge.one.level.sec.wireless", chargeSec);
	    			}

	    			// 측정값 초기화
	    			startLevel = 0;
	    			startTime = 0;
	    		}
			}
			
		}, 0, 1000);
	}
	
	public void stopTimer() {
		// Cancelling ends the Timer's thread, and clearing the field lets startTimer schedule
		// again.
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
