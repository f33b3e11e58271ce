/*
 * Drives NASWallBatService, NASWallBatActivity and NASWallBatGoActivity under Robolectric, with
 * the ad service answered by AdServiceStandIn. The tests check the init request, the stored images
 * and settings, the screen-off receiver and the repeating alarm, the lock screen's views and
 * optimizer, and the unlock redirect. Each test starts from StandIn.fresh() with the charge lock
 * screen switched on. battery() plants the sticky battery broadcast the SDK reads, so it has to
 * run before a service or activity is built. Every service built through create() is kept in
 * services and destroyed after the test, so no receiver, alarm or timer carries over into the next
 * test.
 */
package com.ixvofen.naswall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.view.View;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import adservice.AdServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class ChargeLockScreenTest {

	private Application app;
	/**
	 * Controllers of every service this test created, in creation order; stopServices destroys
	 * them all.
	 */
	private final java.util.List<org.robolectric.android.controller.ServiceController<NASWallBatService>> services = new java.util.ArrayList<>();

	@Before
	public void setUp() throws Exception {
		StandIn.fresh();
		app = RuntimeEnvironment.getApplication();
		// Most tests expect the lock screen on; withTheLockScreenOffTheAppLeavesTheRotation
		// switches it off itself before creating the service.
		NASWall.setIsUseChargeLockScreen(true);
	}

	@After
	public void stopServices() {
		for (org.robolectric.android.controller.ServiceController<NASWallBatService> service : services) {
			service.destroy();
		}
	}

	private NASWallBatService create() {
		services.add(Robolectric.buildService(NASWallBatService.class).create());
		return services.get(services.size() - 1).get();
	}

	/** The phone's sticky battery state. */
	private void battery(int level, int plugged) {
		// The scale is 100, so the level is the percentage. A plugged value of 0 means on battery
		// and BATTERY_PLUGGED_AC means charging. A sticky broadcast is handed at once to any later
		// registration for ACTION_BATTERY_CHANGED.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
	}

	/**
	 * Returns only once the service's init has finished: its receiver is set, and both the bat-bg
	 * and bat-star images are cached under bat/img/bg, which later assertions rely on.
	 */
	private NASWallBatService startService() throws Exception {
		final NASWallBatService service = create();
		StandIn.await(() -> service.receiver != null
				&& ImageCache.isCached(app, "bat/img/bg", AdServiceStandIn.imageUrl("bat-bg"))
				&& ImageCache.isCached(app, "bat/img/bg", AdServiceStandIn.imageUrl("bat-star")));
		return service;
	}

	@Test
	public void theServiceAsksInitKeepsTheImagesAndRegistersTheReceiverAndAlarm() throws Exception {
		battery(50, 0);
		NASWallBatService service = startService();

		// setUp switched the lock screen on, so init reports bat_use=1, and the background URL it
		// returned is stored under bat.bg.
		assertTrue(StandIn.request("/nas/bat/init.json.asp").contains("&bat_use=1"));
		assertEquals(AdServiceStandIn.imageUrl("bat-bg"), ConfigStore.getString("bat.bg", ""));
		boolean registered = false;
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			registered |= wrapper.getBroadcastReceiver() == service.receiver && wrapper.getIntentFilter().hasAction(Intent.ACTION_SCREEN_OFF);
		}
		assertTrue(registered);
		// The next alarm repeats every 60000 ms, that is once a minute, and its pending intent
		// targets NASWallBatReceiver.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		assertEquals(60000, alarm.interval);
		assertEquals(NASWallBatReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertNotNull(service.timer);
	}

	@Test
	public void theServiceRetriesAfterAnError() throws Exception {
		battery(50, 0);
		// The old value is kept so the finally block restores it even when the first wait fails.
		String port = System.getProperty("adservice.port");
		// With adservice.port set to 1 the first init fails: the timer is still set, but no
		// receiver is registered.
		System.setProperty("adservice.port", "1");
		final NASWallBatService service;
		try {
			service = create();
			StandIn.await(() -> service.timer != null);
			assertNull(service.receiver);
		} finally {
			System.setProperty("adservice.port", port);
		}

		// The retry succeeds only after the port is restored; the limit here is 15000 ms rather
		// than the default 10000.
		StandIn.await(() -> service.receiver != null, 15000);
		assertTrue(StandIn.requested("/nas/bat/init.json.asp"));
	}

	@Test
	public void withTheLockScreenOffTheAppLeavesTheRotation() throws Exception {
		// The host's own package sits second in the rotation list, after another app.
		ConfigStore.putJSONArray("bat.app.list", new JSONArray().put("com.example.other").put(app.getPackageName()));
		battery(50, 0);

		NASWall.setIsUseChargeLockScreen(false);
		create();

		// With the lock screen off, the service takes the host's package out of bat.app.list and
		// reports bat_use=0.
		StandIn.await(() -> ConfigStore.getJSONArray("bat.app.list", null).length() == 1);
		assertEquals("com.example.other", ConfigStore.getJSONArray("bat.app.list", null).getString(0));
		assertTrue(StandIn.request("/nas/bat/init.json.asp").contains("&bat_use=0"));
	}

	@Test
	public void screenOffWhileChargingStartsTheLockScreen() throws Exception {
		battery(50, BatteryManager.BATTERY_PLUGGED_AC);
		startService();

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// await(() -> true) idles the main looper once, so the receiver handles the broadcast
		// before the checks run.
		StandIn.await(() -> true);

		// Charging at screen-off starts NASWallBatActivity and records this app as the last one
		// run.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(NASWallBatActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(app.getPackageName(), ConfigStore.getString("bat.app.last.run", ""));

		// With the service's process running, the app keeps its turn at each screen-off, unless the
		// host switched the lock screen off
		Process service = new ProcessBuilder("bash", "-c", "exec -a " + app.getPackageName() + ":naswallbatservice sleep 60").start();
		try {
			Thread.sleep(1100);
			NASWall.setIsUseChargeLockScreen(false);
			app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
			StandIn.await(() -> true);
			// While the host has the lock screen switched off, a screen-off starts nothing, even
			// with the service's process running.
			assertNull(shadowOf(app).getNextStartedActivity());

			NASWall.setIsUseChargeLockScreen(true);
			app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
			StandIn.await(() -> true);
			assertEquals(NASWallBatActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		} finally {
			// The sleep process is killed whatever the outcome; otherwise it would live on for 60
			// seconds.
			service.destroy();
		}
	}

	@Test
	public void theLockScreenShowsTheBatteryTheAppsAndTheAdAndOptimizes() throws Exception {
		// At 60 seconds per level on AC and 50 % charged, the 50 levels left make 3000 s, which
		// matches the 0-hour 50-minute estimate asserted below.
		ConfigStore.putInt("bat.charge.one.level.sec.ac", 60);
		ConfigStore.putString("bat.bg", AdServiceStandIn.imageUrl("bat-bg"));
		// the first image kept calls back once: loaded
		final java.util.List<String> calls = new java.util.ArrayList<>();
		ImageCache.loadImage(app, "bat/img/bg", AdServiceStandIn.imageUrl("bat-bg"), new ImageCache.ImageCallback() {
			public void onLoaded(android.graphics.Bitmap image) {
				calls.add("loaded");
			}

			public void onFailed() {
				calls.add("failed");
			}
		});
		StandIn.await(() -> !calls.isEmpty());
		assertEquals("[loaded]", calls.toString());
		battery(50, BatteryManager.BATTERY_PLUGGED_AC);
		// an app running here: the test's own process, under its command name
		String command = new String(Files.readAllBytes(Paths.get("/proc/self/cmdline")), "ISO-8859-1").split("\0")[0];
		PackageInfo running = new PackageInfo();
		running.packageName = command;
		shadowOf(app.getPackageManager()).installPackage(running);

		// setup() runs create, start and resume. lifecycle is the BatLifecycleDelegate that holds
		// the views read below.
		ActivityController<NASWallBatActivity> controller = Robolectric.buildActivity(NASWallBatActivity.class).setup();
		final BatLifecycleDelegate screen = controller.get().lifecycle;

		assertEquals("50%", screen.levelText.getText().toString());
		assertEquals("충전 중", screen.stateText.getText().toString());
		assertEquals("완충까지 0시간 50분", screen.estimateText.getText().toString());
		// The activity sets this flag while it is shown and clears it when it finishes, as the
		// final assertion checks.
		assertTrue(ConfigStore.getBoolean("bat.activity.activated", false));
		assertEquals(1, screen.optimizer.items.size());
		assertEquals("총 1개의 앱 실행중", screen.optimizer.statusText.getText().toString());
		StandIn.await(() -> screen.adImageView.getVisibility() == View.VISIBLE);
		StandIn.await(() -> screen.backgroundView.getDrawable() instanceof BitmapDrawable);
		// the wave reaches the charging colours and stops changing them
		StandIn.await(() -> !screen.waveAnimation.animating);
		assertEquals(Color.parseColor("#32CD32"), screen.waveView.getFrontWaveColor());
		// and translucent ones, as the view's own, as well
		screen.waveAnimation.setTargetColors(WaveView.DEFAULT_BEHIND_WAVE_COLOR, WaveView.DEFAULT_FRONT_WAVE_COLOR, true);
		StandIn.await(() -> !screen.waveAnimation.animating);
		assertEquals(WaveView.DEFAULT_FRONT_WAVE_COLOR, screen.waveView.getFrontWaveColor());

		// Pressing the optimize button starts the icon orbit. The run ends with the completed
		// status and the overlay hidden.
		AdDialogTest.find(screen.optimizer.view, "최적화").performClick();
		// the app's icon circles the centre at 60 dp, a turn a second: half a turn is straight above
		android.view.animation.Animation orbit = screen.optimizer.animationLayout.getChildAt(0).getAnimation();
		android.view.animation.Transformation turn = new android.view.animation.Transformation();
		// The orbit is driven by hand: it starts at 1000 ms and steps by 250 ms up to 1500 ms.
		// That is 500 ms in, or half a turn at one turn a second.
		orbit.initialize(0, 0, 0, 0);
		orbit.setStartTime(1000);
		for (long time = 1000; time <= 1500; time += 250) {
			orbit.getTransformation(time, turn);
		}
		float[] offset = new float[9];
		turn.getMatrix().getValues(offset);
		// Half a turn leaves the icon straight above the centre: the x offset is 0 and the y
		// offset is minus 60 dp, each within one pixel.
		assertEquals(0, offset[android.graphics.Matrix.MTRANS_X], 1);
		assertEquals(-ReviewResponseHandler.dpToPixels(app, 60), offset[android.graphics.Matrix.MTRANS_Y], 1);
		StandIn.await(() -> "최적화 완료".equals(screen.optimizer.statusText.getText().toString()));
		StandIn.await(() -> screen.optimizer.overlayPanel.getVisibility() == View.INVISIBLE);

		// This broadcast action finishes the lock screen from outside.
		app.sendBroadcast(new Intent("naswall_bat_receiver_activity_finish"));
		StandIn.await(() -> controller.get().isFinishing());
		assertFalse(ConfigStore.getBoolean("bat.activity.activated", true));
	}

	@Test
	public void backClosesTheLockScreen() throws Exception {
		battery(80, 0);
		ActivityController<NASWallBatActivity> controller = Robolectric.buildActivity(NASWallBatActivity.class).setup();

		// At 80 % and unplugged, the state line shows the on-battery text rather than the charging
		// one.
		assertEquals("배터리 사용 중", controller.get().lifecycle.stateText.getText().toString());
		// its ad has arrived, so no load of the shared ad slot outlives this test
		StandIn.await(() -> controller.get().lifecycle.adImageView.getVisibility() == View.VISIBLE);
		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void theUnlockRedirectOpensOnceAfterUnlockAndNotAfterScreenOff() throws Exception {
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		// Restricted input mode makes the keyguard count as locked, so the redirect holds back
		// while it is set.
		shadowOf(keyguard).setinRestrictedInputMode(true);
		Intent go = new Intent(app, NASWallBatGoActivity.class).putExtra("rurl", "https://landing.adservice.example/ad/N201");

		ActivityController<NASWallBatGoActivity> unlocked = Robolectric.buildActivity(NASWallBatGoActivity.class, go).setup();
		// While the screen is locked, the redirect activity starts nothing.
		assertNull(shadowOf(unlocked.get()).getNextStartedActivity());
		shadowOf(keyguard).setinRestrictedInputMode(false);
		// After the unlock, USER_PRESENT lets the redirect open rurl once and finish; the pause
		// and resume below start nothing more.
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		StandIn.await(() -> unlocked.get().isFinishing());
		assertEquals("https://landing.adservice.example/ad/N201", shadowOf(unlocked.get()).getNextStartedActivity().getDataString());
		unlocked.pause().resume();
		assertNull(shadowOf(unlocked.get()).getNextStartedActivity());

		shadowOf(keyguard).setinRestrictedInputMode(true);
		ActivityController<NASWallBatGoActivity> cancelled = Robolectric.buildActivity(NASWallBatGoActivity.class, go).setup();
		// A screen-off while still locked finishes the redirect instead, and unlocking afterwards
		// never opens the landing page.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		StandIn.await(() -> cancelled.get().isFinishing());
		shadowOf(keyguard).setinRestrictedInputMode(false);
		cancelled.pause().resume();
		assertNull(shadowOf(cancelled.get()).getNextStartedActivity());
	}
}
