/*
 * Carries the user and targeting parameters from NASWallView's constructor through the root check
 * to the server request. When the check returns, it builds the startup URL, including the
 * isBlueStacks result, and posts it. It passes itself to ServerResponseHandler, so the owner and
 * context reach the reply handling. If the check fails, it hides the owner's spinner and shows the
 * (1) toast.
 */
package com.ixvofen.naswall;

import android.content.Context;
import android.widget.Toast;

public class StartupCallback implements RootChecker.RootCheckCallback {

    public final NASWallView owner;
    public final Context context;
    public final String appKey;
    public final boolean testMode;
    public final String userId;
    public final String userData;
    public final int age;
    public final NASWall.SEX sex;

    public StartupCallback(final NASWallView owner, final Context context, final String appKey  , final boolean testMode, final String userId, final String userData, final int age, final NASWall.SEX sex) {

        this.owner = owner;
        this.context = context;
        this.appKey = appKey;
        this.testMode = testMode;
        this.userId = userId;
        this.userData = userData;
        this.age = age;
        this.sex = sex;

    }

    @Override
    public void onResult(boolean isBlueStacks) {
        String initUrl = NASWallUser.buildInitUrlFromSex(context, appKey, testMode, userId, userData, age, sex, isBlueStacks);
        // The request outcome is reported only through ServerResponseHandler, which hides the
        // spinner on both success and error.
        new HttpRequest().requestHtml(initUrl, HttpRequest.HttpMethod.POST, new ServerResponseHandler(this));
    }

    @Override
    public void onError() {
        NASWallView.hideProgressFor(owner);
        Toast.makeText(context, "(1) 서버에 접속할 수 없습니다.\n잠시 후 다시 이용해주세요.", Toast.LENGTH_SHORT).show();
    }

}
