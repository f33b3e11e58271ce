/*
 * Fetches an ad list in two stages. The first response is a JSON config: its "curl" and "jurl"
 * strings are stored in static fields of AdRequestHelper, and unless its "url" is null, a second
 * GET goes to the URL given at construction. The items in the second response are filtered by
 * which packages are installed on the device. Each kept item becomes a NASWallAdInfo with a
 * computed display price, join status and phrase, and the list goes to the listener's OnSuccess.
 * Failures go to OnError, either as the server's nonzero result code or as one of four fixed
 * negative codes that tell which stage failed; with a null listener both outcomes are dropped.
 */
package com.ixvofen.naswall;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the callback for the first (config) request, and creates its own anonymous callback
 * for the second (list) request.
 */
final class AdListFetcher implements HttpFetcher.FetchCallback {

    /**
     * Used only to check whether packages are installed while filtering items.
     */
    private final Context appContext;
    /**
     * Target of the second request; it is fixed at construction and never read from the config
     * response.
     */
    private final String requestUrl;
    private final NASWall.OnAdListListener adListener;

    /**
     * Only the URL, listener and context are kept; nothing else from the arguments is stored.
     */
    AdListFetcher(ConfigCallback callback, String url, NASWall.OnAdListListener listener,
            Context appContext) {
        this.requestUrl = url;
        this.adListener = listener;
        this.appContext = appContext;
    }

