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
		boolean shouldOverrideUrlLoading(WallWebViewClient view, String url);
		// an app or market was started from a link
		void onPageReady(WallWebViewClient view);
		// naswallprotocol://close
		void onWindowClosed(WallWebViewClient view);
		// naswallprotocol://finish
		void onLoadError(WallWebViewClient view);
		// the join URL
		String getHomeUrl(WallWebViewClient view);
		// the app key
		String getDefaultText(WallWebViewClient view);
		// the click URL, answered to instchk
		String getCustomUserAgent(WallWebViewClient view);
		Activity getHostActivity(WallWebViewClient view);
	}

	final void setListener(final WallWebViewListener l) {

		setListener(new NasWebViewClient.WebViewListener() {

			private final WallWebViewClient client = WallWebViewClient.this;

			public boolean allowUrl(String url) {
				return l.shouldOverrideUrlLoading(client, url);
			}

			public void onPageStart(String url) {
				l.onPageStarted(client, url);
			}

			public void onPageEnd(String url) {
				l.onPageFinished(client, url);
			}

			public void onLaunched() {
				l.onPageReady(client);
			}

			public void onClose() {
				l.onWindowClosed(client);
			}

			public void onFinish() {
				l.onLoadError(client);
			}

			public String getBaseUrl() {
				return l.getHomeUrl(client);
			}

			public String getInstCheckData() {
				return l.getCustomUserAgent(client);
			}

			public String getSessionId() {
				return l.getDefaultText(client);
			}

			public Activity getActivity() {
				return l.getHostActivity(client);
			}
		});
	}
}
