package com.ixvofen.naswall;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

final class ConfigCallback implements RootChecker.RootCheckCallback {

    private final Context context;
    private final String appKey;
    private final boolean testMode;
    private final String userId;
    private final String userSubInfo;
    private final int targetAge;
    private final NASWall.SEX sex;
    private final boolean isUseOverlayAdClick;
    private final NASWall.OnAdListListener listener;

    ConfigCallback(Context context,
                   NASWall.SEX sex,
                   String appKey,
                   boolean testMode,
                   String userId,
                   String userSubInfo,
                   int targetAge,
                   boolean isUseOverlayAdClick,
                   NASWall.OnAdListListener listener) {
        this.context = context;
        this.sex = sex;
        this.appKey = appKey;
        this.testMode = testMode;
        this.userId = userId;
        this.userSubInfo = userSubInfo;
        this.targetAge = targetAge;
        this.isUseOverlayAdClick = isUseOverlayAdClick;
        this.listener = listener;
    }

    @Override
    public void onResult(boolean hasBlueStacks) {
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        boolean isRooted = RootChecker.hasRootFiles();
        int sdkVersion = 12;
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
        String initUrl = AdRequestHelper.buildInitUrlFromSex(context, appKey, testMode, userId, userSubInfo, targetAge, sex, hasBlueStacks);
        String adListUrl = "https://www.offerwall.example/nas/ow/json/app/AdList.json.asp?lv=2&app=1&os=a"
                + (testMode ? "&tm=1" : "")
                + "&sdkver=" + sdkVersion
                + "&av=" + ReviewResponseHandler.urlEncodeOrEmpty(versionName)
                + "&ap=" + appKey
                + "&u=" + AdRequestHelper.getDeviceIdHash(context)
                + "&ua=" + AdRequestHelper.getAdvertisingId()
                + "&isr=" + (isRooted ? "1" : "0")
                + "&isb=" + (hasBlueStacks ? "1" : "0")
                + "&ta=" + targetAge
                + "&ts=" + targetSex
                + "&owtid=3"
                + "&isoac=" + (isUseOverlayAdClick ? "1" : "0")
                + "&app_pkg=" + ReviewResponseHandler.urlEncodeOrEmpty(context.getPackageName());
        HttpFetcher requester = new HttpFetcher();
        requester.request(initUrl, HttpFetcher.HttpMethod.POST, new AdListFetcher(this, adListUrl, listener, context));
    }

    @Override
    public void onError() {
        if (listener != null) {
            listener.OnError(-99905);
        }
    }
}
