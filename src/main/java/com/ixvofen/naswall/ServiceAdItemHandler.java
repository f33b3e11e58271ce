/*
 * Turns the service ad list response into NASWallServiceAdInfo objects for the
 * OnServiceAdListListener held by the ServiceAdListHandler that created this callback. It is the
 * last step of requestServiceAdList. The handler supplies the context used for install checks and
 * the listener, and the constructor receives the curl and jurl from the init response. A status
 * r.c of 0 leads to per-item filtering. Any other status is forwarded as the error code, and a
 * failed request is reported as -9022.
 */
package com.ixvofen.naswall;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects every item that passes the install filters, all sharing one jurl and curl. A list left
 * empty by filtering is still delivered through OnSuccess.
 */
public class ServiceAdItemHandler implements HttpRequest.Callback {

    public final ServiceAdListHandler handler;
    public final String curl;
    public final String jurl;

    /**
     * Fields are assigned by position, so callers must pass curl before jurl. ServiceAdListHandler
     * does, and swapping the arguments would give every ad the other url.
     */
    public ServiceAdItemHandler(ServiceAdListHandler handler, String curl, String jurl) {
        this.handler = handler;
        this.curl = curl;
        this.jurl = jurl;
    }

    @Override
    public void onSuccess(HttpRequest httpRequest) {
        try {
            JSONObject root = new JSONObject(httpRequest.getHtml());
            // A missing r object or c key throws and ends as -9021.
            int code = root.getJSONObject("r").getInt("c");

            if (code == 0) {
                ArrayList<NASWallServiceAdInfo> ads = new ArrayList<NASWallServiceAdInfo>();

                JSONArray items = root.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject adJson = items.getJSONObject(i);

                    // All twelve keys are read before any filter runs. A missing key in an item
                    // that would have been filtered out still fails the whole list.
                    int adId = adJson.getInt("AD_ID");
                    String adKey = adJson.getString("AD_KEY");
                    String imageUrl = adJson.getString("IMAGE_1");
                    String marketKey = adJson.getString("MARKET_KEY");
                    int marketId = adJson.getInt("MARKET_ID");
                    String installedPackageName = adJson.getString("INSTALLED_PACKAGE_NAME");
                    String notInstalledPackageName = adJson.getString("NOT_INSTALLED_PACKAGE_NAME");
                    int adTypeId = adJson.getInt("AD_TYPE_ID");
                    String packageId = adJson.getString("PACKAGE_ID");
                    int adTypeChargeId = adJson.getInt("AD_TYPE_CHARGE_ID");
                    int adJoinStatusId = adJson.getInt("AD_JOIN_STATUS_ID");
                    boolean isOverChargeLimit = adJson.getBoolean("IS_OVER_CHARGE_LIMIT_TIME");

                    // An installed type 1 ad is kept only with join status 1 and either charge 12,
                    // or charge 11 already over its charge limit. Charge 11 under the limit
                    // reports an impression and is then skipped.
                    if (adTypeId == 1 && ReviewResponseHandler.isPackageInstalled(handler.context, packageId)) {
                        // Example: an installed type 1 ad with charge 11, join 1 and over its
                        // limit falls through to the list filters below. With charge 11 and join 2
                        // it takes the else-if branch and is skipped because charge is not 12.
                        if (adTypeChargeId == 11 && adJoinStatusId == 1) {
                            if (!isOverChargeLimit) {
                                // The report is sent even though the later package filters never
                                // run for this item. It is fire-and-forget and uses this handler's
                                // curl.
                                AdManager.reportAdImpression(handler.context, curl, adKey);
                                continue;
                            }
                        } else if (adTypeChargeId != 12 || adJoinStatusId != 1) {
                            continue;
                        }
                    }

                    // Needs at least one installed package from the comma-separated list. An empty
                    // string means no requirement.
                    if (!installedPackageName.equals("")) {
                        boolean noInstalled = true;
                        String[] packageNames = installedPackageName.split(",");
                        for (int j = 0; j < packageNames.length; j++) {
                            if (ReviewResponseHandler.isPackageInstalled(handler.context, packageNames[j])) {
                                noInstalled = false;
                                break;
                            }
                        }

                        if (noInstalled) {
                            continue;
                        }
                    }

                    // If any listed package is installed, the item is skipped.
                    if (!notInstalledPackageName.equals("")) {
                        boolean alreadyInstalled = false;
                        String[] packageNames = notInstalledPackageName.split(",");
                        for (int j = 0; j < packageNames.length; j++) {
                            if (ReviewResponseHandler.isPackageInstalled(handler.context, packageNames[j])) {
                                alreadyInstalled = true;
                                break;
                            }
                        }

                        if (alreadyInstalled) {
                            continue;
                        }
                    }

                    // Kept items stay in server order. launchServiceJoinAd later appends
                    // "&isnrwd=1&a=" and the item's key to this jurl.
                    ads.add(new NASWallServiceAdInfo(jurl, curl, adId, adKey, adTypeId, adTypeChargeId, imageUrl, isOverChargeLimit, marketKey, marketId, packageId));
                }

                if (handler.listener != null) {
                    // An empty items array also arrives here as an empty list, not as a separate
                    // no-ad call.
                    handler.listener.OnSuccess(ads);
                }
            } else {
                if (handler.listener != null) {
                    // This reads r.c again and gets the same nonzero value as code.
                    handler.listener.OnError(root.getJSONObject("r").getInt("c"));
                }
            }

        } catch (Exception e) {
            // A parse error in any single item discards the whole list and reports -9021.
            if (handler.listener != null) {
                handler.listener.OnError(-9021);
            }
        }
    }

    @Override
    public void onError(HttpRequest httpRequest) {
        if (handler.listener != null) {
            // -9022 marks a failed list request, while ServiceAdListHandler reports a failed init
            // request as -9024.
            handler.listener.OnError(-9022);
        }
    }
}
