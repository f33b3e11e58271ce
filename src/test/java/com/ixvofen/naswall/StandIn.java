/*
 * Helpers shared by every test. fresh() starts AdServiceStandIn, resets its data, and clears
 * NASWall's static state and the cached device ids. await() pumps the main looper until a
 * condition holds. request() and requested() look up what the service received. Tests call fresh()
 * first in @Before, and wait through await because the SDK posts its results back to the main
 * looper.
 */
package com.ixvofen.naswall;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import adservice.AdServiceStandIn;

/** Test helpers: a fresh stand-in and SDK state per test, and waiting on the SDK's async work. */
final class StandIn {

	/**
	 * The app key the tests expect in request URLs; it is 32 characters long.
	 */
	static final String APP_KEY = "3f0e441bd148d162c4b608e722d9d20d";

	private StandIn() {
	}

	/** Starts the stand-in with its data as shipped and clears what NASWall.init stored. */
	static void fresh() throws Exception {
		// The service is started first so reset() has a running instance; reset puts its data back
		// as shipped.
		AdServiceStandIn.start();
		AdServiceStandIn.reset();
		// Reflection clears what init stored, as a restart of the app would.
		setStatic(NASWall.class, "appKey", null);
		setStatic(NASWall.class, "userId", null);
		setStatic(AdRequestHelper.class, "installCheckRequest", null);
		for (String id : new String[] { "advertisingId", "hashedUserId", "base64UserId" }) {
			setStatic(NASWallUser.class, id, null);
		}
		phone("356938035643809");
		// Frames come as the clock moves, so the screens' endless animations do not spin the looper
		ShadowChoreographer.setPaused(true);
	}

	/** The device: a phone with this IMEI (null: none, as on a tablet) and an Android id. */
	static void phone(String imei) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Sets a fixed Android id and grants READ_PHONE_STATE before setting the IMEI.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
		// The cached device ids are cleared so AdRequestHelper picks up the IMEI just set.
		setStatic(AdRequestHelper.class, "deviceIdCache", null);
		setStatic(AdRequestHelper.class, "encodedDeviceIdCache", null);
	}

	/**
	 * Sets a static field of any access level. The name has to match a field declared on that
	 * exact class, or getDeclaredField throws NoSuchFieldException.
	 */
	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * Runs the main looper, its clock moving with real time, until the condition holds; HTTP
	 * replies arrive from real threads.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		await(condition, 10000);
	}

	static void await(BooleanSupplier condition, long millis) throws InterruptedException {
		// Each round idles the main looper for 10 ms of its clock, checks the condition, then
		// sleeps 10 ms of real time so replies from other threads can arrive. The test fails once
		// millis have passed without success. The condition is checked only after idling, so
		// await(() -> true) runs the looper once.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** The first request the stand-in got for this path, with its query; null if none. */
	static String request(String pathPrefix) {
		// Requests are kept in arrival order and the first prefix match wins, so a later request
		// to the same path is never returned.
		for (String request : AdServiceStandIn.requests()) {
			if (request.startsWith(pathPrefix)) {
				return request;
			}
		}
		return null;
	}

	static boolean requested(String pathPrefix) {
		return request(pathPrefix) != null;
	}
}
