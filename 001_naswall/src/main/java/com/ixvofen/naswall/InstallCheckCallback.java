package com.ixvofen.naswall;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class InstallCheckCallback implements HttpFetcher.ResponseCallback {

    private final Context context;

    InstallCheckCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onResponse(HttpFetcher response) {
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
                    transFetcher.get(transUrl + "&a=" + itemObject.getString("AD_KEY"), new HttpFetcher.ResponseCallback() {
                        private final Context ctx = context;

                        @Override
                        public void onResponse(HttpFetcher response) {
                        }

                        @Override
                        public void onError() {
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
