package com.ixvofen.naswall;

import android.accounts.Account;
import android.accounts.AccountManager;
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
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Patterns;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

final class AdRequestHelper {

    private static String deviceIdCache = null;
    private static String encodedDeviceIdCache = null;
    private static String encodedMacCache = null;
    private static String advertisingIdCache = null;
    static HttpFetcher installCheckRequest = null;
    static String clickUrl = null;
    static String joinUrl = null;

    // MD5 hex of the device id, falling back to the upper-cased Wi-Fi MAC address
    static String getDeviceIdHash(Context context) {
        if (deviceIdCache == null) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceIdCache = tm.getDeviceId();
            } catch (Exception e) {
                deviceIdCache = null;
            }
            if (deviceIdCache == null) {
                try {
                    WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    if (wm != null) {
                        WifiInfo wi = wm.getConnectionInfo();
                        if (wi != null) {
                            deviceIdCache = wi.getMacAddress();
                            if (deviceIdCache != null) {
                                deviceIdCache = deviceIdCache.toUpperCase(Locale.getDefault());
                            }
                        }
                    }
                } catch (Exception e) {
                    deviceIdCache = null;
                }
            }
            if (deviceIdCache != null) {
                try {
                    MessageDigest md = MessageDigest.getInstance("MD5");
                    md.update(deviceIdCache.getBytes());
                    byte[] bytes = md.digest();
                    deviceIdCache = "";
                    for (int i = 0; i < bytes.length; i++) {
                        String tmp = Integer.toHexString(bytes[i] & 0xFF);
                        while (tmp.length() < 2) {
                            tmp = "0" + tmp;
                        }
                        deviceIdCache += tmp;
                    }
                } catch (Exception e) {
                    deviceIdCache = null;
                }
            }
        }
        return (deviceIdCache == null) ? "" : deviceIdCache;
    }

    static String getEncodedDeviceId(Context context) {
        if (encodedDeviceIdCache == null) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                encodedDeviceIdCache = tm.getDeviceId();
            } catch (Exception e) {
                encodedDeviceIdCache = null;
            }
            if (encodedDeviceIdCache == null) {
                try {
                    WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    if (wm != null) {
                        WifiInfo wi = wm.getConnectionInfo();
                        if (wi != null) {
                            encodedDeviceIdCache = wi.getMacAddress();
                            if (encodedDeviceIdCache != null) {
                                encodedDeviceIdCache = encodedDeviceIdCache.toUpperCase(Locale.getDefault());
                            }
                        }
                    }
                } catch (Exception e) {
                    encodedDeviceIdCache = null;
                }
            }
            if (encodedDeviceIdCache != null) {
                encodedDeviceIdCache = Base64.encodeToString(encodedDeviceIdCache.getBytes(), Base64.NO_WRAP);
            }
        }
        return (encodedDeviceIdCache == null) ? "" : encodedDeviceIdCache;
    }

    private static String getEncodedMacAddress(Context context) {
        if (encodedMacCache == null) {
            try {
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wm != null) {
                    WifiInfo wi = wm.getConnectionInfo();
                    if (wi != null) {
                        encodedMacCache = wi.getMacAddress();
                    }
                }
            } catch (Exception e) {
                encodedMacCache = null;
            }
            if (encodedMacCache != null) {
                encodedMacCache = Base64.encodeToString(encodedMacCache.getBytes(), Base64.NO_WRAP);
            }
        }
        return (encodedMacCache == null) ? "" : encodedMacCache;
    }

    private static String getWifiSsid(Context context) {
        String wifiSSID = "";
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo ws = wm.getConnectionInfo();
            if (ws.getSupplicantState() == SupplicantState.COMPLETED) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                wifiSSID = wifiInfo.getSSID().replace("\"", "").replace("<", "").replace(">", "");
                if (wifiSSID.toLowerCase(Locale.getDefault()).equals("unknown ssid")) {
                    wifiSSID = "";
                }
            }
        } catch (Exception ignored) {
            wifiSSID = "";
        }
        return wifiSSID;
    }

    static void fetchAdvertisingId(final Context context) {
        Thread fetchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NASWallAdvertisingIdClient.AdInfo adInfo = ReviewResponseHandler.getAdvertisingIdInfo(context.getApplicationContext());
                    advertisingIdCache = adInfo.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                    advertisingIdCache = "";
                }
            }
        });
        fetchThread.start();
    }

    static String getAdvertisingId() {
        // NASWall.init looks the id up once, through NASWallUser, which keeps it.
        return NASWallUser.getAdvertisingId(null);
    }

    static String getGoogleAccountHashes(Context context) {
        String accountHash = "";
        try {
            Pattern gmailPattern = Patterns.EMAIL_ADDRESS;
            AccountManager accountManager = AccountManager.get(context);
            for (Account account : accountManager.getAccountsByType("com.google")) {
                if (gmailPattern.matcher(account.name).matches()) {
                    if (!accountHash.equals("")) accountHash += ",";
                    accountHash += sha1Hex(account.name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accountHash;
    }

    static void registerBatteryReceiver(Context context) {
        context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    private static String sha1Hex(String accountName) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(accountName.getBytes());
            byte[] bytes = md.digest();
            String hash = "";
            for (byte aByte : bytes) {
                String tmp = Integer.toHexString(aByte & 0xFF);
                while (tmp.length() < 2) {
                    tmp = "0" + tmp;
                }
                hash += tmp;
            }
            return hash;
        } catch (Exception e) {
            return "";
        }
    }

    static void requestUserPoints(Context context, String appKey, final String userId, final NASWall.OnUserPointListener listener) {
        String url = "https://www.offerwall.example/nas/ow/json/app/AppUser_Money.json.asp?app=1&os=a&ap=" + appKey
                + "&u=" + getDeviceIdHash(context)
                + "&ua=" + getAdvertisingId()
                + "&uid=" + ReviewResponseHandler.urlEncodeOrEmpty(userId);
        HttpFetcher fetcher = new HttpFetcher();
        fetcher.get(url, new HttpFetcher.FetchCallback() {
            @Override
            public void onResponse(HttpFetcher response) {
                try {
                    JSONObject rootObject = new JSONObject(response.body);
                    if (rootObject.isNull("r")) {
                        listener.OnError(userId, -2);
                        return;
                    }
                    JSONObject resultObject = rootObject.getJSONObject("r");
                    int resultCode = resultObject.getInt("c");
                    if (resultCode == 0) {
                        int point = rootObject.getInt("m");
                        String userInfo = rootObject.getString("u");
                        listener.OnSuccess(userId, point, userInfo);
                    } else {
                        listener.OnError(userId, resultCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.OnError(userId, -2);
                }
            }

            @Override
            public void onError() {
                listener.OnError(userId, -1);
            }
        });
    }

    static void requestPurchaseItem(Context context,
                                    String appKey,
                                    final String userId,
                                    final String itemId,
                                    final int itemCount,
                                    final NASWall.OnPurchaseItemListener listener) {
        String url = "https://www.offerwall.example/nas/ow/json/app/AppUser_Use.json.asp?app=1&os=a&ap=" + appKey
                + "&u=" + getDeviceIdHash(context)
                + "&ua=" + getAdvertisingId()
                + "&uid=" + ReviewResponseHandler.urlEncodeOrEmpty(userId)
                + "&aid=" + ReviewResponseHandler.urlEncodeOrEmpty(itemId)
                + "&aic=" + itemCount;
        HttpFetcher fetcher = new HttpFetcher();
        fetcher.get(url, new HttpFetcher.FetchCallback() {
            @Override
            public void onResponse(HttpFetcher response) {
                try {
                    JSONObject rootObject = new JSONObject(response.body);
                    if (rootObject.isNull("r")) {
                        listener.OnError(userId, itemId, itemCount, -2);
                        return;
                    }
                    JSONObject resultObject = rootObject.getJSONObject("r");
                    int resultCode = resultObject.getInt("c");
                    if (resultCode == 0) {
                        int point = rootObject.getInt("m");
                        String userInfo = rootObject.getString("u");
                        listener.OnSuccess(userId, itemId, itemCount, point, userInfo);
                    } else if (resultCode == -100) {
                        listener.OnNotEnoughPoint(userId, itemId, itemCount);
                    } else {
                        listener.OnError(userId, itemId, itemCount, resultCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.OnError(userId, itemId, itemCount, -2);
                }
            }

            @Override
            public void onError() {
                listener.OnError(userId, itemId, itemCount, -1);
            }
        });
    }

    static void saveInstallCheckFlag(Context context, boolean needToCheckInit) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("NASWall" + getDeviceIdHash(context), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("init_install_check", needToCheckInit);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void requestInstallCheck(Context context, String appKey, boolean testMode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("NASWall" + getDeviceIdHash(context), Context.MODE_PRIVATE);
        if (sharedPreferences.getBoolean("init_install_check", false)) {
            if (installCheckRequest != null) return;
            String installCheckUrl = "https://www.offerwall.example/nas/ow/json/InstallCheckList.json.asp?app=1&os=a&tm=" + (testMode ? "1" : "") + "&ap=" + appKey
                    + "&u=" + getDeviceIdHash(context)
                    + "&ua=" + getAdvertisingId();
            installCheckRequest = new HttpFetcher();
            installCheckRequest.get(installCheckUrl, new InstallCheckCallback(context));
        }
    }

    static void requestAdList(Context context,
                              String appKey,
                              boolean testMode,
                              String userId,
                              String userSubInfo,
                              int targetAge,
                              NASWall.SEX sex,
                              boolean isUseOverlayAdClick,
                              final NASWall.OnAdListListener listener) {
        RootChecker.checkRoot(context, new ConfigCallback(context, sex, appKey, testMode, userId, userSubInfo, targetAge, isUseOverlayAdClick, listener));
    }

    static String buildInitUrlFromSex(Context context, String appKey, boolean testMode, String userId, String userSubInfo, int targetAge, NASWall.SEX sex, boolean usesBrowser) {
        int targetSex = 0;
        switch (sex) {
            case SEX_UNKNOWN:
                targetSex = 0;
                break;
            case SEX_MALE:
                targetSex = 1;
                break;
            case SEX_FEMALE:
                targetSex = 2;
        }
        return buildInitUrl(context, appKey, testMode, userId, userSubInfo, targetAge, targetSex, usesBrowser);
    }

    static String buildInitUrl(Context context, String appKey, boolean testMode, String userId, String userSubInfo, int targetAge, int targetSex, boolean usesBrowser) {
        int sdkVersion = 12;
        String versionName = "";
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!androidId.equals("")) {
            androidId = Base64.encodeToString(androidId.getBytes(), Base64.NO_WRAP);
        }
        String phoneNumber = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            phoneNumber = Base64.encodeToString(tm.getLine1Number().getBytes(), Base64.NO_WRAP);
        } catch (Exception ignored) {
        }

        boolean isRooted = RootChecker.hasRootFiles();
        String url = "https://www.offerwall.example/nas/ow/init_10.asp?sdkv=" + sdkVersion + "&app=1&os=a" + (testMode ? "&tm=1" : "");

        url += "&av=" + ReviewResponseHandler.urlEncodeOrEmpty(versionName);
        url += "&ac=" + versionCode;
        url += "&ap=" + appKey;
        url += "&u=" + getDeviceIdHash(context);
        url += "&u2=" + getEncodedDeviceId(context);
        url += "&ua=" + getAdvertisingId();
        url += "&gaid=" + androidId;
        url += "&uid=" + ReviewResponseHandler.urlEncodeOrEmpty(userId);
        url += "&ud=" + ReviewResponseHandler.urlEncodeOrEmpty(userSubInfo);
        url += "&isr=" + (isRooted ? "1" : "0");
        url += "&isb=" + (usesBrowser ? "1" : "0");
        url += "&ta=" + targetAge;
        url += "&ts=" + targetSex;
        url += "&bat_tech=" + ReviewResponseHandler.urlEncodeOrEmpty(batteryTechnology);
        url += "&bat_temp=" + batteryTemperature;
        url += "&bat_health=" + batteryHealth;
        url += "&dev_osver=" + ReviewResponseHandler.urlEncodeOrEmpty(android.os.Build.VERSION.RELEASE);
        url += "&dev_manu=" + ReviewResponseHandler.urlEncodeOrEmpty(android.os.Build.MANUFACTURER);
        url += "&dev_model=" + ReviewResponseHandler.urlEncodeOrEmpty(android.os.Build.MODEL);
        url += "&dev_pnum=" + phoneNumber;
        url += "&dev_mac=" + ReviewResponseHandler.urlEncodeOrEmpty(getEncodedMacAddress(context));
        url += "&dev_wifi_ssid=" + ReviewResponseHandler.urlEncodeOrEmpty(getWifiSsid(context));
        url += "&app_pkg=" + ReviewResponseHandler.urlEncodeOrEmpty(context.getPackageName());
        return url;
    }

    static String buildNoRewardInitUrl(Context context, String appKey, boolean testMode, String userId, String userSubInfo, int targetAge, int targetSex, boolean usesBrowser) {
        int sdkVersion = 12;
        String versionName = "";
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!androidId.equals("")) {
            androidId = Base64.encodeToString(androidId.getBytes(), Base64.NO_WRAP);
        }
        String phoneNumber = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            phoneNumber = Base64.encodeToString(tm.getLine1Number().getBytes(), Base64.NO_WRAP);
        } catch (Exception ignored) {
        }

        boolean isRooted = RootChecker.hasRootFiles();
        String url = "https://www.offerwall.example/nas/ow/init_NoReward.asp?sdkv=" + sdkVersion + "&app=1&os=a";
        url += "&av=" + ReviewResponseHandler.urlEncodeOrEmpty(versionName);
        url += "&ac=" + versionCode;
        url += "&ap=" + appKey;
        url += "&u=" + getDeviceIdHash(context);
        url += "&u2=" + getEncodedDeviceId(context);
        url += "&ua=" + getAdvertisingId();
        url += "&gaid=" + androidId;
        url += "&uid=" + ReviewResponseHandler.urlEncodeOrEmpty(userId);
        url += "&ud=" + ReviewResponseHandler.urlEncodeOrEmpty(userSubInfo);
        url += "&isr=" + (isRooted ? "1" : "0");
        url += "&isb=" + ("0");
        url += "&ta=" + targetAge;
        url += "&ts=" + targetSex;
        url += "&bat_tech=" + ReviewResponseHandler.urlEncodeOrEmpty(batteryTechnology);
        url += "&bat_temp=" + batteryTemperature;
        url += "&bat_health=" + batteryHealth;
        url += "&dev_osver=" + ReviewResponseHandler.urlEncodeOrEmpty(android.os.Build.VERSION.RELEASE);
        url += "&dev_manu=" + ReviewResponseHandler.urlEncodeOrEmpty(android.os.Build.MANUFACTURER);
        url += "&dev_model=" + ReviewResponseHandler.urlEncodeOrEmpty(android.os.Build.MODEL);
        url += "&dev_pnum=" + phoneNumber;
        url += "&dev_mac=" + ReviewResponseHandler.urlEncodeOrEmpty(getEncodedMacAddress(context));
        url += "&dev_wifi_ssid=" + ReviewResponseHandler.urlEncodeOrEmpty(getWifiSsid(context));
        url += "&app_pkg=" + ReviewResponseHandler.urlEncodeOrEmpty(context.getPackageName());
        return url;
    }

    static void requestAdDescription(String appKey, final NASWallAdInfo ad, final NASWall.OnAdDescriptionListener listener) {
        String url = "https://www.offerwall.example/nas/ow/json/app/AdInfo.json.asp?app=11&os=a&ap=" + appKey + "&a=" + ad.getAdKey();
        HttpFetcher fetcher = new HttpFetcher();
        fetcher.get(url, new HttpFetcher.FetchCallback() {
            @Override
            public void onResponse(HttpFetcher response) {
                try {
                    JSONObject resultObject = new JSONObject(response.body);
                    int errorCode = resultObject.getJSONObject("r").getInt("c");
                    if (errorCode == 0) {
                        if (listener != null) {
                            listener.OnSuccess(ad, resultObject.getJSONObject("info").getString("DESCRIPTION"));
                        }
                    } else {
                        if (listener != null) {
                            listener.OnError(ad, errorCode);
                        }
                    }
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.OnError(ad, -99701);
                    }
                }
            }

            @Override
            public void onError() {
                if (listener != null) {
                    listener.OnError(ad, -99702);
                }
            }
        });
    }

    static void joinAdSimple(final Context context, String appKey, final NASWallAdInfo ad, final NASWall.OnJoinAdListener listener) {
        joinAd(context, ad, null, listener);
    }

    static void joinAd(final Context context, final NASWallAdInfo ad, String subKey, final NASWall.OnJoinAdListener listener) {
        boolean appLaunched = false;
        // Already joined and installed: launch the app instead of requesting a new join
        if (ad.getAdType() == 11 && !ad.isCompleted() && ad.getJoinStatus() == NASWallAdInfo.JoinStatus.JOIN) {
            if (ReviewResponseHandler.isPackageInstalled(context, ad.getPackageName())) {
                sendClickLog(ad.getAdKey());
                if (listener != null) {
                    listener.OnComplete(ad);
                }
                appLaunched = true;
                ReviewResponseHandler.launchPackage(context, ad.getPackageName());
            }
        } else if (ad.getTimeChargeTypeId() > 0 && ad.getJoinStatus() == NASWallAdInfo.JoinStatus.JOIN && ReviewResponseHandler.isPackageInstalled(context, ad.getPackageName())) {
            appLaunched = true;
            if (listener != null) {
                listener.OnComplete(ad);
            }
            ReviewResponseHandler.launchPackage(context, ad.getPackageName());
        }
        if (!appLaunched) {
            String joinReqUrl;
            if (subKey == null) {
                joinReqUrl = joinUrl + "&a=" + ad.getAdKey() + "&ajlid=3&acc=" + getGoogleAccountHashes(context);
            } else {
                joinReqUrl = joinUrl + "&a=" + ad.getAdKey() + "&ajlid=3&ud=" + ReviewResponseHandler.urlEncodeOrEmpty(subKey) + "&acc=" + getGoogleAccountHashes(context);
            }
            HttpFetcher fetcher = new HttpFetcher();
            fetcher.get(joinReqUrl, new HttpFetcher.FetchCallback() {
                @Override
                public void onResponse(HttpFetcher response) {
                    try {
                        JSONObject resultObject = new JSONObject(response.body);
                        int resultCode = resultObject.getInt("result");
                        if (resultCode != 0) {
                            if (listener != null) {
                                listener.OnError(ad, resultCode);
                            }
                            if (listener != null) {
                                listener.OnComplete(ad);
                            }
                            return;
                        }
                        if (ad.getAdType() == 11) {
                            saveInstallCheckFlag(context, true);
                        }
                        ad.setJoinStatus(NASWallAdInfo.JoinStatus.JOIN);
                        if (listener != null) {
                            listener.OnSuccess(ad, resultObject.getString("url"));
                        }
                        if (listener != null) {
                            listener.OnComplete(ad);
                        }
                    } catch (JSONException e) {
                        if (listener != null) {
                            listener.OnError(ad, -99801);
                        }
                        if (listener != null) {
                            listener.OnComplete(ad);
                        }
                    }
                }

                @Override
                public void onError() {
                    if (listener != null) {
                        listener.OnError(ad, -99802);
                    }
                    if (listener != null) {
                        listener.OnComplete(ad);
                    }
                }
            });
        }
    }

    static void sendClickLog(String adKey) {
        String url = clickUrl + "&a=" + adKey;
        HttpFetcher fetcher = new HttpFetcher();
        fetcher.get(url, new HttpFetcher.FetchCallback() {
            @Override
            public void onResponse(HttpFetcher response) {
            }

            @Override
            public void onError() {
            }
        });
    }

    private static String batteryTechnology = "";
    private static int batteryTemperature = 0;
    private static int batteryHealth = BatteryManager.BATTERY_HEALTH_UNKNOWN;

    // Reads the battery state once, then unregisters itself
    private static BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                batteryTechnology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
                batteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                batteryHealth = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
                context.unregisterReceiver(batteryReceiver);
            }
        }
    };
}
