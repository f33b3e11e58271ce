/*
 * Checks NASWall's points calls: getUserPoint and purchaseItem after init with a user id, and the
 * alert shown when no user id was given. Each listener callback appends one line to got. A test
 * issues a call and waits for got to grow before issuing the next, which keeps the order fixed.
 */
package com.ixvofen.naswall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UserPointsTest {

	private Activity host;
	private final List<String> got = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		StandIn.fresh();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Records the user id, the points and the message, or the error code.
	 */
	private final NASWall.OnUserPointListener points = new NASWall.OnUserPointListener() {
		public void OnSuccess(String userId, int point, String msg) {
			got.add(userId + " " + point + " " + msg);
		}

		public void OnError(String userId, int errorCode) {
			got.add(userId + " error " + errorCode);
		}
	};

	/**
	 * Records the item name, the third and fourth int arguments, and the trailing string.
	 */
	private final NASWall.OnPurchaseItemListener purchase = new NASWall.OnPurchaseItemListener() {
		public void OnSuccess(String itemId, String itemName, int price, int season, String error) {
			got.add("bought " + itemName + " x" + price + ", left " + season + " " + error);
		}

		public void OnNotEnoughPoint(String itemId, String itemName, int price) {
			got.add("not enough for " + itemName);
		}

		public void OnError(String itemId, String itemName, int price, int severa) {
			got.add("purchase error " + severa);
		}
	};

	@Test
	public void pointsOfTheUserComeFromTheService() throws Exception {
		NASWall.init(host, false, "user-1");

		NASWall.getUserPoint(host, points);

		StandIn.await(() -> got.size() == 1);
		// user-1 holds 1500 points.
		assertEquals("user-1 1500 포인트", got.get(0));

		// a user id with a space, an & and Hangul reaches the service whole
		NASWall.init(host, false, "Kim 회원&7");
		NASWall.getUserPoint(host, points);
		StandIn.await(() -> got.size() == 2);
		assertEquals("Kim 회원&7 0 포인트", got.get(1));
		// The id is form-encoded: the space becomes +, the & becomes %26, and the Hangul becomes
		// UTF-8 percent bytes.
		assertTrue(adservice.AdServiceStandIn.requests().stream().anyMatch(r -> r.endsWith("&uid=Kim+%ED%9A%8C%EC%9B%90%267")));
	}

	@Test
	public void aMissingUserIdIsAnAlertAndNoRequest() throws Exception {
		NASWall.init(host, false);

		// With no user id the alert shows at once and no listener fires, so the test does not
		// wait.
		NASWall.getUserPoint(host, points);

		assertEquals("NAS - User ID가 지정되지 않았습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(got.isEmpty());
	}

	@Test
	public void aPurchaseTakesThePointsAndTooFewPointsAreReported() throws Exception {
		NASWall.init(host, false, "user-1");

		// Each call waits for its own event before the next starts, so got keeps their order.
		NASWall.purchaseItem(host, "heart", 2, purchase);
		StandIn.await(() -> got.size() == 1);
		NASWall.purchaseItem(host, "gold-box", purchase);
		StandIn.await(() -> got.size() == 2);
		NASWall.purchaseItem(host, "no-such-item", purchase);
		StandIn.await(() -> got.size() == 3);
		NASWall.getUserPoint(host, points);
		StandIn.await(() -> got.size() == 4);

		// The 900 left after buying matches the balance the later getUserPoint reports.
		assertEquals("bought heart x2, left 900 하트", got.get(0));
		assertEquals("not enough for gold-box", got.get(1));
		assertEquals("purchase error -20", got.get(2));
		assertEquals("user-1 900 포인트", got.get(3));
	}
}
