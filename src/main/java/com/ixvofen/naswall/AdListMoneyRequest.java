/*
 * Asks the offerwall server for the total reward amount and its unit once RootChecker reports
 * back. onResult builds a GET query from the app version, NASWallUser's hashed user ID and
 * advertising ID, the root and hasBlueStacks flags and the package name. It sends the query
 * through HttpRequest and turns the JSON reply into one OnSuccess or OnError call on the listener.
 * onError handles a failed root check.
 */
package com.ixvofen.naswall;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs after the root check and requests only the total reward amount and unit. No init call is
 * made, so clickUrl and joinUrl are left unchanged.
 */
public final class AdListMoneyRequest implements RootChecker.RootCheckCallback {
    /**
     * Captured at construction and read only when RootChecker later calls onResult or onError, so
     * the context is used after this constructor returns.
     */
    public final Context context;
    public final boolean testMode;
    public final String appKey;
    public final boolean isAuto;
    public final NASWall.OnAdListMoneyListener listener;

    public AdListMoneyRequest(final Context context, final boolean testMode, final String appKey, final boolean isAuto, final NASWall.OnAdListMoneyListener listener) {
        this.context = context;
        this.testMode = testMode;
        this.appKey = appKey;
        this.isAuto = isAuto;
        this.listener = listener;
    }

    @Override
    public void onResult(final boolean hasBlueStacks) {
        // Stays "" when the package lookup throws, and av is then built from that empty value.
        String appVersion = "";
        try {
            appVersion = (context.getPackageManager().getPackageInfo(context.getPackageName(), 0)).versionName;
        }
        catch (PackageManager.NameNotFoundException ignored) {
        }

        // Root status comes from a separate file check. The callback argument supplies only the
        // hasBlueStacks flag.
        final boolean isRooted = RootChecker.hasRootFiles();

        // Carries the same device flags as the ad list request but no age or sex.
        String url = "https://www.offerwall.example/nas/ow/json/app/AdListMoney.json.asp" +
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
                "&owtid=3" +
                "&isoac=" + (isAuto ? "1" : "0") +
                "&app_pkg=" + ReviewResponseHandler.urlEncodeOrEmpty(context.getPackageName());

        (new HttpRequest()).requestHtml(url, new HttpRequest.Callback() {
            @Override
            public void onSuccess(final HttpRequest request) {
                try {
                    // getHtml output goes straight to the parser, so an empty or non-JSON body
                    // throws here and ends as -99911.
                    JSONObject jo = new JSONObject(request.getHtml());
                    // A nonzero r.c is passed through as-is. -99911 means an unparseable body or
                    // missing money/unit field, -99912 a network failure, and -99915 a failed root
                    // check.
                    int errorCode = jo.getJSONObject("r").getInt("c");
                    if (errorCode == 0) {
                        if (listener != null) {
                            listener.OnSuccess(jo.getInt("money"), jo.getString("unit"));
                        }
                    } else {
                        if (listener != null) {
                            // r.c is read again here instead of reusing errorCode. Both reads
                            // return the same value.
                            listener.OnError(jo.getJSONObject("r").getInt("c"));
                        }
                    }
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.OnError(-99911);
                    }
                }
            }

            @Override
            public void onError(final HttpRequest request) {
                // Every listener call is null-guarded, so a null listener makes the whole request
                // silent.
                if (listener != null) {
                    listener.OnError(-99912);
                }
            }
        });
    }

    @Override
    public void onError() {
        if (listener != null) {
            listener.OnError(-99915);
        }
    }
}
