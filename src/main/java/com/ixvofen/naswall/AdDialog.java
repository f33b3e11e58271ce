/*
 * Builds two kinds of dialog entirely in code, both on one root FrameLayout that starts with a
 * hidden progress spinner. The static show builds the join dialog, shows it at once and then
 * fetches the ad's details through a ReviewResponseHandler that holds the dialog. The review flow
 * runs openImagePicker, the activity result, handleImagePickerResult, and an UploadRunnable on a
 * new thread. The package-private constructor builds the full-screen image dialog, whose dismiss
 * listener reports the close to its caller. The static pickerDialog links the picker result back
 * to the dialog that opened the picker.
 */
package com.ixvofen.naswall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The ad dialogs, built in code. The join dialog of the offer wall (show) presents one ad with
 * its description from AdInfo; a review ad (charge type 42) also offers the screenshot register.
 * The full-screen dialog of the non-reward ads shows the ad's image, and a click launches the ad.
 */
final class AdDialog extends Dialog {

	// The join dialog whose review screenshot the image picker is choosing
	private static AdDialog pickerDialog = null;

	/**
	 * Set only by show and used to start the picker; it stays null on a full-screen dialog.
	 */
	private Activity activity = null;

	// Join dialog
	String appKey = null;
	/**
	 * Used by both dialogs: the join dialog takes it from show, the full-screen one from its
	 * AdItem.
	 */
	String adKey = null;
	/**
	 * The charge type given to show; 42 adds the screenshot register button in buildJoinLayout.
	 */
	int adType = 0;
	int reviewMarketId = 0;
	String reviewUrlMarket2 = null;
	String reviewUrlMarket3 = null;
	String reviewUrlMarket6 = null;
	/**
	 * Stored from show; the confirm button's ConfirmClickListener receives this dialog, not the
	 * listener itself.
	 */
	View.OnClickListener confirmClickListener = null;
	/**
	 * Created empty in buildJoinLayout for the description that arrives after the dialog is
	 * already shown.
	 */
	TextView descriptionView = null;

	// Full-screen dialog
	AdItem adItem = null;
	boolean clicking = false;
	boolean keepOpen = false;

	private final FrameLayout rootLayout;
	private final ProgressBar progressView;

	/**
	 * The join dialog of a "naswallprotocol://join" link. listener runs the page's callback on
	 * confirm.
	 */
	static void show(Activity activity, Context context, String appKey, String adKey, int adTypeChargeId, int joinStatusId, String title, String price, String message, String reward, String iconUrl, String buttonText, String reviewUrlMarket2, String reviewUrlMarket6, String reviewUrlMarket3, View.OnClickListener listener) {

		// The translucent theme, together with the dimmed root background, lets the host screen
		// show behind the card.
		AdDialog dialog = new AdDialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.activity = activity;
		dialog.appKey = appKey;
		dialog.adKey = adKey;
		dialog.adType = adTypeChargeId;
		dialog.reviewUrlMarket2 = reviewUrlMarket2;
		dialog.reviewUrlMarket3 = reviewUrlMarket3;
		dialog.reviewUrlMarket6 = reviewUrlMarket6;
		dialog.confirmClickListener = listener;
		dialog.buildJoinLayout(title, price, message, reward, iconUrl, buttonText);
		// The dialog is shown first and the spinner turned on, so the card is visible while AdInfo
		// is still loading.
		dialog.show();

		// The description (and a review ad's market) comes from AdInfo
		dialog.showProgress();
		// The reply goes to a ReviewResponseHandler holding this dialog, so the handler can reach
		// descriptionView and the progress methods.
		new HttpFetcher().get("https://www.offerwall.example/nas/ow/json/app/AdInfo.json.asp?app=11&os=a&ap=" + appKey + "&a=" + adKey, new ReviewResponseHandler(dialog));
	}

