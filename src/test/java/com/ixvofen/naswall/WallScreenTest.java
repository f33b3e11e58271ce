/*
 * These Robolectric tests drive the wall screen that NASWall opens for a host app. setUp builds a
 * plain host activity and calls NASWall.init. Each test then calls open, openCS, embed or
 * NASWallView.show. startedWall turns the intent that open recorded on the host into a live
 * NASWall activity, and screen reaches its AdView through a private field. The assertions read the
 * URLs the web views loaded, the requests the ad service received, the close button's layout, and
 * what back and close do to the screen.
 */
package com.ixvofen.naswall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class WallScreenTest {

	/**
	 * Rebuilt in every setUp. It is the context passed to NASWall and the activity whose started
	 * intents startedWall reads.
	 */
	private Activity host;

	@Before
	public void setUp() throws Exception {
		StandIn.fresh();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// Every NASWall call in the tests below runs after this init on the same host, and the
		// tests expect a wall that was set up this way.
		NASWall.init(host, false, "user-1");
	}

	/** Starts the activity that NASWall started, and waits for the init reply to load a page. */
	private ActivityController<NASWall> startedWall() throws Exception {
		// Robolectric removes the intent from the host's queue as it returns it, so each call sees
		// the next start. If nothing was started, this returns null and the next line fails.
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(NASWall.class.getName(), started.getComponent().getClassName());
		final ActivityController<NASWall> controller = Robolectric.buildActivity(NASWall.class, started).setup();
		// The wait ends either when the screen finishes, as with a refused app key, or when its
		// web view has loaded a URL. Without the finishing branch, the refused-key test would wait
		// for a page that never loads.
		StandIn.await(() -> controller.get().isFinishing() || shadowOf(screen(controller).webView).getLastLoadedUrl() != null);
		return controller;
	}

	/**
	 * Package-private and static so WebCommandsTest can reuse it. It reads NASWall's private
	 * delegate field by reflection and casts it to AdView, and a missing field becomes an
	 * unchecked IllegalStateException.
	 */
	static AdView screen(ActivityController<NASWall> controller) {
		try {
			java.lang.reflect.Field delegate = NASWall.class.getDeclaredField("delegate");
			delegate.setAccessible(true);
			return (AdView) delegate.get(controller.get());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void openShowsTheWallWithTheReplysCloseButton() throws Exception {
		NASWall.open(host, "Kim 회원&7", 30, NASWall.SEX.SEX_MALE);
		ActivityController<NASWall> controller = startedWall();
		final AdView screen = screen(controller);

		String url = shadowOf(screen.webView).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://adservice.example/nas/ow/wall.asp?ap=" + StandIn.APP_KEY));
		// open marks its page with owtid=1, while both embedded walls below expect owtid=2.
		assertTrue(url, url.endsWith("&owtid=1"));
		assertTrue(StandIn.request("/nas/ow/init_10.asp").contains("&ud=Kim+%ED%9A%8C%EC%9B%90%267&isr=0&isb=0&ta=30&ts=1"));
		// The init call must reach the service as a POST, not only as a GET with a query.
		assertTrue(adservice.AdServiceStandIn.posted("/nas/ow/init_10.asp"));
		// The background turns into a BitmapDrawable only after the close image has downloaded, so
		// the test waits before checking visibility and layout.
		StandIn.await(() -> screen.closeButtonView.getBackground() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, screen.closeButtonView.getVisibility());
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) screen.closeButtonView.getLayoutParams();
		assertEquals(ReviewResponseHandler.dpToPixels(host, 40), lp.width);
		assertEquals(ReviewResponseHandler.dpToPixels(host, 12), lp.rightMargin);
	}

	@Test
	public void openCSLoadsTheCustomerServicePage() throws Exception {
		NASWall.openCS(host);
		ActivityController<NASWall> controller = startedWall();

		assertTrue(shadowOf(screen(controller).webView).getLastLoadedUrl().contains("/nas/ow/cs.asp?ap=" + StandIn.APP_KEY));
	}

	@Test
	public void anAppKeyTheServiceRefusesEndsInError3() throws Exception {
		StandIn.setStatic(NASWall.class, "appKey", "00000000000000000000000000000000");
		NASWall.open(host, "member-7");
		ActivityController<NASWall> controller = startedWall();

		assertTrue(controller.get().isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("(3)"));
	}

	@Test
	public void backResumeCloseAndTheCloseListener() throws Exception {
		// A one-element array lets the anonymous listener set a flag that the test can read
		// afterwards.
		final boolean[] closed = { false };
		NASWall.setOnCloseListener(new NASWall.OnCloseListener() {
			public void OnClose() {
				closed[0] = true;
			}
		});
		// The close listener is static on NASWall, so the finally block clears it and it does not
		// fire in later tests.
		try {
			NASWall.open(host, "member-7");
			ActivityController<NASWall> controller = startedWall();
			AdView screen = screen(controller);

			// resume runs the page's refresh function
			controller.pause().resume();
			// On resume, the screen loads the refresh function from the init reply as a
			// javascript: URL.
			assertEquals("javascript:refreshWall()", shadowOf(screen.webView).getLastLoadedUrl());

			// the page opens a window; back closes it first
			WebView.WebViewTransport transport = screen.webView.new WebViewTransport();
			// The transport rides in a message on the main looper. onCreateWindow returning true
			// means the wall took the window: it is added as webViews index 1 and set on the
			// transport.
			Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
			assertTrue(shadowOf(screen.webView).getWebChromeClient().onCreateWindow(screen.webView, false, true, message));
			assertEquals(2, screen.webViews.size());
			assertTrue(transport.getWebView() == screen.webViews.get(1));
			// While an extra window is open, back removes that window and leaves the screen
			// running.
			controller.get().onBackPressed();
			assertEquals(1, screen.webViews.size());
			assertFalse(controller.get().isFinishing());

			// then back goes back in the wall's history
			shadowOf(screen.webView).pushEntryToHistory("http://adservice.example/nas/ow/wall.asp");
			// With two history entries the web view can go back, so back calls goBack exactly once
			// instead of finishing the screen.
			shadowOf(screen.webView).pushEntryToHistory("http://adservice.example/nas/ow/wall.asp?page=2");
			controller.get().onBackPressed();
			assertFalse(controller.get().isFinishing());
			assertEquals(1, shadowOf(screen.webView).getGoBackInvocations());

			// A click on the close button finishes the screen and calls OnClose on the static
			// listener.
			screen.closeButtonView.performClick();
			assertTrue(controller.get().isFinishing());
			assertTrue(closed[0]);
		} finally {
			NASWall.setOnCloseListener(null);
		}
	}

	@Test
	public void embedPutsTheWallInTheHostsLayout() throws Exception {
		RelativeLayout group = new RelativeLayout(host);
		// The host's content is a RelativeLayout so embed has a group to add its OverlayView to as
		// the only child.
		host.setContentView(group);

		NASWall.embed(host, group, "member-7");

		assertEquals(1, group.getChildCount());
		final OverlayView wall = (OverlayView) group.getChildAt(0);
		// The overlay's webViews list is filled asynchronously, so the test waits for it before
		// reading index 0.
		StandIn.await(() -> wall.webViews != null);
		ManagedWebView page = wall.webViews.get(0);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("&owtid=2"));
		// embedOnResume is static and finds the embedded wall without a reference, then loads the
		// page's refresh function.
		NASWall.embedOnResume();
		assertEquals("javascript:refreshWall()", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void theEmbeddableWallViewOfTheOtherPart() throws Exception {
		RelativeLayout group = new RelativeLayout(host);
		host.setContentView(group);

		NASWallView.show(host, group, StandIn.APP_KEY, "member-7", 0, NASWall.SEX.SEX_UNKNOWN, false, "user-1");

		// show keeps the view it creates in the static instance field, which is how the test
		// reaches it.
		final NASWallView wall = NASWallView.instance;
		assertNotNull(wall);
		StandIn.await(() -> wall.tabStack != null);
		BrowserWebView tab = wall.tabStack.get(0);
		assertTrue(shadowOf(tab).getLastLoadedUrl().endsWith("&owtid=2"));
		// its links go through the same protocol handling
		shadowOf(tab).getWebViewClient().shouldOverrideUrlLoading(tab, "naswallprotocol://joinurl?cb=gotJoinUrl");
		assertTrue(shadowOf(tab).getLastLoadedUrl().startsWith("javascript:gotJoinUrl(\"http://adservice.example/nas/ow/join.asp?"));
		NASWallView.dismiss();
		// After dismiss, the test expects the tab's last loaded URL to be the refresh call.
		assertEquals("javascript:refreshWall()", shadowOf(tab).getLastLoadedUrl());
		// a window the page opens is taken as a new tab
		WebView.WebViewTransport transport = tab.new WebViewTransport();
		assertTrue(shadowOf(tab).getWebChromeClient().onCreateWindow(tab, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
		// The window the page opens is pushed onto tabStack as index 1 and handed back through the
		// transport.
		assertTrue(transport.getWebView() == wall.tabStack.get(1));
	}
}
