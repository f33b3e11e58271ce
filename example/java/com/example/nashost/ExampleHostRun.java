package com.example.nashost;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adservice.AdServiceStandIn;

/**
 * Runs the example host under Robolectric against the ad-service stand-in:
 * mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostRun {

	@Test
	public void run() throws Exception {
		int port = AdServiceStandIn.start();
		System.out.println("[host] ad-service stand-in on 127.0.0.1:" + port);

		// The simulated phone: its IMEI and Android id
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");

		// setup runs onCreate, which starts the chain of SDK calls; their listeners are delivered
		// as the loop below idles the main looper.
		Robolectric.buildActivity(HostActivity.class).setup();
		long end = System.currentTimeMillis() + 30000;
		while (!HostActivity.done && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Fails when time ran out before a showMoney listener set done.
		Assert.assertTrue("the host got no answer to each call", HostActivity.done);
	}
}
