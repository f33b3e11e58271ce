/*
 * Adapts NasWebViewClient's WebViewListener to WallWebViewListener. setListener wraps the given
 * listener in an anonymous WebViewListener, and each method forwards to the method of the same
 * purpose with this client passed first. allowUrl and the getters return exactly what the wrapped
 * listener returns. Some names differ: onPageStart, onPageEnd, onClose and getActivity map to
 * onPageStarted, onPageFinished, onWindowClosed and getHostActivity.
 */
package com.ixvofen.naswall;

import android.app.Activity;

/**
 * NasWebViewClient as BrowserWebView uses it: the same naswallprotocol:// and app link handling,
 * with each event reported to a WallWebViewListener along with this client.
 */
final class WallWebViewClient extends NasWebViewClient {

	interface WallWebViewListener {
		void onPageStarted(WallWebViewClient view, String url);
		void onPageFinished(WallWebViewClient view, String url);
		// false stops the link: it is neither handled here nor loaded
		boolean allowUrl(WallWebViewClient view, String url);
		// an app or market was started from a link
		void onLaunched(WallWebViewClient view);
		// naswallprotocol://close
		void onWindowClosed(WallWebViewClient view);
		// naswallprotocol://finish
		void onFinish(WallWebViewClient view);
		// the join URL
		String getJoinUrl(WallWebViewClient view);
		// the app key
		String getAppKey(WallWebViewClient view);
		// the click URL, answered to instchk
		String getClickUrl(WallWebViewClient view);
		Activity getHostActivity(WallWebViewClient view);
	}

	final void setListener(final WallWebViewListener l) {

		// Calls the inherited overload that takes a WebViewListener, not this method again,
		// because the argument type differs.
		setListener(new NasWebViewClient.WebViewListener() {

			// The outer instance is captured once, so every forwarded call names the same client.
			private final WallWebViewClient client = WallWebViewClient.this;

			public boolean allowUrl(String url) {
				return l.allowUrl(client, url);
			}

			public void onPageStart(String url) {
				l.onPageStarted(client, url);
			}

			public void onPageEnd(String url) {
				l.onPageFinished(client, url);
			}

			public void onLaunched() {
				l.onLaunched(client);
			}

			public void onClose() {
				l.onWindowClosed(client);
			}

			public void onFinish() {
				l.onFinish(client);
			}

			public String getJoinUrl() {
				return l.getJoinUrl(client);
			}

			public String getClickUrl() {
				return l.getClickUrl(client);
			}

			public String getAppKey() {
				return l.getAppKey(client);
			}

			public Activity getActivity() {
				return l.getHostActivity(client);
			}
		});
	}
}
