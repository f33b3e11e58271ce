/*
 * Covers AdManager's non-reward ads. It loads ads into typed slots and launches the landing page,
 * either directly or through NASWallBatGoActivity under the keyguard. It also covers impressions,
 * service ad lists filtered by installed packages, and NASWallBannerAdView. Every listener
 * callback appends a line to got, so tests wait on got's size and check its order; loaded keeps
 * the AdItems in load order.
 */
package com.ixvofen.naswall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NonRewardAdsTest {

	private Activity host;
	/**
	 * Listener events in arrival order, one line each.
	 */
	private final List<String> got = new ArrayList<String>();
	private final List<AdItem> loaded = new ArrayList<AdItem>();

	private final AdManager.AdLoadListener loadListener = new AdManager.AdLoadListener() {
		public void onNoAd() {
			got.add("no ad");
		}

		public void onAdLoaded(AdItem item) {
			loaded.add(item);
			got.add("loaded " + item.getAdKey());
		}

		public void OnError(int code) {
			got.add("error " + code);
		}
	};

	private final AdManager.AdLaunchListener launchListener = new AdManager.AdLaunchListener() {
		public void onAdLaunched(AdItem item) {
			got.add("launched " + item.getAdKey());
		}

		public void OnError(int code) {
			got.add("launch error " + code);
		}
	};

	@Before
	public void setUp() throws Exception {
		StandIn.fresh();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private AdItem load(AdManager.AdType type, String appKey) throws Exception {
		int before = got.size();
		// The 20 and the 1 show up in the init request as ta=20 and ts=1.
		AdManager.loadAd(host, type, appKey, 20, 1, loadListener);
		// Any new event ends the wait, whether it is a load, no ad or an error.
		StandIn.await(() -> got.size() > before);
		// Returns the latest item loaded so far in this test, or null when none has loaded yet.
		return loaded.isEmpty() ? null : loaded.get(loaded.size() - 1);
	}

	@Test
	public void anAdIsLoadedIntoItsSlotAndLaunched() throws Exception {
		AdItem ad = load(AdManager.AdType.LOCK_SCREEN, StandIn.APP_KEY);

		assertEquals("loaded N201", got.get(0));
		assertTrue(AdManager.hasAd(AdManager.AdType.LOCK_SCREEN));
		// The loaded image is 600 pixels wide, and init_NoReward.asp was sent as a POST.
		assertEquals(600, ad.getImage().getWidth());
		assertTrue(StandIn.request("/nas/ow/init_NoReward.asp").contains("&ta=20&ts=1&nrdtid=1"));
		assertTrue(adservice.AdServiceStandIn.posted("/nas/ow/init_NoReward.asp"));

		AdManager.launchAdAction(host, ad, launchListener);
		StandIn.await(() -> got.size() == 2);
		assertEquals("launched N201", got.get(1));
		// The landing page opens as a browsable intent on the ad's URL.
		Intent landing = shadowOf(host).getNextStartedActivity();
		assertEquals("https://landing.adservice.example/ad/N201", landing.getDataString());
		assertTrue(landing.hasCategory(Intent.CATEGORY_BROWSABLE));
		// an install ad is kept for the install report
		JSONObject check = ConfigStore.getJSONArray("inst.chk" + host.getPackageName(), null).getJSONObject(0);
		assertEquals("com.example.weather", check.getString("p"));
		assertTrue(check.getString("u").endsWith("/nas/ow/click.asp?ap=" + StandIn.APP_KEY + "&u=" + NASWallUser.getHashedUserId(host) + "&a=N201"));

		AdManager.reportAdImpression(host, ad.getClickUrl(), ad.getAdKey());
		StandIn.await(() -> StandIn.requested("/nas/ow/click.asp"));
		// After the impression is reported, clearAd empties the slot.
		AdManager.clearAd(AdManager.AdType.LOCK_SCREEN);
		assertFalse(AdManager.hasAd(AdManager.AdType.LOCK_SCREEN));
	}

	@Test
	public void underTheKeyguardTheLandingWaitsForTheUnlock() throws Exception {
		AdItem ad = load(AdManager.AdType.FULL_SCREEN, StandIn.APP_KEY);
		// Restricted input mode makes the keyguard count as locked.
		shadowOf((KeyguardManager) host.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);

		AdManager.launchAdAction(host, ad, launchListener);

		StandIn.await(() -> got.size() == 2);
		// Instead of the landing page, NASWallBatGoActivity starts, with the URL in its rurl
		// extra.
		Intent go = shadowOf(host).getNextStartedActivity();
		assertEquals(NASWallBatGoActivity.class.getName(), go.getComponent().getClassName());
		assertEquals("https://landing.adservice.example/ad/N203", go.getStringExtra("rurl"));
	}

	@Test
	public void noAdAndServiceErrorsReachTheListener() throws Exception {
		// SERVICE_BANNER has no ad, so onNoAd is the event.
		load(AdManager.AdType.SERVICE_BANNER, StandIn.APP_KEY);
		assertEquals("no ad", got.get(0));

		// BANNER with this app key reports error -9912 and leaves its slot empty.
		load(AdManager.AdType.BANNER, "00000000000000000000000000000000");
		assertEquals("error -9912", got.get(1));
		assertFalse(AdManager.hasAd(AdManager.AdType.BANNER));
	}

	@Test
	public void serviceAdsAreFilteredByTheInstalledAppsAndJoined() throws Exception {
		final List<NASWallServiceAdInfo> ads = new ArrayList<NASWallServiceAdInfo>();
		NASWall.OnServiceAdListListener listener = new NASWall.OnServiceAdListListener() {
			public void OnSuccess(ArrayList<NASWallServiceAdInfo> data) {
				ads.clear();
				ads.addAll(data);
				got.add("service ads " + data.size());
			}

			public void OnError(int errCode) {
				got.add("service error " + errCode);
			}
		};

		AdManager.requestServiceAdList(host, StandIn.APP_KEY, 0, 0, listener);
		StandIn.await(() -> got.size() == 1);
		// Before anything is installed, the list holds only S301.
		assertEquals("service ads 1", got.get(0));
		assertEquals("S301", ads.get(0).getAdKey());

		PackageInfo member = new PackageInfo();
		member.packageName = "com.example.membership";
		// Installing com.example.membership adds a second service ad to the list.
		shadowOf(host.getPackageManager()).installPackage(member);
		AdManager.requestServiceAdList(host, StandIn.APP_KEY, 0, 0, listener);
		StandIn.await(() -> got.size() == 2);
		assertEquals("service ads 2", got.get(1));

		// Joining the second ad opens its landing page; an error would add a line to got.
		AdManager.launchServiceJoinAd(host, ads.get(1), new NASWall.OnServiceJoinAdListener() {
			public void OnError(NASWallServiceAdInfo data, int errCode) {
				got.add("join error " + data.getAdKey() + " " + errCode);
			}
		});
		StandIn.await(() -> shadowOf(host).peekNextStartedActivity() != null);
		assertEquals("https://landing.adservice.example/ad/S302", shadowOf(host).getNextStartedActivity().getDataString());
		// the landing started: no error
		assertEquals(2, got.size());
	}

	@Test
	public void theBannerViewShowsItsAdSizedToTheBannerAndLaunchesIt() throws Exception {
		FrameLayout layout = new FrameLayout(host);
		// The banner is attached to the activity's content view before it loads.
		final NASWallBannerAdView banner = new NASWallBannerAdView(host);
		layout.addView(banner);
		host.setContentView(layout);

		banner.loadAd(30, NASWall.SEX.SEX_FEMALE);
		StandIn.await(() -> banner.imageView.getVisibility() == View.VISIBLE);
		// This second load comes within 10 seconds of the first and keeps the same ad.
		banner.loadAd(30, NASWall.SEX.SEX_FEMALE);

		assertEquals("N202", banner.adInfo.getAdKey());
		RelativeLayout.LayoutParams size = (RelativeLayout.LayoutParams) banner.imageView.getLayoutParams();
		// The expected size is 50 dp high at the ad's 640:100 ratio, capped at the screen width.
		// For example, with 50 dp as 50 px the width is 320. On a 300 px screen the width becomes
		// 300 and the height 300*100/640 = 46.
		int height = ReviewResponseHandler.dpToPixels(host, 50);
		int width = Math.min(height * 640 / 100, ReviewResponseHandler.getScreenWidth(host));
		assertEquals(width, size.width);
		assertEquals(width == height * 640 / 100 ? height : width * 100 / 640, size.height);
		// Showing the ad sends the AdShow_2 request.
		StandIn.await(() -> StandIn.requested("/nas/ow/json/app/AdShow_2.json.asp"));
		// the second load came within 10 seconds: no second request
		int lists = 0;
		for (String request : adservice.AdServiceStandIn.requests()) {
			lists += request.startsWith("/nas/ow/json/app/NoRewardAdList_2.json.asp") ? 1 : 0;
		}
		assertEquals(1, lists);

		banner.performClick();
		// The click resets lastRequestTime to 0, and the ad's landing page opens.
		StandIn.await(() -> banner.lastRequestTime == 0);
		assertEquals("https://landing.adservice.example/ad/N202", shadowOf(host).getNextStartedActivity().getDataString());
	}
}
