/*
 * Parses the init server's JSON reply and configures the AdView from it. It sets the click,
 * return-function and join URLs, then the close-button size and margins. It then either fetches
 * the close-button image or shows the button directly, and finally loads the wall page into the
 * WebView. openType chooses the page key, url for 0 and csurl for 1. A missing page key, an
 * unknown openType, a JSON error or a failed request ends in an error toast and the activity
 * finishing.
 */
package com.ixvofen.naswall;

import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseCallback implements HttpRequest.Callback {

	public final AdRequestCallback requestCallback;

	public JsonResponseCallback(final AdRequestCallback requestCallback) {

		this.requestCallback = requestCallback;
	}

	@Override
	public void onSuccess(HttpRequest httpRequest) {
		JSONObject json;
		// Gathers every failure path so that the toast and finish happen in one place after
		// parsing.
		boolean isError = false;

		if (httpRequest.getHtml() != "") {
			try {
				json = new JSONObject(httpRequest.getHtml());

				if (!json.isNull("curl")) {
					AdView.setClickUrl(requestCallback.handler, json.getString("curl"));
				}

				if (!json.isNull("rfn")) {
					AdView.setReturnFunctionName(requestCallback.handler, json.getString("rfn"));
				}

				if (!json.isNull("jurl")) {
					AdView.setJoinUrl(requestCallback.handler, json.getString("jurl"));
				}

				// Each cbtn field is optional; an absent one keeps the AdView's current value,
				// which the layout step below then reuses.
				if (!json.isNull("cbtn")) {
					JSONObject closeButton = json.getJSONObject("cbtn");
					if (!closeButton.isNull("u")) {
						AdView.setCloseButtonImageUrl(requestCallback.handler, closeButton.getString("u"));
					}

					if (!closeButton.isNull("w")) {
						AdView.setCloseButtonWidth(requestCallback.handler, closeButton.getInt("w"));
					}

					if (!closeButton.isNull("h")) {
						AdView.setCloseButtonHeight(requestCallback.handler, closeButton.getInt("h"));
					}

					if (!closeButton.isNull("t")) {
						AdView.setCloseButtonTop(requestCallback.handler, closeButton.getInt("t"));
					}

					if (!closeButton.isNull("r")) {
						AdView.setCloseButtonRight(requestCallback.handler, closeButton.getInt("r"));
					}

					// Sizes arrive in dp and are turned into pixels with the screen density. For
					// example, w=30 on a density-2.0 screen gives 60 pixels, with any fraction
					// dropped by the int cast.
					RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) AdView.getCloseButton(requestCallback.handler)
							.getLayoutParams();
					closeParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
							AdView.getCloseButtonWidth(requestCallback.handler), requestCallback.activity.getResources().getDisplayMetrics());
					closeParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
							AdView.getCloseButtonHeight(requestCallback.handler),
							requestCallback.activity.getResources().getDisplayMetrics());
					closeParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
							AdView.getCloseButtonTop(requestCallback.handler), requestCallback.activity.getResources().getDisplayMetrics());
					closeParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
							AdView.getCloseButtonRight(requestCallback.handler),
							requestCallback.activity.getResources().getDisplayMetrics());
				}
				// With an image URL, the button becomes visible only once the image request
				// finishes, in BitmapResponseCallback; without one it is shown at once.
				if (AdView.getCloseButtonImageUrl(requestCallback.handler) != null && AdView.getCloseButtonImageUrl(requestCallback.handler) != "") {
					HttpRequest imageRequest = new HttpRequest();
					imageRequest.requestData(AdView.getCloseButtonImageUrl(requestCallback.handler), new BitmapResponseCallback(this));
				} else {
					AdView.getCloseButton(requestCallback.handler).setVisibility(View.VISIBLE);
				}

				WebView webView;
				// openType 0 appends owtid=1 after an ampersand, so url is expected to already
				// carry a query string; 1 loads csurl as is.
				switch (requestCallback.openType) {
					case 0:
						if (json.isNull("url")) {
							isError = true;
						} else {
							webView = AdView.getWebView(requestCallback.handler);
							webView.loadUrl(json.getString("url") + "&owtid=1");
						}
						break;
					case 1:
						if (json.isNull("csurl")) {
							isError = true;
						} else {
							webView = AdView.getWebView(requestCallback.handler);
							webView.loadUrl(json.getString("csurl"));
						}
						break;
					default:
						isError = true;
				}
			} catch (JSONException e) {
				isError = true;
			}
		} else {
			isError = true;
		}
		// Error (3) covers a reply that arrived but could not be used; (2) in onError covers the
		// request itself failing.
		if (isError) {
			Toast.makeText(requestCallback.activity,
					"(3) \uc11c\ubc84\uc5d0 \uc811\uc18d\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.\n\uc7a0\uc2dc \ud6c4 \ub2e4\uc2dc \uc774\uc6a9\ud574\uc8fc\uc138\uc694.",
					Toast.LENGTH_SHORT).show();
			requestCallback.activity.finish();
		}
	}

	@Override
	public void onError(HttpRequest httpRequest) {

		Toast.makeText(AdView.getActivity(requestCallback.handler),
				"(2) \uc11c\ubc84\uc5d0 \uc811\uc18d\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.\n\uc7a0\uc2dc \ud6c4 \ub2e4\uc2dc \uc774\uc6a9\ud574\uc8fc\uc138\uc694.",
				Toast.LENGTH_SHORT).show();
		AdView.getActivity(requestCallback.handler).finish();
	}
}