    @Override
    public final void onResponse(HttpFetcher fetcher) {
        boolean failed = false;
        // An empty body counts as a first-stage failure and ends with OnError(-99903).
        if (fetcher.body != "") {
            try {
                JSONObject json = new JSONObject(fetcher.body);
                // Both URLs are stored before "url" is checked, so they are updated even when no
                // list request follows; a missing key throws, which also ends in -99903.
                AdRequestHelper.clickUrl = json.getString("curl");
                AdRequestHelper.joinUrl = json.getString("jurl");
                // isNull is true for a missing key as well as for JSON null; the value itself is
                // only tested, never used as an address.
                if (json.isNull("url")) {
                    failed = true;
                } else {
                    // From here the outcome is reported only by the inner callback, because failed
                    // stays false on this path.
                    HttpFetcher req = new HttpFetcher();
                    req.get(requestUrl, new HttpFetcher.FetchCallback() {

                        // Copies of the outer fields, captured when the callback is created.
                        private final Context appContext = AdListFetcher.this.appContext;
                        private final NASWall.OnAdListListener adListener = AdListFetcher.this.adListener;

                        @Override
                        public final void onResponse(HttpFetcher fetcher) {
                            try {
                                JSONObject json = new JSONObject(fetcher.body);
                                // A result code of 0 in "r"."c" means success; any other code is
                                // passed unchanged to OnError below, and a missing "r" throws and
                                // becomes -99901.
                                if (json.getJSONObject("r").getInt("c") == 0) {
                                    ArrayList<NASWallAdInfo> result = new ArrayList<NASWallAdInfo>();

                                    JSONArray adlist = json.getJSONArray("items");
                                    JSONObject adinfo;
                                    int adTypeId, adTypeChargeId, joinStatusId, marketId;
                                    String adTypeName, adTypeChargeName, adKey, packageName, offerWallDisplayPrice, displayPrice, iconUrl, appTitle, adDesc, adSatisfactionPhrase;
                                    int reward, charge;
                                    String rewardUnitText;
                                    NASWallAdInfo.JoinStatus joinStatus;
                                    int timeChargeTypeId, timeChargeCount;
                                    int timeChargeMaxCount, adId;
                                    boolean isOnline, isOverChargeLimitTime;
                                    boolean isAppRunOverTime, isAppRun;

                                    // Any missing or mistyped field in any item throws out of the
                                    // loop, so no partial list is delivered; the whole response
                                    // becomes -99901.
                                    for (int i = 0; i < adlist.length(); i++) {
                                        adinfo = adlist.getJSONObject(i);
                                        // Both fields are comma-separated package lists, and an
                                        // empty string means no condition of that kind.
                                        String installedPackageNames = adinfo.getString("INSTALLED_PACKAGE_NAME");
                                        String notInstalledPackageNames = adinfo.getString("NOT_INSTALLED_PACKAGE_NAME");

                                        // Skip unless at least one of the required packages is installed
                                        if (!installedPackageNames.equals("")) {
                                            boolean noneInstalled = true;
                                            // The ad is kept if any one listed package is
                                            // installed; for example, with "com.a,com.b" and only
                                            // com.b installed, the loop stops at j=1 and the ad
                                            // passes.
                                            String[] installedPackages = installedPackageNames.split(",");
                                            for (int j = 0; j < installedPackages.length; j++) {
                                                if (ReviewResponseHandler.isPackageInstalled(appContext, installedPackages[j])) {
                                                    noneInstalled = false;
                                                    break;
                                                }
                                            }
                                            if (noneInstalled) {
                                                continue;
                                            }
                                        }

                                        // Skip if any of the excluded packages is installed
                                        if (!notInstalledPackageNames.equals("")) {
                                            boolean anyInstalled = false;
                                            // One installed excluded package is enough to drop the
                                            // ad; for example, "com.a,com.b" with com.a installed
                                            // skips it at j=0.
                                            String[] notInstalledPackages = notInstalledPackageNames.split(",");
                                            for (int j = 0; j < notInstalledPackages.length; j++) {
                                                if (ReviewResponseHandler.isPackageInstalled(appContext, notInstalledPackages[j])) {
                                                    anyInstalled = true;
                                                    break;
                                                }
                                            }
                                            if (anyInstalled) {
                                                continue;
                                            }
                                        }

                                        adTypeId = adinfo.getInt("AD_TYPE_ID");
                                        adTypeName = adinfo.getString("AD_TYPE_NAME");

                                        adTypeChargeId = adinfo.getInt("AD_TYPE_CHARGE_ID");
                                        adTypeChargeName = adinfo.getString("AD_TYPE_CHARGE_NAME");
                                        joinStatusId = adinfo.getInt("AD_JOIN_STATUS_ID");

                                        isOverChargeLimitTime = adinfo.getBoolean("IS_OVER_CHARGE_LIMIT_TIME");
                                        // MARKET_ID is read only for type 1 ads; for the others it
                                        // stays 0 and only affects price formatting, which ignores
                                        // it for them.
                                        marketId = 0;
                                        if (adTypeId == 1) {
                                            marketId = adinfo.getInt("MARKET_ID");
                                        }
                                        isOnline = adinfo.getBoolean("IS_ONLINE");
                                        adId = adinfo.getInt("AD_ID");
                                        adKey = adinfo.getString("AD_KEY");
                                        packageName = adinfo.getString("PACKAGE_ID");
                                        appTitle = adinfo.getString("TITLE");
                                        adDesc = adinfo.getString("INTRO_TEXT");
                                        adSatisfactionPhrase = adinfo.getString("CHARGE_TEXT");
                                        iconUrl = adinfo.getString("ICON");
                                        charge = adinfo.getInt("PRICE");
                                        reward = adinfo.getInt("REWARD");
                                        rewardUnitText = adinfo.getString("REWARD_UNIT");
                                        offerWallDisplayPrice = adinfo.getString("OFFER_WALL_DISPLAY_PRICE");
                                        isAppRunOverTime = adinfo.getBoolean("IS_APP_RUN_CHECK");
                                        isAppRun = adinfo.getBoolean("IS_APP_RUN");
                                        timeChargeTypeId = adinfo.getInt("TIME_CHARGE_TYPE_ID");
                                        timeChargeCount = adinfo.getInt("TIME_CHARGE_COUNT");
                                        timeChargeMaxCount = adinfo.getInt("TIME_CHARGE_MAX_COUNT");


                                        // A non-empty OFFER_WALL_DISPLAY_PRICE always wins.
                                        // Otherwise, paid type 1 ads in market 1 show PRICE/1000
                                        // after a dollar sign (1990 gives "$1.99", 2500 gives
                                        // "$2.5"), other markets show the raw integer ("2500"),
                                        // and free or non-type-1 ads get a fixed string.
                                        if (offerWallDisplayPrice.equals("")) {
                                            if (adTypeId == 1) {
                                                if (charge == 0) {
                                                    displayPrice = "\ubb34\ub8cc";
                                                } else {
                                                    if (marketId == 1) {
                                                        displayPrice = '$' + Double.toString(charge / 1000.0);
                                                    } else {
                                                        displayPrice = Integer.toString(charge);
                                                    }
                                                }
                                            } else {
                                                displayPrice = "\ubb34\ub8cc";
                                            }
                                        } else {
                                            displayPrice = offerWallDisplayPrice;
                                        }

                                        // Already installed app ads are only kept in specific join states
                                        if (adTypeId == 1 && ReviewResponseHandler.isPackageInstalled(appContext, packageName)) {
                                            if (adTypeChargeId == 11 && joinStatusId == 1) {
                                                if (!isOverChargeLimitTime && (!isAppRunOverTime || !isAppRun)) {
                                                    AdRequestHelper.sendClickLog(adKey);
                                                    continue;
                                                }
                                            } else if (adTypeChargeId != 12 || joinStatusId != 1) {
                                                continue;
                                            }
                                        }

                                        // Mapping: 2 gives COMPLETE; 1 gives JOIN, or NO_JOIN once
                                        // the charge time limit is passed; 0 gives NO_JOIN; any
                                        // other value, such as 7, gives JOIN.
                                        switch (joinStatusId) {
                                            case 2:
                                                joinStatus = NASWallAdInfo.JoinStatus.COMPLETE;
                                                break;
                                            case 1:
                                                joinStatus = NASWallAdInfo.JoinStatus.JOIN;
                                                if (isOverChargeLimitTime) {
                                                    joinStatus = NASWallAdInfo.JoinStatus.NO_JOIN;
                                                }
                                                break;
                                            case 0:
                                                joinStatus = NASWallAdInfo.JoinStatus.NO_JOIN;
                                                break;
                                            default:
                                                joinStatus = NASWallAdInfo.JoinStatus.JOIN;
                                                break;
                                        }
                                        // Fallback when CHARGE_TEXT is empty: types 1 and 5 each
                                        // get a fixed text, types 2 and 3 join AD_TYPE_NAME and
                                        // AD_TYPE_CHARGE_NAME with one space, and any other type
                                        // uses AD_TYPE_NAME alone.
                                        if (adSatisfactionPhrase.equals("")) {
                                            switch (adTypeId) {
                                                case 1:
                                                    adSatisfactionPhrase = "\ub2e4\uc6b4\ub85c\ub4dc \ud6c4 \uc2e4\ud589\ud558\uc138\uc694.";
                                                    break;
                                                case 2:
                                                case 3:
                                                    adSatisfactionPhrase = adTypeName + ' ' + adTypeChargeName;
                                                    break;
                                                case 5:
                                                    adSatisfactionPhrase = "\ubcf4\uae30";
                                                    break;
                                                default:
                                                    adSatisfactionPhrase = adTypeName;
                                                    break;
                                            }
                                        }

                                        // Arguments are positional. adTypeId, marketId,
                                        // joinStatusId, isAppRunOverTime and the type names are
                                        // used only for filtering and formatting and are not
                                        // passed on.
                                        result.add(new NASWallAdInfo(
                                                adId,
                                                adKey,
                                                packageName,
                                                appTitle,
                                                adDesc,
                                                adSatisfactionPhrase,
                                                iconUrl,
                                                displayPrice,
                                                adTypeChargeId,
                                                reward,
                                                rewardUnitText,
                                                joinStatus,
                                                isOnline,
                                                isAppRun,
                                                isOverChargeLimitTime,
                                                timeChargeTypeId,
                                                timeChargeCount,
                                                timeChargeMaxCount
                                        ));
                                    }
                                    // The list may be empty when every item was filtered out; it
                                    // is still delivered as a success.
                                    if (adListener != null) {
                                        adListener.OnSuccess(result);
                                    }
                                } else if (adListener != null) {
                                    adListener.OnError(json.getJSONObject("r").getInt("c"));
                                }
                            } catch (JSONException e) {
                                if (adListener != null) {
                                    // Second-stage parse or field failure.
                                    adListener.OnError(-99901);
                                }
                            }
                        }

                        @Override
                        public final void onError() {
                            if (adListener != null) {
                                // Second-stage network failure.
                                adListener.OnError(-99902);
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                failed = true;
            }
        } else {
            failed = true;
        }
        // failed is only set during the first stage; once the second request has started, its
        // callback does the reporting.
        if (failed && adListener != null) {
            adListener.OnError(-99903);
        }
    }

    @Override
    public final void onError() {
        if (adListener != null) {
            // First-stage network failure.
            adListener.OnError(-99904);
        }
    }

}
