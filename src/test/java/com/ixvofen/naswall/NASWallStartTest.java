/*
 * Checks NASWall.init. With a valid manifest app key, init registers the battery receiver, starts
 * NASWallBatService, looks up the advertising id through the Play services binder, and requests
 * the install check lists. With a key of the wrong length it only shows an alert. The first test
 * stores install-check flags and then calls StandIn.fresh() again, so init finds the stored flags
 * but no static state.
 */
package com.ixvofen.naswall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Parcel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class NASWallStartTest {

	private Activity host;

	@Before
	public void setUp() throws Exception {
		StandIn.fresh();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void initReadsTheManifestKeyAndStartsTheInternalWork() throws Exception {
		// Joins of install ads set both install-check flags in an earlier run of the app; NASWallUser
		// keeps its flag under the advertising id. The restart clears the static state.
		AdRequestHelper.saveInstallCheckFlag(host, true);
		NASWallUser.setAdvertisingId("38400000-8cf0-11bd-b23e-10b96e40000d");
		NASWallUser.setInitInstallChecked(host, true);
		StandIn.fresh();
		// The phone has Play services, whose advertising id service answers over its binder
		PackageInfo store = new PackageInfo();
		// The advertising id lookup needs com.android.vending installed.
		store.packageName = "com.android.vending";
		shadowOf(host.getPackageManager()).installPackage(store);
		// Transaction code 1 is answered with the id string and any other code with an int 0, each
		// after the no-exception header.
		Binder idService = new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
				reply.writeNoException();
				if (code == 1) {
					reply.writeString("38400000-8cf0-11bd-b23e-10b96e40000d");
				} else {
					reply.writeInt(0);
				}
				return true;
			}
		};
		// Binding to the advertising id intent in com.google.android.gms is routed to this binder.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
				new ComponentName("com.google.android.gms", "AdvertisingIdService"), idService);

		NASWall.init(host, false, "user-1");

		boolean batteryReceiver = false;
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			batteryReceiver |= wrapper.getIntentFilter().hasAction(Intent.ACTION_BATTERY_CHANGED);
		}
		assertTrue(batteryReceiver);
		StandIn.await(() -> StandIn.requested("/nas/ow/json/InstallCheckList.json.asp"));
		// The id arrives on a lookup thread, so the test waits for AdRequestHelper to hold it
		// before reading NASWallUser.
		StandIn.await(() -> AdRequestHelper.getAdvertisingId().equals("38400000-8cf0-11bd-b23e-10b96e40000d"));
		assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", NASWallUser.getAdvertisingId(host));
		// read once the lookup thread is done with its binding
		boolean serviceStarted = false;
		for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			serviceStarted |= started.getComponent() != null && started.getComponent().getClassName().equals(NASWallBatService.class.getName());
		}
		assertTrue(serviceStarted);
		assertTrue(StandIn.request("/nas/ow/json/InstallCheckList.json.asp").contains("ap=" + StandIn.APP_KEY));
		// NASWallUser's list, asked for once the id is known
		StandIn.await(() -> StandIn.requested("/nas/ow/json/InstallCheckList.json.asp?app=1&os=a&tm=&ap=" + StandIn.APP_KEY
				+ "&u=" + NASWallUser.getHashedUserId(host) + "&ua=38400000"));
	}

	@Test
	public void aKeyThatIsNot32CharactersIsRefusedAndNothingIsStored() throws Exception {
		// The manifest key is 9 characters, not the 32 init requires.
		shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName()).applicationInfo.metaData.putString("naswall_app_key", "short-key");

		NASWall.init(host, true, "user-1");

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alert);
		assertTrue(shadowOf(alert).getMessage().toString().startsWith("App Key가 올바르지 않습니다."));
		// A refused key starts no service.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		// the wall still has no key
		NASWall.open(host, "data");
		assertEquals("App Key가 지정되지 않았습니다", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
