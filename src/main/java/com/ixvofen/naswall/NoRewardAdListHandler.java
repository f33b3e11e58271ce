/*
 * Second step of the non-reward load: it keeps jurl and curl from the init response, requests the
 * ad list with app, device, targeting and screen width data, and hands that response to
 * NoRewardAdItemHandler. The handler passes itself along, so its context, adType and listener
 * fields are what the later steps read. Any exception while parsing or building gives -9023, a
 * failed init request -9024.
 */
package com.ixvofen.naswall;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import org.json.JSONObject;

public final class NoRewardAdListHandler implements HttpRequest.Callback {

    public final Context context;
    public final String appKey;
    public final int age;
    public final int sex;

    final public AdManager.AdType adType;
    final public AdManager.NoRewardAdListener listener;

    public NoRewardAdListHandler(Context context, String appKey, int age, int sex, AdManager.AdType adType, AdManager.NoRewardAdListener listener) {
        this.context = context;
        this.appKey = appKey;
        this.age = age;
        this.sex = sex;
        this.adType = adType;
        this.listener = listener;
    }

    @Override
    public void onSuccess(HttpRequest httpRequest) {

        // An empty response ends the chain here with no listener call.
        if (httpRequest.getHtml() == "") {
            return;
        }

        try {
            JSONObject root = new JSONObject(httpRequest.getHtml());
            // Both keys must be present; a missing one throws and reports -9023.
            String jurl = root.getString("jurl");
            String curl = root.getString("curl");

            String appVersion = "";
            int appcode = 0;
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appVersion = info.versionName;
                appcode = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }

            // Base64 without wrapping for a non-empty Android ID, left as is when empty, as in
            // AdManager.buildRequestUrl.
            String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(), "android_id");
            if (!androidId.equals("")) {
                androidId = Base64.encodeToString(androidId.getBytes(), Base64.NO_WRAP);
            }

            // Only the default display's width in pixels is used, sent as screenw.
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);

            // Unlike the init URL this one carries no test mode, root, battery, MAC or Wi-Fi
            // fields but adds screenw; nrdtid again is the AdType ordinal plus one.
            String url = "https://www.appang.kr/nas/ow/json/app/NoRewardAdList_2.json.asp?sdkv=16&app=1&os=a" +
                    "&av=" + ReviewResponseHandler.urlEncodeOrEmpty(appVersion)
                    + "&ac=" + appcode
                    + "&ap=" + appKey
                    + "&u=" + NASWallUser.getHashedUserId(context)
                    + "&u2=" + NASWallUser.getBase64UserId(context)
                    + "&ua=" + NASWallUser.getAdvertisingId(context)
                    + "&gaid=" + androidId
                    + "&ta=" + age
                    + "&ts=" + sex
                    + "&nrdtid=" + (adType.ordinal() + 1) //1=LOCKSCREEN, 2=BANNER, 3=FULL_SCREEN, 4=SERVICE_BANNER
                    + "&dev_osver=" + ReviewResponseHandler.urlEncodeOrEmpty(Build.VERSION.RELEASE)
                    + "&dev_manu=" + ReviewResponseHandler.urlEncodeOrEmpty(Build.MANUFACTURER)
                    + "&dev_model=" + ReviewResponseHandler.urlEncodeOrEmpty(Build.MODEL)
                    + "&app_pkg=" + ReviewResponseHandler.urlEncodeOrEmpty(context.getPackageName())
                    + "&screenw=" + metrics.widthPixels;

            final HttpRequest httpRequest2 = new HttpRequest();
            httpRequest2.requestHtml(url, new NoRewardAdItemHandler(this, jurl, curl));

        } catch (Exception e) {
            if (listener != null) {
                listener.OnError(-9023);
            }
        }
    }

    @Override
    public void onError(HttpRequest httpRequest) {
        if (listener != null) {
            listener.OnError(-9024);
        }
    }

}
