package com.ixvofen.naswall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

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
		// A join of an install ad set the install-check flag before this start
		AdRequestHelper.saveInstallCheckFlag(host, true);

		NASWall.init(host, false, "user-1");

		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(NASWallBatService.class.getName(), service.getComponent().getClassName());
		boolean batteryReceiver = false;
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			batteryReceiver |= wrapper.getIntentFilter().hasAction(Intent.ACTION_BATTERY_CHANGED);
		}
		assertTrue(batteryReceiver);
		StandIn.await(() -> StandIn.requested("/nas/ow/json/InstallCheckList.json.asp"));
		assertTrue(StandIn.request("/nas/ow/json/InstallCheckList.json.asp").contains("ap=" + StandIn.APP_KEY));
	}

	@Test
	public void aKeyThatIsNot32CharactersIsRefusedAndNothingIsStored() throws Exception {
		shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName()).applicationInfo.metaData.putString("naswall_app_key", "short-key");

		NASWall.init(host, true, "user-1");

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alert);
		assertTrue(shadowOf(alert).getMessage().toString().startsWith("App Key가 올바르지 않습니다."));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		// the wall still has no key
		NASWall.open(host, "data");
		assertEquals("App Key가 지정되지 않았습니다", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
