/*
 * Drives NASWallBrowser through Robolectric. Started with a data URI, it shows a CustomWebView,
 * loads that URI and tracks the page's load state through its client. On back, it walks the
 * history before finishing.
 */
package com.ixvofen.naswall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

	@Test
	public void theBrowserOpensItsPageAndBackWalksTheHistoryThenCloses() {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), NASWallBrowser.class)
				.setData(Uri.parse("https://landing.adservice.example/ad/N202"));
		ActivityController<NASWallBrowser> controller = Robolectric.buildActivity(NASWallBrowser.class, start).setup();
		NASWallBrowser browser = controller.get();
		// browserView is the WallBrowser behind the activity, and its webView is set during setup.
		CustomWebView page = browser.browserView.webView;

		assertTrue(browser.findViewById(android.R.id.content) != null && page.getParent() != null);
		assertEquals("https://landing.adservice.example/ad/N202", shadowOf(page).getLastLoadedUrl());
		// loaded once the page has finished, not while it loads
		shadowOf(page).getWebViewClient().onPageStarted(page, "https://landing.adservice.example/ad/N202", null);
		assertFalse(page.isPageLoaded());
		shadowOf(page).getWebViewClient().onPageFinished(page, "https://landing.adservice.example/ad/N202");
		assertTrue(page.isPageLoaded());

		// the page led to a second one
		shadowOf(page).pushEntryToHistory("https://landing.adservice.example/ad/N202");
		shadowOf(page).pushEntryToHistory("https://landing.adservice.example/ad/N202/detail");
		browser.onBackPressed();
		assertFalse(browser.isFinishing());
		// getGoBackInvocations counts goBack calls, proving the first back press went through the
		// web view rather than the activity.
		assertEquals(1, shadowOf(page).getGoBackInvocations());

		browser.onBackPressed();
		assertTrue(browser.isFinishing());
	}
}
