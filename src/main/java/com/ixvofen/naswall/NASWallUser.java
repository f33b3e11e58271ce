/*
 * Holds process-wide static state about the device user and builds the offerwall server requests
 * that use it. The advertising ID comes from fetchAdvertisingId. Its MD5 hex and Base64 forms, and
 * the Base64 MAC address, are cached in static fields once a non-empty value is known. Point,
 * purchase, description, install-check and join calls each send one GET through HttpRequest and
 * turn the JSON reply into listener calls, using negative local codes for network and parse
 * failures. The join and click calls build on joinUrl and clickUrl, which must be set first
 * through their setters. The install-check flag lives in SharedPreferences named after the hashed
 * ID, so its file changes once the advertising ID arrives.
 */
package com.ixvofen.naswall;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Patterns;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class NASWallUser {
	/**
	 * 유저 Unique Id 를 가져오기 위한 리스너
	 */
	public interface OnUserAdvIdListener {
		/** User Unique Id 에 대한 성공적으로 얻었을때 수행 */
		void OnSuccess();
	}

	/**
	 * Last values read by batteryReceiver. They stay "" and 0 until it has fired, and buildInitUrl
	 * sends them as they are.
	 */
	public static String batteryTechnology = "";
	public static int batteryTemperature = 0;
	public static int batteryHealth = 0;

	/**
	 * Registered by registerBatteryReceiver for the sticky ACTION_BATTERY_CHANGED broadcast. It
	 * keeps only the first delivery because it unregisters itself right after storing the values.
	 * EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 312 means 31.2 °C.
	 */
	public static BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				// 배터리 정보를 read 한 후, 이 리시버를 해제함
				setBatteryTechnology(intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY));
				setBatteryTemperature(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0));
				setBatteryHealth(intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN));
				context.unregisterReceiver(getBatteryReceiver());
			}
		}
	};

	///////////////////
	//
	// 이 유저의 정보들
	//
	///////////////////

	/** 유저 식별키 (advertising ID 값을 md5 하여 사용) */
	public static String hashedUserId = null;

	/** base64 처리된 유저 식별키 (advertising ID 값을 Base64 하여 사용) */
	public static String base64UserId = null;

	/** base64 처리된 MAC Address (wifi 를 통해서만 얻을 수 있음) 값 */
	public static String base64MacAddress = null;

	/** 유저 advertising ID */
	public static String advertisingId = null;

	/** 진행 중인 설치 확인 목록 요청 */
	public static HttpRequest pendingRequest = null;
	/** 초기화 응답으로 받은 광고 클릭 / 조인 URL */
	public static String clickUrl = null;
	public static String joinUrl = null;

	///////////////
	//
	// Getter & Setter
	//
	///////////////

	public static String getBatteryTechnology() {
		return batteryTechnology;
	}

	public static String setBatteryTechnology(final String technology) {
		return batteryTechnology = technology;
	}

	public static int getBatteryTemperature() {
		return batteryTemperature;
	}

	public static int setBatteryTemperature(final int temperature) {
		return batteryTemperature = temperature;
	}

	public static int getBatteryHealth() {
		return batteryHealth;
	}

	public static int setBatteryHealth(final int health) {
		return batteryHealth = health;
	}

	public static BroadcastReceiver getBatteryReceiver() {
		return batteryReceiver;
	}

	public static String setAdvertisingId(final String advertisingId) {
		return NASWallUser.advertisingId = advertisingId;
	}

	public static HttpRequest setPendingRequest(final HttpRequest pendingRequest) {
		return NASWallUser.pendingRequest = pendingRequest;
	}

	public static String setClickUrl(final String clickUrl) {
		return NASWallUser.clickUrl = clickUrl;
	}

	public static String setJoinUrl(final String joinUrl) {
		return NASWallUser.joinUrl = joinUrl;
	}

	///////////////
	//
	// Methods (또는 로직)
	//
	///////////////

	public static String getHashedUserId(final Context context) {
		// The cache is filled only once a non-empty advertising ID is known. While the ID is still
		// "", the field stays null, so each call retries and returns "".
		if (hashedUserId == null) {
			hashedUserId = getAdvertisingId(context);

			if (hashedUserId.equals("")) {
				hashedUserId = null;
			}

			if (hashedUserId != null) {
				try {
					MessageDigest md = MessageDigest.getInstance("MD5");
					// getBytes uses the platform default charset, so the hash of a non-ASCII ID
					// depends on it.
					md.update(hashedUserId.getBytes());
					byte[] digest = md.digest();

					hashedUserId = "";

					// Masking with 0xff turns the signed byte into 0..255, and the loop left-pads
					// to two digits. For example, byte -1 gives "ff", and byte 5 gives "5" and
					// then "05". MD5's 16 bytes give 32 hex characters.
					for (int i = 0; i < digest.length; i++) {
						String hex = Integer.toHexString(0xff & digest[i]);
						while (hex.length() < 2) {
							hex = "0" + hex;
						}
						hashedUserId += hex;
					}
				}
				catch (Exception e) {
					// A hashing failure resets the cache, so "" is returned and the next call
					// tries again.
					hashedUserId = null;
				}
			}
		}
		return (hashedUserId == null ? "" : hashedUserId);
	}

	public static String getBase64UserId(final Context context) {
		// Same caching rule as getHashedUserId: nothing is stored while the advertising ID is "".
		// NO_WRAP keeps the Base64 on one line with no trailing newline.
		if (base64UserId == null) {
			base64UserId = getAdvertisingId(context);

			if (base64UserId.equals("")) {
				base64UserId = null;
			}

			if (base64UserId != null) {
				base64UserId = Base64.encodeToString(base64UserId.getBytes(), Base64.NO_WRAP);
			}
		}
		return (base64UserId == null ? "" : base64UserId);
	}

	public static String getBase64MacAddress(final Context context) {
		// A null cache means not yet read or unavailable, so a device whose Wi-Fi info is missing
		// is queried again on every call.
		if (base64MacAddress == null) {
			try {
				final WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

				if (manager != null) {
					final WifiInfo info = manager.getConnectionInfo();
					if (info != null) {
						base64MacAddress = info.getMacAddress();
					}
				}
			}
			catch (Exception ignored) {
				base64MacAddress = null;
			}

			// Only an address actually read is encoded and cached. When the connection info is
			// null or the lookup throws, "" is returned.
			if (base64MacAddress != null) {
				base64MacAddress = Base64.encodeToString(base64MacAddress.getBytes(), Base64.NO_WRAP);
			}
		}
		return (base64MacAddress == null ? "" : base64MacAddress);
	}

	public static String getWifiSsid(final Context context) {
		String ssid = "";
		try {
			// Any failure on the way, such as a null WifiManager or connection info, lands in the
			// empty catch and leaves ssid as "".
			boolean suppCompleted = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSupplicantState() == SupplicantState.COMPLETED;
			if (suppCompleted) {
				// Quotes and angle brackets are stripped first. A reported "<unknown ssid>"
				// becomes "unknown ssid" and is caught by the next check, while a quoted "HomeNet"
				// becomes HomeNet.
				ssid = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID().replace("\"", "").replace("<", "").replace(">", "");
				if (ssid.toLowerCase(Locale.getDefault()).equals("unknown ssid")) {
					ssid = "";
				}
			}
		}
		catch (final Exception ignored) {
		}

		return ssid;
	}

	/** 유저에게 부여된 advertising ID 를 가져옴 */
	public static void fetchAdvertisingId(final Context context, final OnUserAdvIdListener listener) {
		(new Thread(new AdvertisingIdFetcher(context, listener))).start();
	}

	public static void registerBatteryReceiver(final Context context) {
		// The battery fields are filled by batteryReceiver when the broadcast arrives, not by this
		// call's return value.
		context.registerReceiver(getBatteryReceiver(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	public static String getAdvertisingId(final Context context) {
		// The context is not used. The value is whatever AdvertisingIdFetcher stored, or "" both
		// before it runs and after it fails.
		return (advertisingId == null ? "" : advertisingId);
	}

	public static String getAccountEmails(final Context context) {
		String emails = "";

		try {
			Pattern patternEmail = Patterns.EMAIL_ADDRESS;

			// Only Google-type accounts are read, and an account whose name is not an email
			// address is skipped.
			Account[] accountArray = AccountManager.get(context).getAccountsByType("com.google");
			// With no Google account on Android M or later, an account chooser is started. This
			// needs an Activity context; any other context ends in the catch below. Either way
			// this call still returns "", since the chooser's result does not come back here.
			if ((accountArray.length == 0) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
				Intent accountIntent = AccountManager.newChooseAccountIntent(null, null,
						new String[]{"com.google"}, null, null, null, null);
				((Activity)context).startActivityForResult(accountIntent, 1891);
			}

			for (Account account : accountArray) {
				if (patternEmail.matcher(account.name).matches()) {
					if (!emails.equals("")) {
						emails += ",";
					}
					// Each address is sent only as its SHA-1 hex, joined by commas, so two
					// matching accounts give two 40-character hex strings separated by one comma.
					emails += sha1Hex(account.name);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return emails;
	}

	/**
	 * Returns 40 lowercase hex characters, built the same way as in getHashedUserId. Returns ""
	 * instead of throwing if SHA-1 is unavailable.
	 */
	public static String sha1Hex(final String plainText) {
		String result = "";

		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(plainText.getBytes());
			byte[] digest = md.digest();
			StringBuilder hSb = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				String hex = Integer.toHexString(0xff & digest[i]);
				while (hex.length() < 2) {
					hex = "0" + hex;
				}
				hSb.append(hex);
			}
			result = hSb.toString();
		}
		catch (Exception ignored) {
		}

		return result;
	}

	///////////////
	//
	// 재화 처리를 위한 유저 Unique Id
	//
	///////////////

	//고유 아이디: advertising ID 로 만들어진 단방향 Hash 값 (시스템 설정에 저장)
	public static String getUniqueId(final Context context) {
		// The ID lives in system settings, outside the app's own storage. Only a missing key
		// triggers a write, and only of a known hash: "" (no advertising ID yet) is returned but
		// not stored. Where the system refuses the key, the hash is returned unstored.
		String sysUniqueId = Settings.System.getString(context.getContentResolver(), "na_nas_wall_uk");
		if (sysUniqueId == null) {
			sysUniqueId = getHashedUserId(context);
			if (!sysUniqueId.equals("")) {
				try {
					Settings.System.putString(context.getContentResolver(), "na_nas_wall_uk", sysUniqueId);
				} catch (Exception e) {
				}
			}
		}
		return sysUniqueId;
	}

	///////////////
	//
	// 재화 처리를 위한 유저 JSON 정보 요청
	//
	///////////////

	/** 유저 포인트 정보 조회 */
	public static void requestUserPoint(final Context context, final String appKey, final String userKey, final NASWall.OnUserPointListener listener) {
		// r.c == 0 gives OnSuccess with m and u. Other server codes are passed to OnError; -1
		// means network failure and -2 an unparseable body or one without "r".
		String url = "https://www.offerwall.example/nas/ow/json/app/AppUser_Money.json.asp" +
				"?app=1" +
				"&os=a" +
				"&ap=" + appKey +
				"&u=" + getHashedUserId(context) +
				"&ua=" + getAdvertisingId(context) +
				"&uid=" + ReviewResponseHandler.urlEncodeOrEmpty(userKey);
		(new HttpRequest()).requestHtml(url, new HttpRequest.Callback() {
			@Override
			public void onSuccess(final HttpRequest request) {
				try {
					JSONObject jo = new JSONObject(request.getHtml());
					if (!jo.isNull("r")) {
						int errorCode = jo.getJSONObject("r").getInt("c");
						if (errorCode == 0) {
							// m and u are read here too. If either is missing, the JSONException
							// path reports -2 instead of success.
							listener.OnSuccess(userKey, jo.getInt("m"), jo.getString("u"));
						} else {
							listener.OnError(userKey, errorCode);
						}
					} else {
						listener.OnError(userKey, -2);
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
					listener.OnError(userKey, -2);
				}
			}

			@Override
			public void onError(final HttpRequest request) {
				// listener is called on every path without a null check, so callers must pass one.
				listener.OnError(userKey, -1);
			}
		});
	}

	/** 유저 포인트 사용하기 위한 정보 */
	public static void requestPurchaseItem(final Context context, final String appKey, final String userKey, final String itemId, final int itemCount, final NASWall.OnPurchaseItemListener listener) {
		// Reply handling matches requestUserPoint, with one extra case: server code -100 goes to
		// OnNotEnoughPoint. userKey and itemId are URL-encoded, appKey and itemCount are sent as
		// they are, and listener must be non-null.
		String url = "https://www.offerwall.example/nas/ow/json/app/AppUser_Use.json.asp" +
				"?app=1" +
				"&os=a" +
				"&ap=" + appKey +
				"&u=" + getHashedUserId(context) +
				"&ua=" + getAdvertisingId(context) +
				"&uid=" + ReviewResponseHandler.urlEncodeOrEmpty(userKey) +
				"&aid=" + ReviewResponseHandler.urlEncodeOrEmpty(itemId) +
				"&aic=" + itemCount;
		(new HttpRequest()).requestHtml(url, new HttpRequest.Callback() {
			@Override
			public void onSuccess(final HttpRequest request) {
				try {
					JSONObject jo = new JSONObject(request.getHtml());
					if (!jo.isNull("r")) {
						int errorCode = jo.getJSONObject("r").getInt("c");
						if (errorCode == 0) {
							listener.OnSuccess(userKey, itemId, itemCount, jo.getInt("m"), jo.getString("u"));
						} else if (errorCode == -100) {
							listener.OnNotEnoughPoint(userKey, itemId, itemCount);
						} else {
							listener.OnError(userKey, itemId, itemCount, errorCode);
						}
					} else {
						listener.OnError(userKey, itemId, itemCount, -2);
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
					listener.OnError(userKey, itemId, itemCount, -2);
				}
			}

			@Override
			public void onError(final HttpRequest request) {
				listener.OnError(userKey, itemId, itemCount, -1);
			}
		});
	}

	///////////////
	//
	// 설치 확인
	//
	///////////////

	public static boolean isInitInstallChecked(final Context context) {
		// The file name includes the hashed ID, so before the advertising ID is known the flag is
		// read from a file named just "NASWall", separate from the one used later. The flag
		// defaults to false.
		SharedPreferences prefs = context.getSharedPreferences("NASWall" + getHashedUserId(context), Context.MODE_PRIVATE);
		return prefs.getBoolean("init_install_check", false);
	}

	public static void setInitInstallChecked(final Context context, final boolean installChecked) {
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences("NASWall" + getHashedUserId(context), Context.MODE_PRIVATE).edit();
			editor.putBoolean("init_install_check", installChecked);
			// commit writes synchronously and returns only after the write; a failure is only
			// logged.
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void requestInstallCheckList(final Context context, final String appKey, final boolean testMode) {
		// With the flag false, as on first use, nothing is requested. It becomes true after a
		// type-11 join succeeds, or after an earlier check found a listed app missing or failed to
		// report one.
		if (isInitInstallChecked(context)) {
			// A non-null pendingRequest means a list request is in flight;
			// InstallCheckCallback.onSuccess sets it back to null.
			if (pendingRequest != null) {
				return;
			}

			String url = "https://www.offerwall.example/nas/ow/json/InstallCheckList.json.asp" +
					"?app=1" +
					"&os=a" +
					"&tm=" + (testMode ? "1" : "") +
					"&ap=" + appKey +
					"&u=" + getHashedUserId(context) +
					"&ua=" + getAdvertisingId(context);
			// The field is set before requestHtml runs, so a call made while this request is in
			// flight sees it and returns.
			setPendingRequest(new HttpRequest());
			pendingRequest.requestHtml(url, new InstallCheckCallback(context));
		}
	}

	///////////////
	//
	// 광고 정보 얻기
	//
	///////////////

	public static void requestAdList(final Context context, final String appKey, final boolean testMode, final String userId, final String userData, final int age, final NASWall.SEX sex, final boolean isAuto, final NASWall.OnAdListListener listener) {
		// The request is handed to RootChecker.checkRoot instead of being sent here, and
		// AdListRequest receives the raw sex enum.
		RootChecker.checkRoot(context, new AdListRequest(context, sex, appKey, testMode, userId, userData, age, isAuto, listener));
	}

	public static void requestAdListMoney(final Context context, final String appKey, final boolean testMode, final boolean isAuto, final NASWall.OnAdListMoneyListener listener) {
		RootChecker.checkRoot(context, new AdListMoneyRequest(context, testMode, appKey, isAuto, listener));
	}

	public static String buildInitUrlFromSex(final Context context, final String appKey, final boolean testMode, final String userId, final String userData, final int age, final NASWall.SEX sex, final boolean isBlueStacks) {
		int ts = 0;
		// SEX_MALE maps to 1, SEX_FEMALE to 2, and every other value to 0. A null sex throws
		// NullPointerException at this switch.
		switch (sex) {
			case SEX_MALE:
				ts = 1;
				break;
			case SEX_FEMALE:
				ts = 2;
		}

		return buildInitUrl(context, appKey, testMode, userId, userData, age, ts, isBlueStacks);
	}

	/**
	 * testMode adds tm=1 only when true, whereas requestInstallCheckList always sends tm and
	 * leaves it empty when false.
	 */
	public static String buildInitUrl(final Context context, final String appKey, final boolean testMode, final String userId, final String userData, final int age, final int sex, final boolean isBlueStacks) {
		String appVersion = "";
		int appVersionCode = 0;

		try {
			// If the package lookup fails, the version name stays "" and the code stays 0.
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = pi.versionName;
			appVersionCode = pi.versionCode;
		}
		catch (PackageManager.NameNotFoundException ignored) {
		}

		// ANDROID_ID is sent Base64-encoded in the gaid parameter; an empty value is sent as it
		// is.
		String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		if (!android_id.equals("")) {
			android_id = (Base64.encodeToString(android_id.getBytes(), Base64.NO_WRAP));
		}

		// Root status here comes only from RootChecker.hasRootFiles and is sent as isr=1 or isr=0.
		boolean isRooted = RootChecker.hasRootFiles();

		// userId, userData, the version name and device strings are URL-encoded; appKey goes in
		// as it is. The battery values are the last receiver reading, or ""/0 if it never
		// fired.
		String url = "https://www.offerwall.example/nas/ow/init_10.asp" +
				"?sdkv=16" +
				"&app=1" +
				"&os=a" +
				(testMode ? "&tm=1" : "") +
				"&av=" + ReviewResponseHandler.urlEncodeOrEmpty(appVersion) +
				"&ac=" + appVersionCode + "" +
				"&ap=" + appKey +
				"&u=" + getHashedUserId(context) +
				"&u2=" + getBase64UserId(context) +
				"&ua=" + getAdvertisingId(context) +
				"&gaid=" + android_id +
				"&uid=" + ReviewResponseHandler.urlEncodeOrEmpty(userId) +
				"&ud=" + ReviewResponseHandler.urlEncodeOrEmpty(userData) +
				"&isr=" + (isRooted ? "1" : "0") +
				"&isb=" + (isBlueStacks ? "1" : "0") +
				"&ta=" + age +
				"&ts=" + sex +
				"&bat_tech=" + ReviewResponseHandler.urlEncodeOrEmpty(batteryTechnology) +
				"&bat_temp=" + batteryTemperature + "" +
				"&bat_health=" + batteryHealth + "" +
				"&dev_osver=" + ReviewResponseHandler.urlEncodeOrEmpty(Build.VERSION.RELEASE) +
				"&dev_manu=" + ReviewResponseHandler.urlEncodeOrEmpty(Build.MANUFACTURER) +
				"&dev_model=" + ReviewResponseHandler.urlEncodeOrEmpty(Build.MODEL) +
				"&dev_mac=" + ReviewResponseHandler.urlEncodeOrEmpty(getBase64MacAddress(context)) +
				"&dev_wifi_ssid=" + ReviewResponseHandler.urlEncodeOrEmpty(getWifiSsid(context)) +
				"&app_pkg=" + ReviewResponseHandler.urlEncodeOrEmpty(context.getPackageName());

		return url;
	}

	///////////////
	//
	// 부가정보 얻기(NASWallAdinfo 에 조금 부족한 정보를 얻기)
	//
	///////////////

	public static void requestAdDescription(final Context context, final String appKey, final NASWallAdInfo adInfo, final NASWall.OnAdDescriptionListener listener) {
		// The ad key is appended without encoding. A reply lacking r, info or DESCRIPTION throws
		// JSONException and is reported as -99701, and a network failure is -99702. Unlike the
		// point calls, a null listener is allowed.
		String url = "https://www.offerwall.example/nas/ow/json/app/AdInfo.json.asp" +
				"?app=11" +
				"&os=a" +
				"&ap=" + appKey +
				"&a=" + adInfo.getAdKey();
		(new HttpRequest()).requestHtml(url, new HttpRequest.Callback() {
			@Override
			public void onSuccess(final HttpRequest request) {
				try {
					JSONObject jo = new JSONObject(request.getHtml());
					int errorCode = jo.getJSONObject("r").getInt("c");
					if (errorCode == 0) {
						if (listener != null) {
							listener.OnSuccess(adInfo, jo.getJSONObject("info").getString("DESCRIPTION"));
						}
					} else {
						if (listener != null) {
							listener.OnError(adInfo, errorCode);
						}
					}
				}
				catch (JSONException e) {
					if (listener != null) {
						listener.OnError(adInfo, -99701);
					}
				}
			}

			@Override
			public void onError(final HttpRequest request) {
				if (listener != null) {
					listener.OnError(adInfo, -99702);
				}
			}
		});
	}

	///////////////
	//
	// 광고 조인
	//
	///////////////
	public static void joinAd(final Context context, final String appKey, final NASWallAdInfo adInfo, final NASWall.OnJoinAdListener listener) {
		// Passing null userData leaves the ud parameter out of the join URL.
		joinAdWithUserData(context, appKey, adInfo, null, listener);
	}

	public static void joinAdWithUserData(final Context context, final String appKey, final NASWallAdInfo adInfo, String userData, final NASWall.OnJoinAdListener listener) {
		// 이미 설치된 앱은 조인 요청 없이 바로 실행
		boolean appLaunched = false;
		// First shortcut: a type-11 ad that is already joined and needs no fresh join is only
		// launched if its package is installed, with a click report first. If the package is
		// missing, the second shortcut is not tried and a join request follows.
		if (adInfo.getAdType() == 11 && !adInfo.isJoinRequired() && adInfo.getJoinStatus() == NASWallAdInfo.JoinStatus.JOIN) {
			if (ReviewResponseHandler.isPackageInstalled(context, adInfo.getPackageName())) {
				reportAdClick(context, adInfo.getAdKey());
				if (listener != null) {
					// OnComplete runs before the package is launched, and OnSuccess is never
					// called on either shortcut.
					listener.OnComplete(adInfo);
				}
				appLaunched = true;
				ReviewResponseHandler.launchPackage(context, adInfo.getPackageName());
			}
		} else if (adInfo.getTimeChargeTypeId() > 0 && adInfo.getJoinStatus() == NASWallAdInfo.JoinStatus.JOIN && ReviewResponseHandler.isPackageInstalled(context, adInfo.getPackageName())) {
			appLaunched = true;
			if (listener != null) {
				listener.OnComplete(adInfo);
			}
			ReviewResponseHandler.launchPackage(context, adInfo.getPackageName());
		}

		if (!appLaunched) {
			String url;
			if (userData == null) {
				// The ad key is appended unencoded. getAccountEmails runs here on the calling
				// thread, so with no Google account it may start the account chooser.
				url = joinUrl + "&a=" + adInfo.getAdKey() + "&ajlid=3&acc=" + getAccountEmails(context);
			} else {
				url = joinUrl + "&a=" + adInfo.getAdKey() + "&ajlid=3&ud=" + ReviewResponseHandler.urlEncodeOrEmpty(userData) + "&acc=" + getAccountEmails(context);
			}

			(new HttpRequest()).requestHtml(url, new HttpRequest.Callback() {
				@Override
				public void onSuccess(final HttpRequest request) {
					try {
						JSONObject jo = new JSONObject(request.getHtml());
						// Only result 0 counts as a join; any other value is passed on as the
						// error code.
						int errorCode = jo.getInt("result");
						if (errorCode == 0) {
							if (adInfo.getAdType() == 11) {
								// Setting the flag makes the next requestInstallCheckList fetch
								// the list, so InstallCheckCallback can report the app once it is
								// installed.
								setInitInstallChecked(context, true);
							}
							// The status is changed on the caller's adInfo before the listener
							// sees it, so later joins on the same object can take the shortcuts
							// above.
							adInfo.setJoinStatus(NASWallAdInfo.JoinStatus.JOIN);

							if (listener != null) {
								listener.OnSuccess(adInfo, jo.getString("url"));
							}

							// Every outcome ends with OnComplete after OnSuccess or OnError. A
							// parse failure reports -99801 and a network failure -99802.
							if (listener != null) {
								listener.OnComplete(adInfo);
							}
						} else {
							if (listener != null) {
								listener.OnError(adInfo, errorCode);
							}

							if (listener != null) {
								listener.OnComplete(adInfo);
							}
						}
					}
					catch (JSONException e) {
						if (listener != null) {
							listener.OnError(adInfo, -99801);
						}

						if (listener != null) {
							listener.OnComplete(adInfo);
						}
					}
				}

				@Override
				public void onError(final HttpRequest request) {
					if (listener != null) {
						listener.OnError(adInfo, -99802);
					}

					if (listener != null) {
						listener.OnComplete(adInfo);
					}
				}
			});
		}
	}

	// 광고 클릭 콜백 처리
	public static void reportAdClick(final Context context, final String adKey) {
		// Fire-and-forget: both callbacks are empty, so a failed click report is neither retried
		// nor surfaced. clickUrl must already be set, and adKey is appended unencoded.
		final String url = clickUrl + "&a=" + adKey;
		(new HttpRequest()).requestHtml(url, new HttpRequest.Callback() {
			@Override
			public void onSuccess(final HttpRequest request) {
			}

			@Override
			public void onError(final HttpRequest request) {
			}
		});
	}
}
