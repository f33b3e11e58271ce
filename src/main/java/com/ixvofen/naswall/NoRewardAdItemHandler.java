/*
 * Handles the ad list response by taking only the first item, applying install-based targeting
 * rules against packages on the device, and building an AdItem that carries the jurl and curl from
 * the init step. Server status is read from r.c: zero with items yields an ad, zero without items
 * yields onNoAd, and any other value is forwarded as the error code.
 */
package com.ixvofen.naswall;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoRewardAdItemHandler implements HttpRequest.Callback {

    public final NoRewardAdListHandler handler;
    public final String jurl;
    public final String curl;

    public NoRewardAdItemHandler(NoRewardAdListHandler handler, String jurl, String curl) {
        this.handler = handler;
        this.jurl = jurl;
        this.curl = curl;
    }

    @Override
    public void onSuccess(HttpRequest httpRequest) {

        try {
            JSONObject root = new JSONObject(httpRequest.getHtml());
            // A missing key or malformed JSON anywhere below throws and ends in OnError(-9021).
            int code = root.getJSONObject("r").getInt("c");

            if (code == 0) {
                JSONArray items = root.getJSONArray("items");
                if (items.length() > 0) {
                    JSONObject adJson = items.getJSONObject(0);

                    String installedPackageName = adJson.getString("INSTALLED_PACKAGE_NAME");
                    String notInstalledPackageName = adJson.getString("NOT_INSTALLED_PACKAGE_NAME");
                    int adTypeId = adJson.getInt("AD_TYPE_ID");
                    String packageId = adJson.getString("PACKAGE_ID");
                    int adJoinStatusId = adJson.getInt("AD_JOIN_STATUS_ID");

                    {
                        // At least one of these comma-separated packages must be installed; if
                        // none is, the method returns with no listener call. An empty string
                        // disables the rule.
                        if (!installedPackageName.equals("")) {
                            boolean noInstalled = true;
                            String[] packageNames = installedPackageName.split(",");
                            for (int i = 0; i < packageNames.length; i++) {
                                if (ReviewResponseHandler.isPackageInstalled(handler.context, packageNames[i])) {
                                    noInstalled = false;
                                    break;
                                }
                            }

                            if (noInstalled) {
                                return;
                            }
                        }

                        // The ad is dropped, again with no callback, when any of these
                        // comma-separated packages is already installed.
                        if (!notInstalledPackageName.equals("")) {
                            boolean alreadyInstalled = false;
                            String[] packageNames = notInstalledPackageName.split(",");
                            for (int i = 0; i < packageNames.length; i++) {
                                if (ReviewResponseHandler.isPackageInstalled(handler.context, packageNames[i])) {
                                    alreadyInstalled = true;
                                    break;
                                }
                            }

                            if (alreadyInstalled) {
                                return;
                            }
                        }

                        // Type 1 ads are also dropped when their own package is installed and the
                        // join status is 1.
                        if (adTypeId == 1
                                && (ReviewResponseHandler.isPackageInstalled(handler.context, packageId) && adJoinStatusId == 1)) {
                            return;
                        }

                    }

                    // These fields are read only after the filters pass, so a missing one is not
                    // noticed for a dropped ad.
                    int adId = adJson.getInt("AD_ID");
                    String adKey = adJson.getString("AD_KEY");
                    int adTypeChargeId = adJson.getInt("AD_TYPE_CHARGE_ID");
                    String imageUrl = adJson.getString("IMAGE_1");
                    boolean isOverChargeLimit = adJson.getBoolean("IS_OVER_CHARGE_LIMIT_TIME");
                    String marketKey = adJson.getString("MARKET_KEY");
                    int marketId = adJson.getInt("MARKET_ID");

                    AdItem item = new AdItem(handler.adType, jurl, curl, adId, adKey, adTypeId, adTypeChargeId, imageUrl, isOverChargeLimit, marketKey, marketId, packageId);

                    if (handler.listener != null) {
                        handler.listener.onAdLoaded(item);
                    }
                } else {
                    if (handler.listener != null) {
                        handler.listener.onNoAd();
                    }
                }
            } else {
                if (handler.listener != null) {
                    handler.listener.OnError(root.getJSONObject("r").getInt("c"));
                }
            }

        } catch (Exception e) {
            if (handler.listener != null) {
                handler.listener.OnError(-9021);
            }
        }
    }

    /**
     * -9022 marks a failed list request, distinct from -9021 for a bad response.
     */
    @Override
    public void onError(HttpRequest httpRequest) {
        if (handler.listener != null) {
            handler.listener.OnError(-9022);
        }
    }
}
