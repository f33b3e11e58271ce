/*
 * Fetches and filters the offerwall ad list through two chained HTTP calls once RootChecker
 * reports the hasBlueStacks flag. onResult POSTs the URL from NASWallUser.buildInitUrlFromSex, and
 * that reply stores the click and join URLs in NASWallUser's static fields. If the reply also has
 * a non-null url, a GET to the ad list URL follows. Each item is then filtered by
 * installed-package rules, given fallback charge and price text, mapped to a join status and
 * wrapped in a NASWallAdInfo. The listener receives the kept list or a single error code from the
 * stage that failed.
 */
package com.ixvofen.naswall;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs after the root check. It posts the init URL first, because that response sets clickUrl and
 * joinUrl, which joins and click reports depend on. Only then does it fetch and filter the ad
 * list.
 */
public final class AdListRequest implements RootChecker.RootCheckCallback {
    /**
     * All inputs are held until RootChecker calls back, and the context is used inside both
     * network callbacks for package lookups and click reports.
     */
    public final Context context;
    public final NASWall.SEX sex;
    public final String appKey;
    public final boolean testMode;
    public final String userId;
    public final String userData;
    public final int age;
    public final boolean isAuto;
    public final NASWall.OnAdListListener listener;

    public AdListRequest(final Context context, final NASWall.SEX sex, final String appKey, final boolean testMode, final String userId, final String userData, final int age, final boolean isAuto, final NASWall.OnAdListListener listener) {
        this.context = context;
        this.sex = sex;
        this.appKey = appKey;
        this.testMode = testMode;
        this.userId = userId;
        this.userData = userData;
        this.age = age;
        this.isAuto = isAuto;
        this.listener = listener;
    }

