/*
 * setUpBrowser must run first, from the activity's creation. It creates the web view that
 * goBackIfPossible checks for null, so back before setup simply reports false.
 */
package com.ixvofen.naswall;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

/**
 * The content of the NASWallBrowser activity: one CustomWebView that opens the page the activity
 * was started with, and goes back through its history on the back key.
 */
final class WallBrowser {

	private final Activity activity;

	CustomWebView webView = null;

	WallBrowser(Activity activity) {
		this.activity = activity;
	}

	void setUpBrowser(Bundle savedInstanceState) {
		webView = new CustomWebView(activity);
		activity.setContentView(webView);

		// A saved history is restored; otherwise the page of the intent's data is opened
		if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
			Uri page = activity.getIntent().getData();
			if (page != null) {
				webView.loadUrl(page.toString());
			}
		}
	}

	// False when there is no page to go back to, so the activity closes
	boolean goBackIfPossible() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}
}
