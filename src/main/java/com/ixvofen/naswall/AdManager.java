/*
 * Runs the client side of a non-reward ad flow: it builds the device-profile request URL, starts
 * the callback chains that fill a static per-type ad cache, shows a cached full-screen ad, and
 * turns a clicked ad into an activity launch. Loading passes from requestNoRewardAd to
 * NoRewardAdListHandler, NoRewardAdItemHandler and NoRewardAdLoadHandler, which caches the item
 * and fetches its image. The adCache array is the shared state, indexed by AdType ordinal.
 * Launching first asks the server for a landing URL, then starts an activity from it.
 */
package com.ixvofen.naswall;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URISyntaxException;

public final class AdManager {

    /**
     * Receives the parsed ad before any image is fetched; NoRewardAdLoadHandler implements it to
     * cache the item and then report to an AdLoadListener. Its methods repeat AdLoadListener's, so
     * one implementation serves both.
     */
    public interface NoRewardAdListener extends AdLoadListener {

        public void onAdLoaded(AdItem ad);

        public void onNoAd();

        public void OnError(int code);
    }

    /**
     * When reached through loadAd, onAdLoaded comes only after the ad's image has been decoded and
     * set on the cached item.
     */
    public interface AdLoadListener {

        public void onNoAd();

        public void onAdLoaded(AdItem item);

        public void OnError(int code);
    }

    /**
     * Result of launchAdAction: onAdLaunched after an activity was started, otherwise OnError with
     * a negative local code.
     */
    public interface AdLaunchListener {

        public void onAdLaunched(AdItem item);

        public void OnError(int code);
    }

    /**
     * Declaration order matters: each ordinal indexes adCache and, plus one, is sent as nrdtid, so
     * FULL_SCREEN (ordinal 2) uses slot 2 and sends nrdtid=3. Reordering constants changes both.
     */
    public enum AdType {
        LOCK_SCREEN,
        BANNER,
        FULL_SCREEN,
        SERVICE_BANNER
    }

    /**
     * With four types only slots 0 to 3 are used. A slot holds the last loaded ad of its type and
     * is emptied by loadAd, clearAd and closing the full-screen dialog.
     */
    public static AdItem[] adCache = new AdItem[10];

    public static AdItem[] getAdCache() {
        return adCache;
    }

