/*
 * Checks the install report. Entries in the host package's inst.chk list are matched against
 * ACTION_PACKAGE_ADDED: the one matching the installed package is reported by requesting its click
 * URL and removed, an 11-day-old one is removed, and one whose click request fails stays. It also
 * checks the joined-ad install check that NASWall.init runs. The first test needs
 * NASWallBatService's receiver, so it builds the service and waits for its init before
 * broadcasting. The second goes through getAdList, joinAd and a second init, in that order.
 */
package com.ixvofen.naswall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.BatteryManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class InstallReportTest {

	private Activity host;

	@Before
	public void setUp() throws Exception {
		StandIn.fresh();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * One pending report: id, package name p, click URL u, and time t in milliseconds since the
	 * epoch.
	 */
	private static JSONObject check(String pkg, String url, long time) throws Exception {
		return new JSONObject().put("id", 1).put("p", pkg).put("u", url).put("t", time);
	}

	@Test
	public void anInstalledPackageIsReportedAndDroppedFailuresKeptOldEntriesDropped() throws Exception {
		long now = System.currentTimeMillis();
		String click = "http://adservice.example/nas/ow/click.asp?ap=" + StandIn.APP_KEY + "&u=device";
		// The list is stored per host package, under "inst.chk" followed by the package name.
		String list = "inst.chk" + host.getPackageName();
		// The second entry is 11 days old, 950,400,000 ms before now, and is dropped without a
		// report. The third names a package that is not installed.
		ConfigStore.putJSONArray(list, new JSONArray()
				.put(check("com.example.weather", click + "&a=N201", now))
				.put(check("com.example.weather.old", click + "&a=OLD", now - 11L * 24 * 3600 * 1000))
				.put(check("com.example.other", click + "&a=OTHER", now)));

		// the receiver that the SDK's service registered
		host.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
		final ServiceController<NASWallBatService> service = Robolectric.buildService(NASWallBatService.class).create();
		StandIn.await(() -> service.get().receiver != null);
		// Waiting for bat.bg ensures the service's init is done before the install broadcast is
		// sent.
		StandIn.await(() -> ConfigStore.getString("bat.bg", "").length() > 0);
		host.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.weather")));

		StandIn.await(() -> StandIn.requested("/nas/ow/click.asp?ap=" + StandIn.APP_KEY + "&u=device&a=N201"));
		// Only the other package's entry is left: the reported one and the old one are both gone.
		JSONArray kept = ConfigStore.getJSONArray(list, null);
		assertEquals(1, kept.length());
		assertEquals("com.example.other", kept.getJSONObject(0).getString("p"));

		// a report the service cannot take stays for the next install
		ConfigStore.putJSONArray(list, new JSONArray().put(check("com.example.other", "http://adservice.example/nas/ow/none.asp?a=OTHER", now)));
		host.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		StandIn.await(() -> StandIn.requested("/nas/ow/none.asp"));
		// The length is read only after none.asp was requested, so the entry has outlived the
		// failed report.
		StandIn.await(() -> ConfigStore.getJSONArray(list, null).length() == 1);
		assertEquals("com.example.other", ConfigStore.getJSONArray(list, null).getJSONObject(0).getString("p"));
		// Destroying the service unregisters its receiver before the next test.
		service.destroy();
	}

	@Test
	public void theInstallCheckListReportsJoinedAppsThatAreInstalled() throws Exception {
		NASWall.init(host, false, "user-1");
		final ArrayList<NASWallAdInfo> ads = new ArrayList<NASWallAdInfo>();
		NASWall.OnAdListListener listener = new NASWall.OnAdListListener() {
			public void OnSuccess(ArrayList<NASWallAdInfo> data) {
				ads.clear();
				ads.addAll(data);
			}

			public void OnError(int errCode) {
			}
		};
		NASWall.getAdList(host, "member-7", listener);
		StandIn.await(() -> !ads.isEmpty());
		final boolean[] joined = { false };
		// The first listed ad is joined; only OnComplete marks the join as done.
		NASWall.joinAd(host, ads.get(0), new NASWall.OnJoinAdListener() {
			public void OnSuccess(NASWallAdInfo data, String message) {
			}

			public void OnError(NASWallAdInfo data, int errCode) {
			}

			public void OnComplete(NASWallAdInfo data) {
				joined[0] = true;
			}
		});
		StandIn.await(() -> joined[0]);
		// Installing this package makes the joined ad A101 count as installed.
		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.dragonquest";
		shadowOf(host.getPackageManager()).installPackage(game);

		// the next start asks for the list of joined install ads
		NASWall.init(host, false, "user-1");

		StandIn.await(() -> StandIn.requested("/nas/ow/instchk.asp"));
		// The install-check request lists the joined ad key A101.
		assertTrue(StandIn.request("/nas/ow/instchk.asp").endsWith("&a=A101"));
		// The second init clears init_install_check in the preferences named NASWall plus the
		// device id hash.
		StandIn.await(() -> !host.getSharedPreferences("NASWall" + AdRequestHelper.getDeviceIdHash(host), 0).getBoolean("init_install_check", true));
		// an installed app whose join is done leaves the wall
		ads.clear();
		NASWall.getAdList(host, "member-7", listener);
		StandIn.await(() -> !ads.isEmpty());
		// The installed, joined ad A101 no longer appears in the list.
		for (NASWallAdInfo ad : ads) {
			assertFalse(ad.getAdKey().equals("A101"));
		}
	}
}
