/*
 * Processes the server's install-check reply. For each item whose PACKAGE_ID is installed, it
 * sends a GET to curl plus "&a=" and the item's AD_KEY and counts the hit, then stores the flag as
 * false only when every listed item was installed. onSuccess and onResponse run the same steps for
 * the two HTTP classes. Each first clears its own in-flight request field and writes the flag
 * through its own store. A failed list request leaves the flag untouched.
 */
package com.ixvofen.naswall;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the install-check list. Each listed package found installed is reported to curl, and
 * afterwards the install-check flag is set or cleared. The same logic serves both HTTP classes:
 * HttpRequest for NASWallUser, HttpFetcher for AdRequestHelper.
 */
public final class InstallCheckCallback implements HttpRequest.Callback, HttpFetcher.FetchCallback {
    public final Context context;

    public InstallCheckCallback(final Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(final HttpRequest request) {
        NASWallUser.setPendingRequest(null);
        try {
            JSONObject jo = new JSONObject(request.getHtml());
            // A reply without curl or items is ignored, so the flag keeps its previous value. A
            // malformed item throws JSONException, which stops the loop before the flag is
            // written, though reports already sent still go out.
            if (!jo.isNull("curl") && !jo.isNull("items")) {
                final String curl = jo.getString("curl");
                JSONArray instCheckItems = jo.getJSONArray("items");
                int totalCheckItemCount = instCheckItems.length();
                int installedCheckItemCount = 0;
                for (int i = 0; i < instCheckItems.length(); i++) {
                    JSONObject checkItem = instCheckItems.getJSONObject(i);
                    // 설치 여부 체크
                    if (ReviewResponseHandler.isPackageInstalled(context, checkItem.getString("PACKAGE_ID"))) {
                        installedCheckItemCount++;
                        // 설치 확인 콜백
                        (new HttpRequest()).requestHtml(curl + "&a=" + checkItem.getString("AD_KEY"), new HttpRequest.Callback() {
                            @Override
                            public void onSuccess(final HttpRequest request) {
                            }

                            @Override
                            public void onError(final HttpRequest request) {
                                // These reports finish after the flag is written below, so a
                                // failed report sets the flag back to true even when every item
                                // was installed.
                                NASWallUser.setInitInstallChecked(context, true);
                            }
                        });
                    }
                }
                // Three items with two installed give 2 != 3, so the flag is true. An empty items
                // array gives 0 == 0, so the flag is false and checking stops.
                if (totalCheckItemCount == installedCheckItemCount) {
                    NASWallUser.setInitInstallChecked(context, false);
                } else {
                    NASWallUser.setInitInstallChecked(context, true);
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(final HttpRequest request) {
    }

    @Override
    public void onResponse(HttpFetcher response) {
        // Cleared first so AdRequestHelper can start a new check; the steps below mirror
        // onSuccess.
        AdRequestHelper.installCheckRequest = null;
        try {
            JSONObject rootObject = new JSONObject(response.body);
            if (rootObject.isNull("curl")) return;
            if (rootObject.isNull("items")) return;
            String transUrl = rootObject.getString("curl");
            JSONArray itemArray = rootObject.getJSONArray("items");
            final int checkCount = itemArray.length();
            int checkHitCount = 0;
            for (int i = 0; i < itemArray.length(); i++) {
                JSONObject itemObject = itemArray.getJSONObject(i);
                if (ReviewResponseHandler.isPackageInstalled(context, itemObject.getString("PACKAGE_ID"))) {
                    checkHitCount++;
                    HttpFetcher transFetcher = new HttpFetcher();
                    transFetcher.get(transUrl + "&a=" + itemObject.getString("AD_KEY"), new HttpFetcher.FetchCallback() {
                        private final Context ctx = context;

                        @Override
                        public void onResponse(HttpFetcher response) {
                        }

                        @Override
                        public void onError() {
                            // As in onSuccess, this can run after the final flag write and set it
                            // back to true.
                            AdRequestHelper.saveInstallCheckFlag(ctx, true);
                        }
                    });
                }
            }
            // Keep checking on later starts unless every listed app was found installed
            if (checkCount == checkHitCount) {
                AdRequestHelper.saveInstallCheckFlag(context, false);
            } else {
                AdRequestHelper.saveInstallCheckFlag(context, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError() {
    }
}
