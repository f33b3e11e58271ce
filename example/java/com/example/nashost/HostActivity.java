/*
 * Chains the SDK's asynchronous calls one after another, each step started from a listener of the
 * step before: points, two purchases, the ad list, the first ad's description and join, then the
 * list's money total. Every branch of every listener, success or failure, moves on to a later
 * step, so the chain can end only in showMoney, whose two listeners set done for the test's wait
 * loop. NASWall.init runs in onCreate before the first request is made.
 */
package com.example.nashost;

import android.app.Activity;
import android.os.Bundle;

import com.ixvofen.naswall.NASWall;
import com.ixvofen.naswall.NASWallAdInfo;
import com.ixvofen.naswall.NASWallUser;

import java.util.ArrayList;

/**
 * The example host: it starts the SDK with its user, then asks for the user's points, buys an
 * item (and one it cannot afford), reads the ad list, the first ad's description, joins it, and
 * asks for the money total of the list, printing what each listener gets.
 */
public class HostActivity extends Activity {

	static final String USER_ID = "user-1";
	/**
	 * Passed to requestAdListMoney; it is 32 characters long, the length BatLifecycleDelegate
	 * requires of the manifest's app key.
	 */
	static final String APP_KEY = "3f0e441bd148d162c4b608e722d9d20d";

	/** Set once every call has answered. */
	public static volatile boolean done = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the SDK before the first request below; USER_ID is the user the later listeners
		// report back.
		NASWall.init(this, false, USER_ID);
		showPoints();
	}

	private void showPoints() {
		NASWall.getUserPoint(this, new NASWall.OnUserPointListener() {
			public void OnSuccess(String userId, int point, String msg) {
				print("points of " + userId + ": " + point + " " + msg);
				// The two purchases run in sequence through the Runnable handed to buy; the second
				// may fail for lack of points, which still continues to showAds.
				buy("heart", 2, new Runnable() {
					public void run() {
						buy("gold-box", 1, new Runnable() {
							public void run() {
								showAds();
							}
						});
					}
				});
			}

			public void OnError(String userId, int errorCode) {
				print("points error " + errorCode);
				// A points failure skips both purchases and goes straight to the ad list.
				showAds();
			}
		});
	}

	private void buy(String item, int quantity, final Runnable next) {
		NASWall.purchaseItem(this, item, quantity, new NASWall.OnPurchaseItemListener() {
			public void OnSuccess(String userId, String itemId, int quantity, int pointsLeft, String itemName) {
				print("bought " + quantity + " x " + itemName + ", points left: " + pointsLeft);
				// All three outcomes run next, so a purchase result never stops the chain.
				next.run();
			}

			public void OnNotEnoughPoint(String userId, String itemId, int quantity) {
				print("not enough points for " + quantity + " x " + itemId);
				next.run();
			}

			public void OnError(String userId, String itemId, int quantity, int errorCode) {
				print("purchase of " + itemId + " failed: " + errorCode);
				next.run();
			}
		});
	}

	private void showAds() {
		NASWall.getAdList(this, "member-7", new NASWall.OnAdListListener() {
			public void OnSuccess(ArrayList<NASWallAdInfo> ads) {
				print(ads.size() + " ads:");
				for (NASWallAdInfo ad : ads) {
					print("  " + ad.getAdKey() + " " + ad.getTitle() + " | " + ad.getChargeText() + " | " + ad.getDisplayPrice()
							+ " | reward " + ad.getReward() + " " + ad.getRewardUnit() + " | " + ad.getJoinStatus());
				}
				// With no ad there is nothing to describe or join, so the chain jumps to the money
				// total.
				if (ads.isEmpty()) {
					showMoney();
				} else {
					describeAndJoin(ads.get(0));
				}
			}

			public void OnError(int errCode) {
				print("ad list error " + errCode);
				showMoney();
			}
		});
	}

	private void describeAndJoin(final NASWallAdInfo ad) {
		NASWall.getAdDescription(this, ad, new NASWall.OnAdDescriptionListener() {
			public void OnSuccess(NASWallAdInfo data, String description) {
				print("description of " + data.getAdKey() + ": " + description);
				join(ad);
			}

			public void OnError(NASWallAdInfo data, int errCode) {
				print("description error " + errCode);
				// The join is still tried when the description failed.
				join(ad);
			}
		});
	}

	private void join(NASWallAdInfo ad) {
		NASWall.joinAd(this, ad, new NASWall.OnJoinAdListener() {
			public void OnSuccess(NASWallAdInfo data, String url) {
				print("joined " + data.getAdKey() + ", landing: " + url + ", status now " + data.getJoinStatus());
			}

			public void OnError(NASWallAdInfo data, int errCode) {
				print("join of " + data.getAdKey() + " failed: " + errCode);
			}

			// showMoney is started only here, not in OnSuccess or OnError, so the chain goes on
			// only when OnComplete is delivered.
			public void OnComplete(NASWallAdInfo data) {
				showMoney();
			}
		});
	}

	private void showMoney() {
		NASWallUser.requestAdListMoney(this, APP_KEY, false, false, new NASWall.OnAdListMoneyListener() {
			public void OnSuccess(int money, String unit) {
				print("money of the list: " + money + " " + unit);
				// Both branches set done, so an error here still ends the test's wait loop.
				done = true;
			}

			public void OnError(int errCode) {
				print("money error " + errCode);
				done = true;
			}
		});
	}

	private static void print(String line) {
		System.out.println("[host] " + line);
	}
}
