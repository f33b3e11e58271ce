package com.ixvofen.naswall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The naswallprotocol:// and app links of the wall page, through the wall screen's web view. */
@RunWith(RobolectricTestRunner.class)
public class WebCommandsTest {

	/**
	 * The controller, page and client are reset by every setUp. closeAndFinishEndTheScreen calls
	 * setUp a second time to get a new screen after the first one finishes.
	 */
	private ActivityController<NASWall> controller;
	private ManagedWebView page;
	private WebViewClient client;

	@Before
	public void setUp() throws Exception {
		StandIn.fresh();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		NASWall.init(host, false, "user-1");
		NASWall.open(host, "member-7");
		// Turns the intent that open recorded on the host into a running NASWall, with create
		// through resume done by setup().
		controller = Robolectric.buildActivity(NASWall.class, shadowOf(host).getNextStartedActivity()).setup();
		page = WallScreenTest.screen(controller).webView;
		// Commands are only sent after the first page has loaded, so they run against a wall that
		// has finished opening.
		StandIn.await(() -> shadowOf(page).getLastLoadedUrl() != null);
		client = shadowOf(page).getWebViewClient();
	}

	/**
	 * Asserts that the client consumed the link (returned true) and returns the last URL the page
	 * loaded. For callback commands, that URL is the javascript: call the command answered with.
	 */
	private String run(String link) {
		assertTrue(client.shouldOverrideUrlLoading(page, link));
		return shadowOf(page).getLastLoadedUrl();
	}

	/**
	 * Robolectric pops each intent as it returns it, so consecutive calls see the screen's starts
	 * in order.
	 */
	private Intent started() {
		return shadowOf(controller.get()).getNextStartedActivity();
	}

	@Test
	public void appCommandsCheckAndRunInstalledApps() throws Exception {
		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.dragonquest";
		shadowOf(controller.get().getPackageManager()).installPackage(game);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = game.packageName;
		launcher.activityInfo.name = "com.example.dragonquest.Main";
		// Registers a MAIN/LAUNCHER activity for the installed package, so the package resolves to
		// a launcher activity. com.example.none has neither a package nor a resolve entry.
		shadowOf(controller.get().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(game.packageName), launcher);

		// For an installed pid, apprun calls cb with no arguments and starts the launcher
		// activity. For a missing pid, it calls cbf instead.
		assertEquals("javascript:ran();", run("naswallprotocol://apprun?pid=com.example.dragonquest&cb=ran&cbf=missing"));
		assertEquals("com.example.dragonquest.Main", started().getComponent().getClassName());
		assertEquals("javascript:missing();", run("naswallprotocol://apprun?pid=com.example.none&cb=ran&cbf=missing"));

		// instchk on an installed package calls cbs with the aid and a click URL built from the
		// app key and the device id hash. A missing package gets cbf with only the aid.
		assertEquals("javascript:found(101, \"http://adservice.example/nas/ow/click.asp?ap=" + StandIn.APP_KEY + "&u=" + AdRequestHelper.getDeviceIdHash(page.getContext()) + "\");",
				run("naswallprotocol://instchk?pid=com.example.dragonquest&aid=101&cbs=found&cbf=notFound"));
		assertEquals("javascript:notFound(102);", run("naswallprotocol://instchk?pid=com.example.none&aid=102&cbs=found&cbf=notFound"));

		assertEquals("javascript:checking();", run("naswallprotocol://initinstchk?cb=checking"));
		// Besides calling cb, initinstchk stores init_install_check as true in preferences named
		// "NASWall" plus the device id hash.
		assertTrue(page.getContext().getSharedPreferences("NASWall" + AdRequestHelper.getDeviceIdHash(page.getContext()), 0).getBoolean("init_install_check", false));
	}

	@Test
	public void linkCommandsOpenTheJoinUrlAppsAndMarkets() throws Exception {
		String joinUrl = run("naswallprotocol://joinurl?cb=gotJoinUrl");
		assertTrue(joinUrl, joinUrl.startsWith("javascript:gotJoinUrl(\"http://adservice.example/nas/ow/join.asp?ap=" + StandIn.APP_KEY));
		assertTrue(joinUrl, joinUrl.endsWith("&ajlid=2&acc=\");"));

		// The url parameter arrives URL-encoded. The screen decodes it and opens it with a
		// browsable view intent.
		run("naswallprotocol://openurl?url=" + java.net.URLEncoder.encode("https://landing.adservice.example/ad/A101", "UTF-8"));
		Intent opened = started();
		assertEquals("https://landing.adservice.example/ad/A101", opened.getDataString());
		assertTrue(opened.hasCategory(Intent.CATEGORY_BROWSABLE));

		run("naswallprotocol://openmarket?m=2&mk=com.example.recipe&fm=nomarket");
		assertEquals("market://details?id=com.example.recipe", started().getDataString());

		// intent: links are parsed into an intent that keeps the package named in the link.
		run("intent://scan/#Intent;scheme=zxing;package=com.google.zxing.client.android;end");
		assertEquals("com.google.zxing.client.android", started().getPackage());

		// tel: links are not dialled. They are handed on as a plain ACTION_VIEW with the same
		// data.
		run("tel:0212345678");
		Intent call = started();
		assertEquals(Intent.ACTION_VIEW, call.getAction());
		assertEquals("tel:0212345678", call.getDataString());
	}

	@Test
	public void closeAndFinishEndTheScreen() throws Exception {
		run("naswallprotocol://close");
		assertTrue(controller.get().isFinishing());

		// The first screen has already finished, so setUp builds a new host, controller, page and
		// client before finish is tested.
		setUp();
		run("naswallprotocol://finish");
		assertTrue(controller.get().isFinishing());
	}
}
