/*
 * Turns the server's startup reply into NASWallView state. It always hides the spinner first. It
 * then copies the optional JSON fields into the owner's click URL, JS callback and jump URL, and
 * opens the first tab. A reply counts as usable only when it parses and carries url. Otherwise,
 * and on a transport error, a short toast is shown whose numeric prefix tells the failure apart
 * from the StartupCallback one.
 */
package com.ixvofen.naswall;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponseHandler implements HttpRequest.Callback {

    public final StartupCallback startup;

    public ServerResponseHandler(final StartupCallback startup) {

        this.startup = startup;

    }

    @Override
    public void onSuccess(HttpRequest sender) {

        NASWallView.hideProgressFor(startup.owner);
        boolean err = false;
        if (sender.getHtml() != "") {
            try {
                JSONObject response = new JSONObject(sender.getHtml());
                // isNull is true for a missing key and for an explicit JSON null alike, so either
                // leaves the earlier value untouched.
                if (!response.isNull("curl")) {
                    NASWallView.setClickUrl(startup.owner, response.getString("curl"));
                }
                if (!response.isNull("rfn")) {
                    // 콜백
                    NASWallView.setJsCallback(startup.owner, response.getString("rfn"));
                }
                if (!response.isNull("jurl")) {
                    // 점프 주소
                    NASWallView.setJumpUrl(startup.owner, response.getString("jurl"));
                }
                if (!response.isNull("url")) {
                    BrowserWebView tab = NASWallView.createTab(startup.owner);
                    // The fixed owtid parameter is appended verbatim with a leading ampersand.
                    tab.loadUrl(response.getString("url") + "&owtid=2");
                }
                else {
                    // Fields stored above stay set even though a reply without url is treated as
                    // an error.
                    err = true;
                }
            }
            catch (JSONException e) {
                err = true;
            }
        }
        else {
            err = true;
        }

        if (err) {
            Toast.makeText(startup.context, "(3) 서버에 접속할 수 없습니다.\n잠시 후 다시 이용해주세요.", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onError(HttpRequest sender) {
        NASWallView.hideProgressFor(startup.owner);
        Toast.makeText(startup.context, "(2) 서버에 접속할 수 없습니다.\n잠시 후 다시 이용해주세요.", Toast.LENGTH_SHORT).show();
    }
}
