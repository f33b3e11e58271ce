/*
 * Decides whether the device looks rooted, either from a fixed path list (hasRootFiles) or from
 * lists fetched from the server (checkRoot). checkRoot fetches JSON holding a package list and a
 * path list. It tests paths first and packages only when no path matched, then reports exactly one
 * result or one error through RootCheckCallback. Every check comes down to File.exists or a
 * PackageManager lookup.
 */
package com.ixvofen.naswall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RootChecker {

    public static final String EMPTY = "";
    public static final String SU_BIN_PATH = "/system/bin/su";
    public static final String SU_XBIN_PATH = "/system/xbin/su";
    public static final String SUPERUSER_APK_PATH = "/system/app/SuperUser.apk";
    @SuppressLint("SdCardPath") public static final String SU_APP_DATA_PATH = "/data/data/com.noshufou.android.su";

    /**
     * ROOT_PATHS is public and not final, so callers can replace it, and hasRootFiles uses
     * whatever the array holds at the time of the call.
     */
    public static String[] ROOT_PATHS = new String[] {
            RootChecker.SU_BIN_PATH,
            RootChecker.SU_XBIN_PATH,
            RootChecker.SUPERUSER_APK_PATH,
            RootChecker.SU_APP_DATA_PATH
    };

    /**
     * Stops at the first existing path; an empty array gives false.
     */
    public static boolean hasRootFiles() {
        for (String path: ROOT_PATHS) {
            if (fileExists(path)) {
                return true;
            }
        }
        return false;
    }

    public interface RootCheckCallback {
        void onResult(boolean isRoot);
        void onError();
    }

    public static void checkRoot(final Context context, final RootCheckCallback callback) {

        // With a null context or callback, no request is made and nothing is ever reported.
        if (context == null || callback == null) {
            return;
        }

        // 서버에 데이터 요청
        HttpRequest req = new HttpRequest();
        req.requestHtml("https://www.service.example/nas/ow/json/app/rootcheckinfo.json.asp", new HttpRequest.Callback() {

            @Override
            public void onSuccess(HttpRequest sender) {

                String json = sender.getHtml();
                boolean rooted = false;

                try {

                    JSONObject info = new JSONObject(json);
                    // Both keys must hold arrays. A missing key or a non-JSON body throws
                    // JSONException, which leads to onError rather than a result, even if the
                    // other list alone would have matched.
                    JSONArray rootPackageList = info.getJSONArray("arrPackageList");
                    JSONArray rootPathList = info.getJSONArray("arrFilePathList");

                    // check if file exists
                    for (int i = 0; i < rootPathList.length(); i++) {
                        if (isRootFile(rootPathList.getString(i))) {
                            rooted = true;
                            break;
                        }
                    }

                    // check if package exists
                    if (!rooted) {
                        // Packages are checked only when no path matched, because one hit already
                        // settles the answer.
                        for (int i = 0; i < rootPackageList.length(); i++) {
                            if (isRootPackage(context, rootPackageList.getString(i))) {
                                rooted = true;
                                break;
                            }
                        }
                    }

                    // callback
                    callback.onResult(rooted);

                }
                catch (JSONException e) {
                    // An error here means no onResult call at all, so callers must treat onError
                    // as the end of the check.
                    callback.onError();
                }

            }

            @Override
            public void onError(HttpRequest sender) {
                callback.onError();
            }
        });

    }

    public static boolean isRootFile(String fullFileName) {
        return fileExists(fullFileName);
    }

    public static boolean isRootPackage(Context context, String packageName) {
        return isPackageInstalled(context, packageName);
    }

    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * A successful getPackageInfo call means the package is installed. NameNotFoundException is
     * the only way to get false, and the returned info is not used.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

}
