/*
 * Robolectric tests of the dialogs the wall page opens. A join link handed to the page's web view
 * client shows an AdDialog, and its confirm button loads the page's callback. A review ad goes
 * through the ReviewRegisterDialog guide, and a picked screenshot is uploaded and pre-charged. A
 * full-screen ad is loaded, shown and clicked. StandIn is reset before each test, and
 * StandIn.request and requested read back the requests made. Replies come in asynchronously, so
 * assertions wait with StandIn.await.
 */
package com.ixvofen.naswall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import adservice.AdServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class AdDialogTest {

	private Activity host;
	private ActivityController<NASWall> wall;
	private ManagedWebView page;

	@Before
	public void setUp() throws Exception {
		// Resetting first and calling NASWall.init on a new host activity gives every test the
		// same starting state.
		StandIn.fresh();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		NASWall.init(host, false, "user-1");
	}

	private void openWall() throws Exception {
		NASWall.open(host, "member-7");
		// NASWall.open only records the started intent here, so the wall activity is built from
		// that intent to get its extras.
		wall = Robolectric.buildActivity(NASWall.class, shadowOf(host).getNextStartedActivity()).setup();
		page = WallScreenTest.screen(wall).webView;
		// Waits until the wall's web view has loaded some URL, so later links and callbacks act on
		// a set-up page.
		StandIn.await(() -> shadowOf(page).getLastLoadedUrl() != null);
	}

	/** The join link of the wall page for one ad; shows its dialog and waits for the description. */
	private AdDialog join(String adKey, int chargeType, String title) throws Exception {
		// Each value is URL-encoded because titles and texts contain Korean and spaces. The tests
		// show that t becomes the title, r's text appears in the dialog, bt labels the confirm
		// button and cb names the function loaded on confirm. The ss_ parameters carry guide image
		// URLs.
		String link = "naswallprotocol://join?a=" + adKey + "&atcid=" + chargeType + "&ajsid=0&t=" + URLEncoder.encode(title, "UTF-8")
				+ "&p=" + URLEncoder.encode("무료", "UTF-8") + "&m=" + URLEncoder.encode("설치 후 실행하세요", "UTF-8")
				+ "&r=" + URLEncoder.encode("300 포인트", "UTF-8") + "&i=" + URLEncoder.encode(AdServiceStandIn.imageUrl("icon-game"), "UTF-8")
				+ "&bt=" + URLEncoder.encode("참여하기", "UTF-8") + "&ss_g=" + URLEncoder.encode(AdServiceStandIn.imageUrl("guide-google"), "UTF-8")
				+ "&ss_n=" + URLEncoder.encode(AdServiceStandIn.imageUrl("guide-naver"), "UTF-8")
				+ "&ss_t=" + URLEncoder.encode(AdServiceStandIn.imageUrl("guide-tstore"), "UTF-8") + "&cb=joined";
		// Calls the client directly, as the web view would for a followed link, and the dialog it
		// shows becomes the latest dialog.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
		final AdDialog dialog = (AdDialog) ShadowDialog.getLatestDialog();
		// The description is filled in later, so the helper waits for it before returning the
		// dialog.
		StandIn.await(() -> dialog.descriptionView.getText().length() > 0);
		return dialog;
	}

	/**
	 * Searches depth-first for the first TextView whose text equals the given text exactly, and
	 * returns null when there is none. Buttons are TextViews, so the same search finds labels and
	 * clickable buttons.
	 */
	static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Whether the view has a size and lies wholly on the screen. */
	private static boolean shownWhole(View view) {
		Rect shown = new Rect();
		// getGlobalVisibleRect is false when nothing is visible, and a clipped view gets a smaller
		// rect. For example, a view 600 high with 100 cut off gives 500 and fails.
		return view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth() && shown.height() == view.getHeight();
	}

	private static View find(Dialog dialog, String text) {
		return find(dialog.getWindow().getDecorView(), text);
	}

	@Test
	public void theJoinDialogShowsTheAdAndConfirmRunsThePageCallback() throws Exception {
		openWall();
		AdDialog dialog = join("A101", 11, "드래곤 퀘스트");

		// Charge type 11 builds the description from the reward text r, and a non-review ad has no
		// screenshot register button.
		assertEquals("게임을 설치하고 실행하면 300 포인트가 적립됩니다.", dialog.descriptionView.getText().toString());
		assertNotNull(find(dialog, "드래곤 퀘스트"));
		assertNotNull(find(dialog, "300 포인트"));
		assertNull(find(dialog, "스크린샷 등록"));
		find(dialog, "참여하기").performClick();

		// Confirm loads cb as javascript:joined(); and closes the dialog.
		assertEquals("javascript:joined();", shadowOf(page).getLastLoadedUrl());
		assertTrue(shadowOf(dialog).hasBeenDismissed());
	}

	@Test
	public void aReviewAdShowsTheGuideOfItsMarket() throws Exception {
		openWall();
		AdDialog dialog = join("A103", 42, "레시피 리뷰");
		assertEquals(2, dialog.reviewMarketId);

		// confirm: the guide first, then the page callback
		find(dialog, "참여하기").performClick();
		// The guide appears asynchronously, so the test waits for it to become the latest dialog.
		StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof ReviewRegisterDialog);
		ReviewRegisterDialog guide = (ReviewRegisterDialog) ShadowDialog.getLatestDialog();
		assertEquals(360, guide.screenshot.getWidth());
		assertFalse(guide.screenshotRegist);
		// drawn on the phone, the guide shows its image and, below it, the button to go on
		View goOn = find(guide, "리뷰 작성하러 가기");
		// Visibility checks need a finished layout; before layout, sizes are zero and shownWhole
		// would be false.
		StandIn.await(() -> goOn.getRootView().isLaidOut());
		assertTrue(shownWhole(guide.scrollView));
		assertTrue(shownWhole(goOn));
		// Going on from the guide runs the same page callback as a plain confirm and closes the ad
		// dialog.
		goOn.performClick();
		assertEquals("javascript:joined();", shadowOf(page).getLastLoadedUrl());
		assertTrue(shadowOf(dialog).hasBeenDismissed());

		// the register button: the guide in register mode opens the image picker
		dialog = join("A103", 42, "레시피 리뷰");
		find(dialog, "스크린샷 등록").performClick();
		// Register mode is a separate guide, marked by screenshotRegist, and its own register
		// button starts the picker.
		StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof ReviewRegisterDialog && ((ReviewRegisterDialog) ShadowDialog.getLatestDialog()).screenshotRegist);
		find(ShadowDialog.getLatestDialog(), "스크린샷 등록").performClick();
		ShadowActivity.IntentForResult picker = shadowOf(wall.get()).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		// The picker is started for a result from the wall activity, and its request code lets the
		// wall route the result back to the dialog.
		assertEquals(NASWall.ACTIVITY_RESULT_IMAGE_PICKER, picker.requestCode);
	}

	/** Picks a screenshot for the review ad's dialog and hands the result back to the wall. */
	private AdDialog pickScreenshot(byte[] image) throws Exception {
		// Registers the bytes as the content of a media URI, then delivers RESULT_OK with that URI
		// to the wall activity, which is where the picker was started.
		openWall();
		AdDialog dialog = join("A103", 42, "레시피 리뷰");
		dialog.openImagePicker();
		Intent picker = shadowOf(wall.get()).getNextStartedActivityForResult().intent;
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(wall.get().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));
		shadowOf(wall.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
		return dialog;
	}

	@Test
	public void aPickedScreenshotIsUploadedAndPreCharged() throws Exception {
		final AdDialog dialog = pickScreenshot("review screenshot".getBytes("UTF-8"));

		// The toast is the msg of a result-1 pre-charge reply, which ResponseListener shows before
		// dismissing the owner.
		StandIn.await(() -> "리뷰 적립 신청이 접수되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
		String preCharge = StandIn.request("/nas/api/pre_charge.json.asp");
		// The pre-charge query names the ad and carries the uploaded image's URL, URL-encoded, in
		// pd.
		assertTrue(preCharge, preCharge.contains("&a=A103&") && preCharge.contains("&pd=http%3A%2F%2Fadservice.example%2Fscreenshots%2FA103-1.jpg"));
		assertTrue(shadowOf(dialog).hasBeenDismissed());
	}

	@Test
	public void aRefusedUploadIsShownAndTheProgressEnds() throws Exception {
		// An empty image is refused at upload, before any pre-charge request.
		final AdDialog dialog = pickScreenshot(new byte[0]);

		StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("(-1) 스크린샷 등록 중 오류가 발생했습니다."));
		assertFalse(StandIn.requested("/nas/api/pre_charge.json.asp"));
		// The progress bar shown during the upload must be hidden again after the failure.
		assertFalse(hasVisibleProgress(dialog.getWindow().getDecorView()));
	}

	/**
	 * Only each bar's own visibility flag is read, so a bar flagged VISIBLE inside a hidden parent
	 * still counts as visible.
	 */
	private static boolean hasVisibleProgress(View view) {
		if (view instanceof ProgressBar) {
			return view.getVisibility() == View.VISIBLE;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (hasVisibleProgress(group.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void aFullScreenAdShowsLaunchesAndClearsItsSlot() throws Exception {
		// One-element arrays let the anonymous listeners set flags that the await lambdas read,
		// because captured locals must be effectively final.
		final boolean[] loaded = { false };
		AdManager.loadAd(host, AdManager.AdType.FULL_SCREEN, StandIn.APP_KEY, 0, 0, new AdManager.AdLoadListener() {
			public void onNoAd() {
			}

			public void onAdLoaded(AdItem item) {
				loaded[0] = true;
			}

			public void OnError(int code) {
			}
		});
		// Loading must finish first, because showing uses the ad held in the FULL_SCREEN slot,
		// which the last assertion finds empty.
		StandIn.await(() -> loaded[0]);
		final boolean[] closed = { false };

		AdManager.showFullScreenAd(host, StandIn.APP_KEY, new NASWall.OnCloseFullScreenAdListener() {
			public void OnClose() {
				closed[0] = true;
			}
		});

		AdDialog dialog = (AdDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The ad image is the first child of the close label's parent.
		ImageView image = (ImageView) ((android.view.ViewGroup) find(dialog, "닫기").getParent()).getChildAt(0);
		assertEquals(720, ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		// The show is reported to the service before the click is tried.
		StandIn.await(() -> StandIn.requested("/nas/ow/json/app/AdShow_2.json.asp"));
		// Clicking the image closes the ad, reported through OnClose, and starts an activity for
		// the ad's landing page.
		image.performClick();
		StandIn.await(() -> closed[0]);
		assertEquals("https://landing.adservice.example/ad/N203", shadowOf(host).getNextStartedActivity().getDataString());
		assertFalse(AdManager.hasAd(AdManager.AdType.FULL_SCREEN));
	}
}