	/**
	 * The full-screen dialog of a cached FULL_SCREEN ad. closeListener is called once the dialog
	 * is gone, however it closed.
	 */
	AdDialog(Context context, AdItem item, final NASWall.OnCloseFullScreenAdListener closeListener) {

		// Chains to the private constructor, which builds rootLayout with the hidden spinner as
		// its only child before anything else is added.
		this(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		adItem = item;
		adKey = item.getAdKey();

		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// An ad whose image was never set still gets a clickable dark-grey surface.
		if (item.getImage() != null) {
			imageView.setImageBitmap(item.getImage());
		} else {
			imageView.setBackgroundColor(Color.DKGRAY);
		}
		imageView.setOnClickListener(new AdClickListener(this));
		// Index 0 puts the image under everything; the close button is then inserted at index 1,
		// which leaves the spinner on top.
		rootLayout.addView(imageView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		Button closeButton = plainButton(context, "닫기", "#555555");
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		lp.setMargins(0, dp(10), dp(10), 0);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		rootLayout.addView(closeButton, 1, lp);

		// The close button and the back key both end in a dismiss, so every way of closing reaches
		// this listener and the caller is told.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (closeListener != null) {
					closeListener.OnClose();
				}
			}
		});
	}

	private AdDialog(Context context, int theme) {

		super(context, theme);
		// requestWindowFeature has to run before setContentView, which the last line of this
		// constructor calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		rootLayout = new FrameLayout(context);
		progressView = new ProgressBar(context);
		progressView.setVisibility(View.GONE);
		rootLayout.addView(progressView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(rootLayout);
	}

	private void buildJoinLayout(String title, String price, String message, String reward, String iconUrl, String buttonText) {

		Context context = getContext();
		// Translucent black covers the host screen around the centred white card.
		rootLayout.setBackgroundColor(Color.parseColor("#99000000"));

		GradientDrawable cardBg = new GradientDrawable();
		cardBg.setCornerRadius(dp(10));
		cardBg.setColor(Color.WHITE);
		LinearLayout card = new LinearLayout(context);
		card.setOrientation(LinearLayout.VERTICAL);
		card.setPadding(dp(20), dp(20), dp(20), dp(20));
		ReviewResponseHandler.setViewBackground(card, cardBg);
		FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		cardParams.setMargins(dp(20), dp(20), dp(20), dp(20));
		rootLayout.addView(card, 0, cardParams);

		// Icon and title
		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER_VERTICAL);
		final ImageView iconView = new ImageView(context);
		iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iconView.setBackgroundColor(Color.LTGRAY);
		header.addView(iconView, new LinearLayout.LayoutParams(dp(48), dp(48)));
		TextView titleView = text(context, title, 17, Color.BLACK);
		titleView.setTypeface(null, Typeface.BOLD);
		titleView.setPadding(dp(10), 0, 0, 0);
		header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		card.addView(header);

		card.addView(text(context, price, 14, Color.DKGRAY));
		TextView rewardView = text(context, reward, 15, Color.parseColor("#0e78d8"));
		rewardView.setTypeface(null, Typeface.BOLD);
		card.addView(rewardView);
		card.addView(text(context, message, 14, Color.BLACK));

		ScrollView scroll = new ScrollView(context);
		// Placed in a ScrollView of fixed 150 dp height, so a long description scrolls instead of
		// pushing the buttons off screen.
		descriptionView = text(context, "", 13, Color.DKGRAY);
		scroll.addView(descriptionView);
		LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(150));
		scrollParams.setMargins(0, dp(10), 0, dp(10));
		card.addView(scroll, scrollParams);

		// A review ad registers the screenshot of the written review
		if (adType == 42) {
			// adType is read here, so show must set it before calling buildJoinLayout.
			Button registerButton = plainButton(context, "스크린샷 등록", "#2e9e4f");
			registerButton.setOnClickListener(new ReviewClickListener(this));
			card.addView(registerButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		LinearLayout buttons = new LinearLayout(context);
		Button closeButton = plainButton(context, "닫기", "#888888");
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// A null or empty button text falls back to the default label.
		Button confirmButton = plainButton(context, (buttonText == null || buttonText.length() == 0) ? "참여하기" : buttonText, "#0e78d8");
		confirmButton.setOnClickListener(new ConfirmClickListener(this));
		buttons.addView(closeButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		card.addView(buttons);

		// The icon loads after the layout is built; until it arrives, or if it never decodes, the
		// grey placeholder stays.
		if (iconUrl != null && iconUrl.length() > 0) {
			new HttpFetcher().getData(iconUrl, new HttpFetcher.FetchCallback() {
				public void onResponse(HttpFetcher h) {
					byte[] buf = h.data.toByteArray();
					Bitmap icon = BitmapFactory.decodeByteArray(buf, 0, buf.length);
					// decodeByteArray returns null for bytes that are not an image, and the
					// placeholder is then kept.
					if (icon != null) {
						iconView.setBackgroundColor(Color.TRANSPARENT);
						iconView.setImageBitmap(icon);
					}
				}

				public void onError() {
				}
			});
		}
	}

	final void showProgress() {
		progressView.setVisibility(View.VISIBLE);
	}

	final void hideProgress() {
		progressView.setVisibility(View.GONE);
	}

	/**
	 * showLoading and hideLoading only forward to the progress methods.
	 */
	final void showLoading() {
		showProgress();
	}

	final void hideLoading() {
		hideProgress();
	}

	/**
	 * The register mode of the review guide: the screenshot is picked in the gallery, and the
	 * result comes back through NASWall.embedOnActivityResult.
	 */
	final void openImagePicker() {
		// Kept in a static field because the result arrives through the activity, not this dialog;
		// only the most recent opener is remembered.
		pickerDialog = this;
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		activity.startActivityForResult(intent, NASWall.ACTIVITY_RESULT_IMAGE_PICKER);
	}

	/**
	 * Uploads the picked screenshot off the main thread; UploadRunnable then asks pre_charge.
	 */
	static void handleImagePickerResult(Activity activity, Intent data) {
		// With no recorded dialog the result is ignored.
		final AdDialog dialog = pickerDialog;
		if (dialog == null) {
			return;
		}
		dialog.showProgress();
		try {
			// The whole image is read into memory on the calling thread, in 4 KB chunks, before
			// the upload thread starts.
			InputStream in = activity.getContentResolver().openInputStream(data.getData());
			ByteArrayOutputStream image = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int read;
			while ((read = in.read(buf)) != -1) {
				image.write(buf, 0, read);
			}
			in.close();
			// The upload runs on a new thread; callDialogResultHandler and showError can be called
			// from it because both post their work to the UI thread.
			new Thread(new UploadRunnable(dialog, image, activity)).start();
		} catch (Exception e) {
			// Any failure while reading, including a null data intent or a null stream, hides the
			// spinner and shows an alert.
			dialog.hideProgress();
			dialog.showError(activity, "스크린샷을 읽을 수 없습니다.");
		}
	}

	// Ends the progress once the upload or pre_charge has answered; callable from any thread
	final void callDialogResultHandler(Activity activity) {
		// runOnUiThread runs the task at once when already on the UI thread and posts it
		// otherwise.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideProgress();
			}
		});
	}

	// Shows the message in an alert; callable from any thread
	final void showError(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity).setTitle("NASWall").setMessage(message).setPositiveButton("확인", null).show();
			}
		});
	}

	/**
	 * Converts through ReviewResponseHandler.dpToPixels with the dialog's context; every size in
	 * the layouts above is given in dp.
	 */
	private int dp(float value) {
		return ReviewResponseHandler.dpToPixels(getContext(), value);
	}

	private static TextView text(Context context, String value, int size, int color) {
		TextView view = new TextView(context);
		// A null value is shown as empty text.
		view.setText(value == null ? "" : value);
		view.setTextSize(size);
		view.setTextColor(color);
		return view;
	}

	// A solid button that darkens while pressed
	private static Button plainButton(Context context, String label, String color) {
		Button button = new Button(context);
		button.setText(label);
		button.setTextColor(Color.WHITE);
		final GradientDrawable bg = new GradientDrawable();
		bg.setCornerRadius(ReviewResponseHandler.dpToPixels(context, 6));
		final int normal = Color.parseColor(color);
		bg.setColor(normal);
		ReviewResponseHandler.setViewBackground(button, bg);
		// The touch listener recolours the button's own GradientDrawable: black on press, the
		// normal colour on release or cancel.
		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, android.view.MotionEvent event) {
				if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
					bg.setColor(Color.BLACK);
				} else if (event.getAction() == android.view.MotionEvent.ACTION_UP || event.getAction() == android.view.MotionEvent.ACTION_CANCEL) {
					bg.setColor(normal);
				}
				// Returning false leaves the event to the button, so its click listener still
				// fires.
				return false;
			}
		});
		return button;
	}
}