    /**
     * Builds an Intent from the server's landing URI but requires the BROWSABLE category, removes
     * any explicit component and selector, and masks off URI grant flags, so the launch goes
     * through normal resolution to activities accepting browsable links. Throws URISyntaxException
     * for a malformed URI.
     */
    private static Intent parseLandingIntent(String uri) throws URISyntaxException {
        Intent intent = Intent.parseUri(uri, 0);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        // setSelector exists only from API 15, so it is skipped on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            intent.setSelector(null);
        }
        // Clears only the four grant flags and keeps every other flag the URI carried.
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        return intent;
    }

    /**
     * Most free-text values go through urlEncodeOrEmpty; appKey, the user id helpers, the ad id
     * and numbers are appended as returned. testMode adds tm=1, and the boolean flags become 1 or
     * 0.
     */
    public static String buildRequestUrl(Context context, AdType type, String appKey, boolean testMode, String uid, String ud, int age, int sex, boolean isBlueStacks) {
        String appVersion = "";
        int appcode = 0;
        // If the package lookup fails, av is sent empty and ac as 0.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
            appcode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // A non-empty Android ID is sent Base64 encoded without line breaks under gaid; an empty
        // one is sent as is.
        String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(), "android_id");
        if (!androidId.equals("")) {
            androidId = Base64.encodeToString(androidId.getBytes(), Base64.NO_WRAP);
        }

        boolean isRooted = RootChecker.hasRootFiles();

        return "https://www.appang.kr/nas/ow/init_NoReward.asp?sdkv=16&app=1&os=a" +
                (testMode ? "&tm=1" : "")
                + "&av=" + ReviewResponseHandler.urlEncodeOrEmpty(appVersion)
                + "&ac=" + appcode
                + ""
                + "&ap=" + appKey
                + "&u=" + NASWallUser.getHashedUserId(context)
                + "&u2=" + NASWallUser.getBase64UserId(context)
                + "&ua=" + NASWallUser.getAdvertisingId(context)
                + "&gaid=" + androidId
                + "&uid=" + ReviewResponseHandler.urlEncodeOrEmpty(uid)
                + "&ud=" + ReviewResponseHandler.urlEncodeOrEmpty(ud)
                + "&isr=" + (isRooted ? "1" : "0")
                + "&isb=" + (isBlueStacks ? "1" : "0")
                + "&ta=" + age
                + "&ts=" + sex
                + "&nrdtid=" + (type.ordinal() + 1) //1=LOCKSCREEN, 2=BANNER, 3=FULL_SCREEN, 4=SERVICE_BANNER
                + "&bat_tech=" + ReviewResponseHandler.urlEncodeOrEmpty(NASWallUser.getBatteryTechnology())
                + "&bat_temp=" + NASWallUser.getBatteryTemperature()
                + ""
                + "&bat_health=" + NASWallUser.getBatteryHealth()
                + ""
                + "&dev_osver=" + ReviewResponseHandler.urlEncodeOrEmpty(Build.VERSION.RELEASE)
                + "&dev_manu=" + ReviewResponseHandler.urlEncodeOrEmpty(Build.MANUFACTURER)
                + "&dev_model=" + ReviewResponseHandler.urlEncodeOrEmpty(Build.MODEL)
                + "&dev_mac=" + ReviewResponseHandler.urlEncodeOrEmpty(NASWallUser.getBase64MacAddress(context))
                + "&dev_wifi_ssid=" + ReviewResponseHandler.urlEncodeOrEmpty(NASWallUser.getWifiSsid(context))
                + "&app_pkg=" + ReviewResponseHandler.urlEncodeOrEmpty(context.getPackageName());
    }

    /**
     * Emptying the slot first makes hasAd false until the new ad arrives; NoRewardAdLoadHandler
     * fills it again on success.
     */
    public static void loadAd(final Context context, final AdType type, final String appKey, final int age, final int sex, final AdLoadListener listener) {

        adCache[type.ordinal()] = null;

        requestNoRewardAd(context, type, appKey, age, sex, new NoRewardAdLoadHandler(type, listener));
    }

    public static void clearAd(AdType type) {
        adCache[type.ordinal()] = null;
    }

    /**
     * True as soon as the parsed item is stored, which is before its image download finishes.
     */
    public static boolean hasAd(AdType type) {
        return adCache[type.ordinal()] != null;
    }

    /**
     * Does nothing, and calls no listener, when no full-screen ad is cached; otherwise shows it in
     * an AdDialog and then sends a show report whose response is ignored.
     */
    public static void showFullScreenAd(Context context, String appKey, final NASWall.OnCloseFullScreenAdListener listener) {
        if (hasAd(AdType.FULL_SCREEN)) {
            Dialog dialog = new AdDialog(context, adCache[AdType.FULL_SCREEN.ordinal()], new NASWall.OnCloseFullScreenAdListener() {
                @Override
                public void OnClose() {
                    // Clearing on close means the same ad cannot be shown twice without a new
                    // loadAd.
                    AdManager.clearAd(AdType.FULL_SCREEN);

                    if (listener != null) {
                        listener.OnClose();
                    }
                }
            });

            dialog.show();

            String url = "https://www.appang.kr/nas/ow/json/app/AdShow_2.json.asp?ap=" + appKey + "&a=" + adCache[AdType.FULL_SCREEN.ordinal()].getAdKey() + "&u=" + NASWallUser.getHashedUserId(context) + "&nrdtid=" + (AdType.FULL_SCREEN.ordinal() + 1);
            HttpRequest httpRequest = new HttpRequest();

            httpRequest.requestHtml(url, new HttpRequest.Callback() {

                @Override
                public void onSuccess(HttpRequest httpRequest) {
                }

                @Override
                public void onError(HttpRequest httpRequest) {
                }
            });
        }
    }

    /**
     * The fixed arguments mean no test mode, uid "", ud "b" and isb=0; NoRewardAdListHandler
     * continues with the response.
     */
    public static void requestNoRewardAd(Context context, final AdType type, String appKey, int age, int sex, final NoRewardAdListener listener) {
        ConfigStore.putInt("target.age", age);
        ConfigStore.putInt("target.sex", sex);

        String url = buildRequestUrl(context, type, appKey, false, "", "b", age, sex, false);

        HttpRequest httpRequest = new HttpRequest();
        httpRequest.requestHtml(url, HttpRequest.HttpMethod.POST, new NoRewardAdListHandler(context, appKey, age, sex, type, listener));
    }

    /**
     * Same init request for SERVICE_BANNER, but ServiceAdListHandler handles the response and
     * adCache is not touched.
     */
    public static void requestServiceAdList(Context context, String appKey, int age, int sex, final NASWall.OnServiceAdListListener listener) {
        ConfigStore.putInt("target.age", age);
        ConfigStore.putInt("target.sex", sex);

        String url = buildRequestUrl(context, AdType.SERVICE_BANNER, appKey, false, "", "b", age, sex, false);

        HttpRequest httpRequest = new HttpRequest();
        httpRequest.requestHtml(url, HttpRequest.HttpMethod.POST, new ServiceAdListHandler(context, appKey, age, sex, listener));
    }

    /**
     * Fire-and-forget: adKey is appended to the server-given curl and both outcomes are ignored.
     */
    public static void reportAdImpression(Context context, String curl, String adKey) {
        String url = curl + "&a=" + adKey;
        HttpRequest httpRequest = new HttpRequest();

        httpRequest.requestHtml(url, new HttpRequest.Callback() {
            @Override
            public void onSuccess(HttpRequest httpRequest) {
            }

            @Override
            public void onError(HttpRequest httpRequest) {
            }
        });
    }

    /**
     * Asks the jump URL, marked isnrwd=1, for a landing URL and starts an activity for it. A
     * non-zero result or failed start gives -9902, unparsable JSON -9903, a failed request -9904.
     */
    public static void launchAdAction(final Context context, final AdItem item, final AdLaunchListener listener) {

        String url = item.getJumpUrl() + "&isnrwd=1&a=" + item.getAdKey();
        HttpRequest httpRequest = new HttpRequest();

        httpRequest.requestHtml(url, new HttpRequest.Callback() {
            @Override
            public void onSuccess(HttpRequest httpRequest) {
                try {
                    JSONObject root = new JSONObject(httpRequest.getHtml());
                    int code = root.getInt("result");
                    boolean launched = false;

                    // Any exception while starting is swallowed and leaves launched false, which
                    // becomes -9902 below.
                    if (code == 0) {
                        try {
                            Intent intent = null;
                            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                            // With the keyguard restricting input, the landing URL goes to the
                            // SDK's own activity in the rurl extra instead of being resolved
                            // directly.
                            if (keyguardManager.inKeyguardRestrictedInputMode()) {
                                intent = new Intent(context, NASWallBatGoActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                intent.putExtra("rurl", root.getString("url"));

                                context.startActivity(intent);
                                launched = true;
                            } else {
                                intent = parseLandingIntent(root.getString("url"));

                                if (intent != null) {
                                    context.startActivity(intent);
                                    launched = true;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    if (launched) {
                        // Install Check
                        if (item.getAdTypeChargeId() == 11) {
                            JSONArray instCheckList;
                            // Finds the first entry with this ad id so it is replaced rather than
                            // duplicated; entries that are not JSON objects are skipped.
                            int foundIdx = -1;
                            instCheckList = ConfigStore.getJSONArray("inst.chk" + context.getPackageName(), new JSONArray());
                            for (int i = 0; i < instCheckList.length(); i++) {
                                try {
                                    if (instCheckList.getJSONObject(i).getInt("id") == item.getAdId()) {
                                        foundIdx = i;
                                        break;
                                    }
                                } catch (JSONException e) {
                                    continue;
                                }
                            }

                            // Rebuilds the list without the found index, also dropping entries
                            // that fail to read as objects. Example: ids [5, 7, 9] with a click on
                            // ad 7 become [5, 9], then the new entry is appended to give [5, 9,
                            // 7].
                            if (foundIdx > -1) {
                                JSONArray destJsonArray = new JSONArray();
                                for (int i = 0; i < instCheckList.length(); i++) {
                                    if (i != foundIdx) {
                                        try {
                                            destJsonArray.put(instCheckList.getJSONObject(i));
                                        } catch (JSONException e) {
                                        }
                                    }
                                }
                                instCheckList = destJsonArray;
                            }

                            String url = item.getClickUrl() + "&a=" + item.getAdKey();
                            // A put failure leaves a partial entry that is still appended and
                            // stored.
                            JSONObject adInstInfo = new JSONObject();

                            try {
                                adInstInfo.put("id", item.getAdId());
                                adInstInfo.put("p", item.getPackageId());
                                adInstInfo.put("u", url);
                                adInstInfo.put("t", System.currentTimeMillis());
                            } catch (Exception e) {
                            }
                            instCheckList.put(adInstInfo);

                            ConfigStore.putJSONArray("inst.chk" + context.getPackageName(), instCheckList);
                        }
                    }

                    if (listener != null) {
                        if (launched) {
                            listener.onAdLaunched(item);
                        } else {
                            listener.OnError(-9902);
                        }
                    }
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.OnError(-9903);
                    }
                }
            }

            @Override
            public void onError(HttpRequest httpRequest) {
                if (listener != null) {
                    listener.OnError(-9904);
                }
            }
        });
    }

    /**
     * Same landing flow for a service ad, without the lock-screen branch or install tracking. A
     * non-zero server result goes to OnError as is, and a successful launch makes no callback.
     */
    public static void launchServiceJoinAd(final Context context, final NASWallServiceAdInfo ad, final NASWall.OnServiceJoinAdListener listener) {
        String url = ad.getJurl() + "&isnrwd=1&a=" + ad.getAdKey();
        HttpRequest httpRequest = new HttpRequest();

        httpRequest.requestHtml(url, new HttpRequest.Callback() {
            @Override
            public void onSuccess(HttpRequest httpRequest) {
                try {
                    JSONObject root = new JSONObject(httpRequest.getHtml());
                    int code = root.getInt("result");
                    if (code != 0) {
                        if (listener != null) {
                            listener.OnError(ad, code);
                        }
                        return;
                    }

                    boolean launched = false;
                    try {
                        Intent intent = parseLandingIntent(root.getString("url"));

                        if (intent != null) {
                            context.startActivity(intent);
                            launched = true;
                        }
                    } catch (Exception e) {
                    }

                    // -9902: nothing was started
                    if (listener != null && !launched) {
                        listener.OnError(ad, -9902);
                    }
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.OnError(ad, -9903);
                    }
                }
            }

            @Override
            public void onError(HttpRequest httpRequest) {
                if (listener != null) {
                    listener.OnError(ad, -9904);
                }
            }
        });
    }

}