    @Override
    public void onResult(final boolean hasBlueStacks) {
        // Falls back to "" when the package lookup throws. av is then built from that empty value.
        String appVersion = "";
        try {
            appVersion = (context.getPackageManager().getPackageInfo(context.getPackageName(), 0)).versionName;
        }
        catch (PackageManager.NameNotFoundException ignored) {
        }

        // buildInitUrl makes its own hasRootFiles call, so the init URL and the list URL each
        // carry a separate reading.
        final boolean isRooted = RootChecker.hasRootFiles();
        // A null sex throws NullPointerException at the switch below, before any request is sent.
        final NASWall.SEX curSex = sex;
        // Same sex mapping as buildInitUrlFromSex: male 1, female 2, otherwise 0.
        int ts = 0;
        switch (curSex) {
            case SEX_MALE:
                ts = 1;
                break;
            case SEX_FEMALE:
                ts = 2;
        }

        // Receives the raw enum and the hasBlueStacks flag. The init URL also carries battery,
        // device and Wi-Fi details that the list URL does not.
        final String initUrl = NASWallUser.buildInitUrlFromSex(context, appKey, testMode, userId, userData, age, sex, hasBlueStacks);

        // Built before init but used only inside the init success callback. It carries no user ID,
        // user data or device details.
        String adListUrl = "https://www.offerwall.example/nas/ow/json/app/AdList.json.asp" +
                "?lv=2" +
                "&app=1" +
                "&os=a" +
                (testMode ? "&tm=1" : "") +
                "&sdkver=" + "16" +
                "&av=" + ReviewResponseHandler.urlEncodeOrEmpty(appVersion) +
                "&ap=" + appKey +
                "&u=" + NASWallUser.getHashedUserId(context) +
                "&ua=" + NASWallUser.getAdvertisingId(context) +
                "&isr=" + (isRooted ? "1" : "0") +
                "&isb=" + (hasBlueStacks ? "1" : "0") +
                "&ta=" + age +
                "&ts=" + ts +
                "&owtid=3" +
                "&isoac=" + (isAuto ? "1" : "0") +
                "&app_pkg=" + ReviewResponseHandler.urlEncodeOrEmpty(context.getPackageName());

        // Final copy so the anonymous init callback can capture it.
        final String finalAdListUrl = adListUrl;
        (new HttpRequest()).requestHtml(initUrl, HttpRequest.HttpMethod.POST, new HttpRequest.Callback() {
            @Override
            public void onSuccess(final HttpRequest request) {
                // Collects the three init failure paths (empty body, null url, parse error) so
                // that exactly one -99903 is raised below.
                boolean isError = false;

                try {
                    if (request.getHtml() != "") {
                        JSONObject jo = new JSONObject(request.getHtml());
                        // Both curl and jurl are required. A missing key throws and ends as
                        // -99903.
                        NASWallUser.setClickUrl(jo.getString("curl"));
                        // Both URLs are stored before the url check, so they are overwritten even
                        // when this response then ends as -99903.
                        NASWallUser.setJoinUrl(jo.getString("jurl"));

                        // The ad list is fetched only when the init response has a non-null url.
                        // Otherwise the result is -99903.
                        if (!jo.isNull("url")) {
                            // The init reply's url value is only tested for null. The request
                            // itself uses the list URL built earlier.
                            String realAdListUrl = finalAdListUrl;

                            // AdList 가져오기
                            (new HttpRequest()).requestHtml(realAdListUrl, new HttpRequest.Callback() {
                                @Override
                                public void onSuccess(final HttpRequest request) {
                                    // A JSONException in this callback is caught by its own
                                    // handler as -99901 and never reaches the init catch further
                                    // down.
                                    try {
                                        JSONObject adListJo = new JSONObject(request.getHtml());
                                        int errorCode = adListJo.getJSONObject("r").getInt("c");
                                        if (errorCode == 0) {
                                            // May end empty when every item is filtered out, and
                                            // OnSuccess is still called with that empty list.
                                            ArrayList<NASWallAdInfo> adList = new ArrayList<NASWallAdInfo>();

                                            // A missing items array fails the whole request with
                                            // -99901.
                                            JSONArray items = adListJo.getJSONArray("items");
                                            for (int i = 0; i < items.length(); i++) {
                                                JSONObject ad = items.getJSONObject(i);

                                                // Both keys must exist on every item, or the whole
                                                // list fails with -99901.
                                                String installedPkgNames = ad.getString("INSTALLED_PACKAGE_NAME");
                                                String notInstalledPkgNames = ad.getString("NOT_INSTALLED_PACKAGE_NAME");

                                                // 설치된 어플 실행 체크
                                                boolean filtered = false;
                                                // Comma-separated condition: the ad is kept only if
                                                // at least one listed package is installed. For
                                                // example, "a,b" with only b installed keeps it. An
                                                // empty string means no condition.
                                                if (!installedPkgNames.equals("")) {
                                                    // Pieces are not trimmed, so each one is looked up
                                                    // exactly as sent between commas.
                                                    String[] pkgNames = installedPkgNames.split(",");
                                                    // Assumed to fail until a listed package is found
                                                    // installed. The first match clears the flag and
                                                    // stops the scan.
                                                    filtered = true;
                                                    for (int i1 = 0; i1 < pkgNames.length; i1++) {
                                                        if (ReviewResponseHandler.isPackageInstalled(context, pkgNames[i1])) {
                                                            filtered = false;
                                                            break;
                                                        }
                                                    }
                                                }

                                                if (filtered) {
                                                    continue;
                                                }

                                                // 설치 안된 어플 실행되어있는지 체크
                                                filtered = false;
                                                // The opposite condition: the ad is dropped if any
                                                // listed package is installed.
                                                if (!notInstalledPkgNames.equals("")) {
                                                    // Starts from false, and the first installed package
                                                    // in the list drops the ad.
                                                    String[] pkgNames = notInstalledPkgNames.split(",");
                                                    for (int i1 = 0; i1 < pkgNames.length; i1++) {
                                                        if (ReviewResponseHandler.isPackageInstalled(context, pkgNames[i1])) {
                                                            filtered = true;
                                                            break;
                                                        }
                                                    }
                                                }

                                                if (filtered) {
                                                    continue;
                                                }

                                                // Every field read below throws on a missing key or
                                                // wrong type, which discards the whole list, not
                                                // just this item.
                                                int adType = ad.getInt("AD_TYPE_ID");
                                                String adTypeName = ad.getString("AD_TYPE_NAME");
                                                int adTypeChargeId = ad.getInt("AD_TYPE_CHARGE_ID");
                                                String adTypeChargeName = ad.getString("AD_TYPE_CHARGE_NAME");
                                                int joinStatus = ad.getInt("AD_JOIN_STATUS_ID");
                                                boolean isOverChargeLimitTime = ad.getBoolean("IS_OVER_CHARGE_LIMIT_TIME");
                                                int marketId = 0;
                                                // MARKET_ID is read only for type 1. Other types
                                                // keep 0.
                                                if (adType == 1) {
                                                    // Any other type keeps marketId at 0, so the "$"
                                                    // price branch below applies only to type 1 with
                                                    // market 1.
                                                    marketId = ad.getInt("MARKET_ID");
                                                }
                                                boolean isOnline = ad.getBoolean("IS_ONLINE");

                                                int adId = ad.getInt("AD_ID");
                                                String adKey = ad.getString("AD_KEY");
                                                String pkgId = ad.getString("PACKAGE_ID");
                                                String title = ad.getString("TITLE");
                                                String introText = ad.getString("INTRO_TEXT");

                                                // Fallback example: type 2 with AD_TYPE_NAME "A" and
                                                // AD_TYPE_CHARGE_NAME "B" gives "A B". Unlisted
                                                // types such as 4 use the type name alone.
                                                String chargeText = ad.getString("CHARGE_TEXT");
                                                // Fallback text chosen by ad type when the server
                                                // sends an empty CHARGE_TEXT.
                                                if (chargeText.equals("")) {
                                                    switch (adType) {
                                                        case 1:
                                                            chargeText = "다운로드 후 실행하세요.";
                                                            break;
                                                        case 2:
                                                        case 3:
                                                            chargeText = adTypeName + " " + adTypeChargeName;
                                                            break;
                                                        case 5:
                                                            chargeText = "보기";
                                                            break;
                                                        default:
                                                            chargeText = adTypeName;
                                                    }
                                                }

                                                String iconUrl = ad.getString("ICON");
                                                int itemCount = ad.getInt("REWARD");
                                                String itemName = ad.getString("REWARD_UNIT");
                                                int itemPrice = ad.getInt("PRICE");
                                                String displayPrice = ad.getString("OFFER_WALL_DISPLAY_PRICE");
                                                boolean appRunChk = ad.getBoolean("IS_APP_RUN_CHECK");
                                                boolean appRun = ad.getBoolean("IS_APP_RUN");
                                                int timeChargeTypeId = ad.getInt("TIME_CHARGE_TYPE_ID");
                                                int timeChargeCount = ad.getInt("TIME_CHARGE_COUNT");
                                                // The three time-charge values are passed into
                                                // NASWallAdInfo unchanged, and joinAdWithUserData
                                                // later checks the type ID for its launch shortcut.
                                                int timeChargeMaxCount = ad.getInt("TIME_CHARGE_MAX_COUNT");

                                                // 가격 지정
                                                if (displayPrice.equals("")) {
                                                    // For market 1 the price is in thousandths, so 1990
                                                    // shows as "$1.99". Other markets show the raw
                                                    // number. Non-type-1 ads, or a price of 0, get the
                                                    // free label.
                                                    if (adType == 1 && itemPrice != 0) {
                                                        // Double division prints in Java's default form, so
                                                        // 2000 gives "$2.0" and 1500 gives "$1.5".
                                                        if (marketId == 1) {
                                                            displayPrice = "$" + (itemPrice / 1000.0);
                                                        } else {
                                                            // Any market other than 1 shows the raw number, so
                                                            // 1200 becomes "1200".
                                                            displayPrice = "" + itemPrice;
                                                        }
                                                    } else {
                                                        // Reached when the ad is not type 1 or its price is
                                                        // 0, and only if the server sent no display price.
                                                        displayPrice = "무료";
                                                    }
                                                }

                                                // 이미 설치된 앱 광고 처리
                                                if (adType == 1 && ReviewResponseHandler.isPackageInstalled(context, pkgId)) {
                                                    // For an installed type-1 ad: charge type 11 with
                                                    // join status 1 is reported as clicked and dropped
                                                    // when under the time limit and no run is required
                                                    // or seen. Otherwise it stays. Charge type 12 with
                                                    // join status 1 stays, and every other installed
                                                    // type-1 ad is dropped.
                                                    if (adTypeChargeId == 11 && joinStatus == 1) {
                                                        // Example: appRunChk true and appRun true fails this
                                                        // test, so the ad is not reported and is kept in the
                                                        // list.
                                                        if (!isOverChargeLimitTime && (!appRunChk || !appRun)) {
                                                            // Relies on the clickUrl stored from the init reply
                                                            // above, which is why the list is fetched only after
                                                            // init succeeds.
                                                            NASWallUser.reportAdClick(context, adKey);
                                                            continue;
                                                        }
                                                    } else if (adTypeChargeId != 12 || joinStatus != 1) {
                                                        // Drops the ad when either the charge ID is not 12
                                                        // or the join status is not 1.
                                                        continue;
                                                    }
                                                }

                                                // 조인 상태
                                                NASWallAdInfo.JoinStatus aJoinStatus = NASWallAdInfo.JoinStatus.JOIN;
                                                // 0 maps to NO_JOIN, 1 to JOIN unless over the
                                                // limit, and 2 to COMPLETE. Unknown codes stay JOIN.
                                                switch (joinStatus) {
                                                    case 0:
                                                        aJoinStatus = NASWallAdInfo.JoinStatus.NO_JOIN;
                                                        break;
                                                    case 1:
                                                        // Status 1 past the charge time limit counts as
                                                        // NO_JOIN.
                                                        aJoinStatus = (!isOverChargeLimitTime ? NASWallAdInfo.JoinStatus.JOIN : NASWallAdInfo.JoinStatus.NO_JOIN);
                                                        break;
                                                    case 2:
                                                        aJoinStatus = NASWallAdInfo.JoinStatus.COMPLETE;
                                                        break;
                                                }

                                                // 완성된 AdInfo 를 List 에 추가
                                                adList.add(new NASWallAdInfo(adId, adKey, pkgId, title, introText, chargeText, iconUrl, displayPrice, adTypeChargeId, itemCount, itemName, aJoinStatus, isOnline, appRun, isOverChargeLimitTime, timeChargeTypeId, timeChargeCount, timeChargeMaxCount));
                                            }

                                            // Called once, after every item has been filtered and
                                            // built.
                                            if (listener != null) {
                                                listener.OnSuccess(adList);
                                            }
                                        } else {
                                            if (listener != null) {
                                                // The server's own error code is passed through.
                                                listener.OnError(adListJo.getJSONObject("r").getInt("c"));
                                            }
                                        }
                                    } catch (JSONException e) {
                                        if (listener != null) {
                                            // -99901 means the list body could not be parsed or an
                                            // item lacked a field. -99902 is a list network
                                            // failure.
                                            listener.OnError(-99901);
                                        }
                                    }
                                }

                                @Override
                                public void onError(final HttpRequest request) {
                                    if (listener != null) {
                                        listener.OnError(-99902);
                                    }
                                }
                            });
                        } else {
                            // A null url in the init reply leaves the click and join URLs already
                            // stored but fetches no list.
                            isError = true;
                        }
                    } else {
                        // Empty init body. No JSON is parsed, so clickUrl and joinUrl keep their
                        // earlier values.
                        isError = true;
                    }
                } catch (JSONException e) {
                    // Covers an unparseable init body and a missing curl or jurl key.
                    isError = true;
                }

                // Raised once for any unusable init response, as -99903. An init network failure
                // is -99904.
                if (isError) {
                    if (listener != null) {
                        listener.OnError(-99903);
                    }
                }
            }

            @Override
            public void onError(final HttpRequest request) {
                if (listener != null) {
                    listener.OnError(-99904);
                }
            }
        });
    }

    /**
     * -99905 is reported when the root check itself fails.
     */
    @Override
    public void onError() {
        if (listener != null) {
            listener.OnError(-99905);
        }
    }
}
