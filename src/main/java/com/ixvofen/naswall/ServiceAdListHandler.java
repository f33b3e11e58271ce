/*
 * Second step of the service ad list request: it reads jurl and curl from the init response,
 * builds the service list URL from app, device and targeting data, and hands the next response to
 * ServiceAdItemHandler together with itself. Error codes match the non-reward list step: -9023 for
 * any exception here and -9024 for a failed init request.
 */
package com.ixvofen.naswall;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import org.json.JSONObject;

public final class ServiceAdListHandler implements HttpRequest.Callback {

    public final NASWall.OnServiceAdListListener listener;

    public final Context context;
    public final String appKey;
    public final int age;
    public final int sex;

    public ServiceAdListHandler(Context context, String appKey, int age, int sex, NASWall.OnServiceAdListListener listener) {
        this.context = context;
        this.appKey = appKey;
        this.age = age;
        this.sex = sex;
        this.listener = listener;
    }

    @Override
    public void onSuccess(HttpRequest httpRequest) {

        // An empty response ends the request with no listener call.
        if (httpRequest.getHtml() == "") {
            return;
        }

        try {
            JSONObject root = new JSONObject(httpRequest.getHtml());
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

            String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(),
                    "android_id");
            // Base64 without wrapping for a non-empty Android ID, as in the other request
            // builders.
            if (!androidId.equals("")) {
                androidId = Base64.encodeToString(androidId.getBytes(), Base64.NO_WRAP);
            }

            // No nrdtid or screen width is sent, unlike the non-reward list URL.
            String url = "https://www.appang.kr/nas/ow/json/app/ServiceAdList.json.asp?sdkv=16&app=1&os=a" +
                    "&av=" + ReviewResponseHandler.urlEncodeOrEmpty(appVersion)
                    + "&ac=" + appcode
                    + "&ap=" + appKey
                    + "&u=" + NASWallUser.getHashedUserId(context)
                    + "&u2=" + NASWallUser.getBase64UserId(context)
                    + "&ua=" + NASWallUser.getAdvertisingId(context)
                    + "&gaid=" + androidId
                    + "&ta=" + age
                    + "&ts=" + sex
                    + "&dev_osver=" + ReviewResponseHandler.urlEncodeOrEmpty(Build.VERSION.RELEASE)
                    + "&dev_manu=" + ReviewResponseHandler.urlEncodeOrEmpty(Build.MANUFACTURER)
                    + "&dev_model=" + ReviewResponseHandler.urlEncodeOrEmpty(Build.MODEL)
                    + "&app_pkg=" + ReviewResponseHandler.urlEncodeOrEmpty(context.getPackageName());

            final HttpRequest httpRequest2 = new HttpRequest();
            // curl is passed before jurl here, the reverse of NoRewardAdItemHandler's argument
            // order.
            httpRequest2.requestHtml(url, new ServiceAdItemHandler(this, curl, jurl));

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
