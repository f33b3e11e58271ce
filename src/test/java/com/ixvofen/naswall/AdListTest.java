/*
 * Robolectric tests of NASWall's data API without the wall screen: the ad list, descriptions,
 * joining, the money total and the banner bitmap. Listeners append one short line per callback to
 * got, so tests assert the exact order and number of callbacks. List results also go into ads for
 * lookup by key. Query strings sent are checked through StandIn.request.
 */
package com.ixvofen.naswall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdListTest {

	private Activity host;
	/**
	 * The callback log, read by index; a test's awaits on its size tell when the next asynchronous
	 * callback has arrived.
	 */
	private final List<String> got = new ArrayList<String>();
	private final List<NASWallAdInfo> ads = new ArrayList<NASWallAdInfo>();

	private final NASWall.OnAdListListener listListener = new NASWall.OnAdListListener() {
		public void OnSuccess(ArrayList<NASWallAdInfo> data) {
			ads.addAll(data);
			got.add("list " + data.size());
		}

		public void OnError(int errCode) {
			got.add("list error " + errCode);
		}
	};

	private final NASWall.OnJoinAdListener joinListener = new NASWall.OnJoinAdListener() {
		public void OnSuccess(NASWallAdInfo data, String message) {
			got.add("joined " + data.getAdKey() + " " + message);
		}

		public void OnError(NASWallAdInfo data, int errCode) {
			got.add("join error " + errCode);
		}

		public void OnComplete(NASWallAdInfo data) {
			got.add("complete " + data.getAdKey());
		}
	};

	@Before
	public void setUp() throws Exception {
		StandIn.fresh();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		NASWall.init(host, false, "user-1");
	}

	/**
	 * Returns the first collected ad with that key, or null. Duplicates across lists resolve to
	 * the earliest one, which is why ads is cleared before a second list.
	 */
	private NASWallAdInfo ad(String adKey) {
		for (NASWallAdInfo ad : ads) {
			if (ad.getAdKey().equals(adKey)) {
				return ad;
			}
		}
		return null;
	}

	@Test
	public void theListIsFilteredAndReadable() throws Exception {
		// A103's package is installed here; A104 is for those without the old puzzle app
		PackageInfo old = new PackageInfo();
		old.packageName = "com.example.puzzle.old";
		shadowOf(host.getPackageManager()).installPackage(old);

		// With age 25 and female, the init request carries ta=25 and ts=2, as asserted below.
		NASWall.getAdList(host, "member-7", 25, NASWall.SEX.SEX_FEMALE, listListener);

		StandIn.await(() -> got.size() == 1);
		// The listener runs once, with only the ads that pass the filter.
		assertEquals("list 3", got.get(0));
		NASWallAdInfo game = ad("A101");
		assertEquals("드래곤 퀘스트", game.getTitle());
		assertEquals("다운로드 후 실행하세요.", game.getChargeText());
		assertEquals("무료", game.getDisplayPrice());
		assertEquals(300, game.getReward());
		assertEquals(NASWallAdInfo.JoinStatus.NO_JOIN, game.getJoinStatus());
		assertEquals("$1.99", ad("A102").getDisplayPrice());
		assertEquals("리뷰 작성", ad("A103").getChargeText());
		// init went first, with the user's data and target
		String init = StandIn.request("/nas/ow/init_10.asp");
		assertTrue(init, init.contains("&ud=member-7") && init.contains("&ta=25&ts=2"));
	}

	@Test
	public void blankInputAndServiceFailuresAreErrorCodes() throws Exception {
		// A user id of only spaces fails at once with -1, before any request, so got is filled
		// without waiting.
		NASWall.getAdList(host, "  ", listListener);
		assertEquals("list error -1", got.get(0));

		// an app key the service does not know: the init reply has no click URL
		StandIn.setStatic(NASWall.class, "appKey", "00000000000000000000000000000000");
		NASWall.getAutoAdList(host, "member-7", listListener);
		// This error comes only after the init reply, so the test waits for the second entry.
		StandIn.await(() -> got.size() == 2);
		assertEquals("list error -99903", got.get(1));
	}

	@Test
	public void descriptionOfAnAdOrTheServiceCode() throws Exception {
		NASWall.getAdList(host, "member-7", listListener);
		StandIn.await(() -> got.size() == 1);
		NASWall.OnAdDescriptionListener listener = new NASWall.OnAdDescriptionListener() {
			public void OnSuccess(NASWallAdInfo data, String description) {
				got.add(data.getAdKey() + ": " + description);
			}

			public void OnError(NASWallAdInfo data, int errCode) {
				got.add(data.getAdKey() + " error " + errCode);
			}
		};

		NASWall.getAdDescription(host, ad("A102"), listener);
		StandIn.await(() -> got.size() == 2);
		// An ad key the service does not know gives the service's code, here -10, through OnError
		// with the same ad object.
		NASWall.getAdDescription(host, new NASWallAdInfo(9, "GONE", "", "", "", "", "", "", 11, 0, "", NASWallAdInfo.JoinStatus.NO_JOIN, true, false, false, 0, 0, 0), listener);
		StandIn.await(() -> got.size() == 3);

		assertEquals("A102: 앱을 구매하고 실행하면 700 포인트가 적립됩니다.", got.get(1));
		assertEquals("GONE error -10", got.get(2));
	}

	@Test
	public void joiningAnAdIsRecordedAndShownInTheList() throws Exception {
		NASWall.getAdList(host, "member-7", listListener);
		StandIn.await(() -> got.size() == 1);
		NASWallAdInfo game = ad("A101");

		// The space and the ampersand test the encoding of the user data in the join request.
		NASWall.joinAd(host, game, "골드 회원&7", joinListener);
		StandIn.await(() -> got.size() == 3);

		String join = StandIn.request("/nas/ow/join.asp");
		// The regex keeps the ud value up to the next "&". Unencoded, the value would be cut to
		// "골드 회원", so the full match proves it was encoded.
		assertEquals("골드 회원&7", URLDecoder.decode(join.replaceAll(".*&ud=([^&]*)&.*", "$1"), "UTF-8"));
		// A join produces two callbacks: OnSuccess with the market link as its message, then
		// OnComplete.
		assertEquals("joined A101 market://details?id=com.example.dragonquest", got.get(1));
		assertEquals("complete A101", got.get(2));
		// The status changes on the passed object itself, and the next list from the service shows
		// it as well.
		assertEquals(NASWallAdInfo.JoinStatus.JOIN, game.getJoinStatus());
		// Clearing ads makes ad() read from the new list rather than the first one.
		ads.clear();
		NASWall.getAdList(host, "member-7", listListener);
		StandIn.await(() -> got.size() == 4);
		assertEquals(NASWallAdInfo.JoinStatus.JOIN, ad("A101").getJoinStatus());
		assertEquals(NASWallAdInfo.JoinStatus.NO_JOIN, ad("A102").getJoinStatus());
	}

	@Test
	public void aJoinedAdWhoseAppIsInstalledLaunchesTheApp() throws Exception {
		NASWall.getAdList(host, "member-7", listListener);
		StandIn.await(() -> got.size() == 1);
		NASWallAdInfo game = ad("A101");
		NASWall.joinAd(host, game, joinListener);
		StandIn.await(() -> got.size() == 3);
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.dragonquest";
		shadowOf(host.getPackageManager()).installPackage(installed);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = installed.packageName;
		launcher.activityInfo.name = "com.example.dragonquest.Main";
		// The launcher entry lets PackageManager resolve the app's main activity for the installed
		// package.
		shadowOf(host.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(installed.packageName), launcher);

		NASWall.joinAd(host, game, joinListener);

		// A joined ad whose app is installed completes at once, without OnSuccess and without
		// waiting, by starting the app.
		assertEquals("complete A101", got.get(3));
		assertEquals("com.example.dragonquest.Main", shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		// The click is reported in the background after the launch, so the test waits for the
		// request.
		StandIn.await(() -> StandIn.requested("/nas/ow/click.asp"));
		assertTrue(StandIn.request("/nas/ow/click.asp").endsWith("&a=A101"));
	}

	@Test
	public void theBannedDeviceIsRefusedWithoutARequest() throws Exception {
		// No IMEI: the id falls back to the Wi-Fi MAC every app now reads, 02:00:00:00:00:00
		StandIn.phone(null);
		NASWallAdInfo ad = new NASWallAdInfo(101, "A101", "com.example.dragonquest", "", "", "", "", "", 11, 300, "", NASWallAdInfo.JoinStatus.NO_JOIN, true, false, false, 0, 0, 0);

		// This device is refused with -1 and then OnComplete, both without waiting and without a
		// join request.
		NASWall.joinAd(host, ad, joinListener);

		assertEquals("join error -1", got.get(0));
		assertEquals("complete A101", got.get(1));
		assertTrue(!StandIn.requested("/nas/ow/join.asp"));
	}

	@Test
	public void moneyOfTheListIsTheServiceTotal() throws Exception {
		// The listener gets the total and its unit from the service reply.
		NASWallUser.requestAdListMoney(host, StandIn.APP_KEY, false, false, new NASWall.OnAdListMoneyListener() {
			public void OnSuccess(int money, String unit) {
				got.add(money + " " + unit);
			}

			public void OnError(int errCode) {
				got.add("money error " + errCode);
			}
		});

		StandIn.await(() -> got.size() == 1);
		assertEquals("1350 포인트", got.get(0));
	}

	@Test
	public void theCustomerServiceBannerDecodes() {
		// Only a positive size is checked, which shows the bitmap decodes to something.
		android.graphics.Bitmap banner = NASWall.getCSBitmap();

		assertTrue(banner.getWidth() > 0 && banner.getHeight() > 0);
	}
}
