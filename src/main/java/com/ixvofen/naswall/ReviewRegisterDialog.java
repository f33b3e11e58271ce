/*
 * Builds, entirely in code, a full-screen dimmed dialog that previews a screenshot bitmap with
 * instruction text, a close icon and one confirm button. The constructor only stores the bitmap,
 * the mode flag and the optional click callback. onCreate sets the window attributes and then
 * calls buildLayout, which creates the whole view tree under rootLayout and keeps the main
 * containers in the public fields. The screenshotRegist flag chooses between a panel stretched to
 * the padded screen with a flexible body and a panel that wraps a scroll box sized to the scaled
 * screenshot; it also picks the button label. Confirm runs the stored callback, if any, then
 * dismisses, while the close icon only dismisses.
 */
package com.ixvofen.naswall;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/* Review screenshot register dialog */
public final class ReviewRegisterDialog extends Dialog {

	/**
	 * Outer container of the view tree; its paddings are read back later to size the screenshot,
	 * so the screenshot math depends on them being set first.
	 */
	public RelativeLayout rootLayout;
	/**
	 * White rounded panel that stacks the header, body and button row vertically in that order.
	 */
	public LinearLayout contentLayout;
	public RelativeLayout headerLayout;
	public TextView titleView;
	public LinearLayout bodyLayout;

	/**
	 * Scroll box holding the screenshot and both notice texts; its height depends on
	 * screenshotRegist.
	 */
	public ScrollView scrollView;
	public LinearLayout scrollContent;

	/**
	 * Footer row that holds only the confirm button.
	 */
	public LinearLayout buttonLayout;

	/**
	 * Bitmap shown in the body; it must be non-null with a non-zero width, because buildLayout
	 * divides by its width.
	 */
	public Bitmap screenshot;
	/**
	 * True selects the stretched "register" layout and label; false selects the wrap-content
	 * layout sized to the screenshot.
	 */
	public boolean screenshotRegist;
	/**
	 * Optional callback run before dismissal when confirm is clicked; null is allowed and simply
	 * skipped.
	 */
	public View.OnClickListener confirmListener = null;

	/**
	 * Stores its arguments only; no views exist until onCreate runs buildLayout.
	 */
	public ReviewRegisterDialog(Context context,
	                      Bitmap screenshot,
	                      boolean screenshotRegist,
	                      View.OnClickListener confirmListener) {
		// The translucent, title-less theme lets the dimmed window behind show around the panel.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.screenshot = screenshot;
		this.screenshotRegist = screenshotRegist;
		this.confirmListener = confirmListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A fresh LayoutParams replaces the window attributes as a whole, so only the fullscreen
		// and dim-behind flags set here take effect, with the background dimmed to 80 percent.
		final WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
		wmlp.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		wmlp.dimAmount = 0.8f;
		getWindow().setAttributes(wmlp);
		// Runs after super.onCreate and the window setup, so the content view is installed on the
		// already configured window.
		this.buildLayout();
	}

	/**
	 * Builds the view tree top-down: root, panel, header with title and close icon, body with
	 * scroll box, image and texts, then the footer with the confirm button. Each child is added
	 * right after its params are set, and rootLayout's padding must be set before the screenshot
	 * width is computed from it.
	 */
	private void buildLayout()
	{
		// Full screen width, the starting point for the screenshot width below.
		int screenWidth = ReviewResponseHandler.getScreenWidth(getContext());
		final int padding = ReviewResponseHandler.dpToPixels(getContext(), 20.0f);
		final int margin = ReviewResponseHandler.dpToPixels(getContext(), 60.0f);
		RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		this.rootLayout = new RelativeLayout(getContext());
		rootLayout.setLayoutParams(rootLayoutParams);
		// Insets the panel 20 dp from the sides and 60 dp from the top and bottom, which is why
		// the panel never touches the screen edges.
		rootLayout.setPadding(padding, margin, padding, margin);
		// Centers the panel vertically when it wraps its content; in register mode it fills the
		// padded area anyway.
		rootLayout.setGravity(Gravity.CENTER_VERTICAL);
		setContentView(rootLayout);

		/* Rounding bg for content layout */
		GradientDrawable circleBgDrawable = new GradientDrawable();
		circleBgDrawable.setCornerRadius(ReviewResponseHandler.dpToPixels(getContext(), 10.0f));
		circleBgDrawable.setColor(Color.parseColor("#ffffff"));

		RelativeLayout.LayoutParams contentLayoutParams;
		// Register mode lets the panel fill the padded root so the body can stretch; otherwise the
		// panel is only as tall as its children.
		if (this.screenshotRegist) {
			contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		}
		else {
			contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		this.contentLayout = new LinearLayout(getContext());
		contentLayout.setLayoutParams(contentLayoutParams);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		// The rounded drawable is applied after the plain white color; if the helper replaces the
		// background, the rounded corners are what show.
		ReviewResponseHandler.setViewBackground(contentLayout, circleBgDrawable);

		rootLayout.addView(contentLayout);

		LinearLayout.LayoutParams headerLayoutParam = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		headerLayout = new RelativeLayout(getContext());
		headerLayout.setLayoutParams(headerLayoutParam);
		contentLayout.addView(headerLayout);

		int headerPadding = ReviewResponseHandler.dpToPixels(getContext(), 10.0f);
		int headerRound = ReviewResponseHandler.dpToPixels(getContext(), 10.0f);
		GradientDrawable headerBgDrawable = new GradientDrawable();
		// setCornerRadii takes four x/y pairs for top-left, top-right, bottom-right and
		// bottom-left, so only the top two corners are rounded to match the panel's top edge.
		headerBgDrawable.setCornerRadii(new float[] {headerRound, headerRound, headerRound, headerRound,
		                                            0.0f, 0.0f, 0.0f, 0.0f});
		headerBgDrawable.setColor(Color.parseColor("#0e78d8"));

		RelativeLayout.LayoutParams titleLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		titleView = new TextView(getContext());
		titleView.setLayoutParams(titleLayoutParam);
		// Fixed Korean header text, centered in white bold on the blue rounded background.
		titleView.setText("리뷰를 작성 후 스크린샷은 이렇게!");
		titleView.setTextColor(Color.WHITE);
		ReviewResponseHandler.setViewBackground(titleView, headerBgDrawable);
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(headerPadding, headerPadding, headerPadding, headerPadding);
		titleView.setTextSize(15);
		titleView.setTypeface(null, Typeface.BOLD);
		headerLayout.addView(titleView);

		//close button size
		final int closeBtnWidth = (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 30, getContext().getResources().getDisplayMetrics() );
		final int closeBtnHeight = (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 30, getContext().getResources().getDisplayMetrics() );
		//close button position
		RelativeLayout.LayoutParams closeBtnParam = new RelativeLayout.LayoutParams(closeBtnWidth, closeBtnHeight);
		// Pins the 30 dp close icon to the header's top-right corner, drawn over the full-width
		// title.
		closeBtnParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeBtnParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		// Small 5 dp inset from the header's top and right edges, both converted with the display
		// density.
		closeBtnParam.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics());
		closeBtnParam.rightMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics());

		// Decodes the Base64 constant encodedImage into a bitmap, giving BitmapFactory the full
		// decoded byte length.
		Bitmap closeBitmap = BitmapFactory.decodeByteArray(Base64.decode(encodedImage.getBytes(), Base64.NO_WRAP), 0, Base64.decode(encodedImage.getBytes(), Base64.NO_WRAP).length);

		//close image button
		ImageButton imgCloseButton = new ImageButton(getContext());
		ReviewResponseHandler.setButtonBackgroundBitmap(getContext(), imgCloseButton, closeBitmap);
		imgCloseButton.setScaleType(ImageView.ScaleType.FIT_XY);
		// The close icon dismisses without calling confirmListener.
		imgCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReviewRegisterDialog.this.dismiss();
			}
		});
		// Added after titleView, so in the RelativeLayout it is drawn on top of the title.
		headerLayout.addView(imgCloseButton, closeBtnParam);

		int bodyPadding = ReviewResponseHandler.dpToPixels(getContext(), 20.0f);
		LinearLayout.LayoutParams bodyLayoutParam;
		// In register mode the weight of 1 lets the body take all panel height left between header
		// and footer; otherwise it wraps the scroll box.
		if (this.screenshotRegist) {
			bodyLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		}
		else {
			bodyLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		bodyLayout = new LinearLayout(getContext());
		bodyLayout.setOrientation(LinearLayout.VERTICAL);
		bodyLayout.setGravity(Gravity.CENTER);
		bodyLayout.setLayoutParams(bodyLayoutParam);
		bodyLayout.setPadding(bodyPadding, bodyPadding, bodyPadding, 0);
		contentLayout.addView(bodyLayout);

		/* screen shot bitmap resize */

		int screenShotWidth = screenWidth  - rootLayout.getPaddingLeft() - rootLayout.getPaddingRight() - bodyLayout.getPaddingLeft() - bodyLayout.getPaddingRight();
		// The width is the screen width minus both root and both body side paddings, and the
		// height keeps the bitmap's aspect ratio; e.g. a 1080 px screen with 60 px for every
		// padding gives 1080-120-120 = 840, and a 720×1280 bitmap then gets (840/720)×1280 = 1493
		// px.
		int screenShotHeight = (int)(((float)screenShotWidth / (float)this.screenshot.getWidth()) * (float)this.screenshot.getHeight());

		LinearLayout.LayoutParams scrollViewLayoutParam;
		// Register mode lets the scroll box fill the stretched body; otherwise it is exactly the
		// scaled screenshot size, so the texts below the image are reached by scrolling inside
		// that box.
		if (this.screenshotRegist) {
			scrollViewLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		}
		else {
			scrollViewLayoutParam = new LinearLayout.LayoutParams(screenShotWidth, screenShotHeight);
		}
		scrollView = new ScrollView(getContext());
		scrollView.setLayoutParams(scrollViewLayoutParam);
		bodyLayout.addView(scrollView);

		LinearLayout.LayoutParams scrollContentLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		scrollContent = new LinearLayout(getContext());
		scrollContent.setLayoutParams(scrollContentLayoutParam);
		scrollContent.setGravity(Gravity.CENTER_HORIZONTAL);
		scrollContent.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(scrollContent);

		ImageView screenShotImageView = new ImageView(getContext());
		screenShotImageView.setImageBitmap(this.screenshot);
		// FIT_START scales the bitmap to fit while keeping its ratio and aligns it to the
		// top-left; the minimum size reserves the computed width and height even when the bitmap
		// is smaller.
		screenShotImageView.setScaleType(ImageView.ScaleType.FIT_START);
		screenShotImageView.setMinimumWidth(screenShotWidth);
		screenShotImageView.setMinimumHeight(screenShotHeight);
		scrollContent.addView(screenShotImageView);

		LinearLayout.LayoutParams infoTextLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A 10 dp gap separates the image from the first notice, which is drawn in orange-red.
		infoTextLayoutParam.setMargins(0, ReviewResponseHandler.dpToPixels(getContext(), 10.0f), 0, 0);

		TextView infoTextView = new TextView(getContext());
		infoTextView.setLayoutParams(infoTextLayoutParam);
		infoTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		infoTextView.setText("광고 상세 내용을 모두 확인하셨나요?\n스크린샷은 안내에 맞게 담았나요?\n그렇다면 스크린샷을 등록해주세요.");
		infoTextView.setTextColor(Color.parseColor("#FF4500"));
		infoTextView.setTextSize(15);
		scrollContent.addView(infoTextView);

		LinearLayout.LayoutParams noticeTextLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		noticeTextLayoutParam.setMargins(0, ReviewResponseHandler.dpToPixels(getContext(), 3.0f), 0, 0);

		TextView noticeTextView = new TextView(getContext());
		noticeTextView.setLayoutParams(noticeTextLayoutParam);
		noticeTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		// Second notice, in black with a 3 dp gap, placed last in the scroll content so it follows
		// the first notice.
		noticeTextView.setText("* 이미 스크린샷을 등록했다면 다시 등록시\n최근 스크린샷으로 변경 됩니다.");
		noticeTextView.setTextColor(Color.BLACK);
		noticeTextView.setTextSize(15);
		scrollContent.addView(noticeTextView);

		int footerPadding = ReviewResponseHandler.dpToPixels(getContext(), 20.0f);
		int radius = ReviewResponseHandler.dpToPixels(getContext(), 10.0f);

		GradientDrawable footerBgDrawable = new GradientDrawable();
		// Mirror of the header shape: the first two pairs (top corners) are square and the bottom
		// corners are rounded to close the panel.
		footerBgDrawable.setCornerRadii(new float[] {0.0f, 0.0f, 0.0f, 0.0f,
		                                            radius, radius, radius, radius});

		footerBgDrawable.setColor(Color.parseColor("#ffffff"));

		LinearLayout.LayoutParams footerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonLayout = new LinearLayout(getContext());
		buttonLayout.setLayoutParams(footerLayoutParams);
		buttonLayout.setGravity(Gravity.CENTER);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setPadding(footerPadding, footerPadding, footerPadding, footerPadding);
		buttonLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		// A weight sum of 1 is set, but the button uses MATCH_PARENT width without a weight, so it
		// spans the row inside the 20 dp padding.
		buttonLayout.setWeightSum(1.0f);
		ReviewResponseHandler.setViewBackground(buttonLayout, footerBgDrawable);
		contentLayout.addView(buttonLayout);

		LinearLayout.LayoutParams buttonLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		final GradientDrawable buttonBgDrawable = new GradientDrawable();
		buttonBgDrawable.setCornerRadius(ReviewResponseHandler.dpToPixels(getContext(), 10.0f));
		buttonBgDrawable.setColor(Color.parseColor("#0e78d8"));
		final Button confirmButton = new Button(getContext());
		confirmButton.setLayoutParams(buttonLayoutParam);
		ReviewResponseHandler.setViewBackground(confirmButton, buttonBgDrawable);
		confirmButton.setTextColor(Color.WHITE);

		// The label follows the same flag as the layout, so the stretched layout always shows the
		// register label and the wrap layout the other one.
		if (this.screenshotRegist) {
			confirmButton.setText("스크린샷 등록");
		}
		else {
			confirmButton.setText("리뷰 작성하러 가기");
		}

		confirmButton.setTextSize(17);
		confirmButton.setTypeface(null, Typeface.BOLD);

		//button press effect
		confirmButton.setOnTouchListener(new View.OnTouchListener() {
			// Recolors the shared button drawable on press and release to show a press state;
			// other actions leave the color as it is.
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					buttonBgDrawable.setColor(Color.parseColor("#0e78d8"));
				}
				else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					buttonBgDrawable.setColor(Color.parseColor("#8dc9ff"));
				}
				// Returning false leaves the touch unconsumed, so the click listener below still
				// fires.
				return false;
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs the caller's callback first and dismisses after it, so the callback sees
				// the dialog still showing.
				if (ReviewRegisterDialog.this.confirmListener != null) {
					ReviewRegisterDialog.this.confirmListener.onClick(v);
				}
				ReviewRegisterDialog.this.dismiss();
			}
		});
		buttonLayout.addView(confirmButton);
	}

	/**
	 * Base64 text of the close-icon image, decoded in buildLayout each time the layout is built.
	 */
	public static final String encodedImage = "iVBORw0KGgoAAAANSUhEUgAAAC8AAAAvCAYAAABzJ5OsAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAA1ZpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9tbS8iIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVzb3VyY2VSZWYjIiB4bWxuczp4bXA9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC8iIHhtcE1NOk9yaWdpbmFsRG9jdW1lbnRJRD0iNEJENDZFRDM3RTlGRUYwNDYzQjFEQ0ZENTUyODgzQTIiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6ODIxRDkzNDVCQjI2MTFFNDlCOTRDMkVBQTE3MjAwNkEiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6ODIxRDkzNDRCQjI2MTFFNDlCOTRDMkVBQTE3MjAwNkEiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDowNDc4MjY3RTFFQkJFNDExQjIzRkNCNUMzMzQwQ0Y2MyIgc3RSZWY6ZG9jdW1lbnRJRD0iNEJENDZFRDM3RTlGRUYwNDYzQjFEQ0ZENTUyODgzQTIiLz4gPC9yZGY6RGVzY3JpcHRpb24+IDwvcmRmOlJERj4gPC94OnhtcG1ldGE+IDw/eHBhY2tldCBlbmQ9InIiPz7dWd1NAAAD2klEQVR42tSZTU9TQRSGb5sCNYLFCPKRWjVESSCSAG4M8YOElf4C/4MLNy7ciBF37P0Txhg3dSGRqFE3iAZtMIhBAS3YRChgpNqknmPea24vM3M/Zm5NT/JS2t7OPGfu3DNnzsQqlYpVr5bgP+VyRbeNNtJh0gFSCylpt83Nk3ZJ26QtUgEqh+4wEfv7GuORDwnfRTpO6iRtktZJRUD+dMCxE/vgVIrUQWolrZGWSPlawqdJ/fj/I2mZ9Ctg/42kDKkH79+RvkQJ30waJjWhs6+Gpm43aQB36xVpxzQ8j9Ig6T1pgWT6KWeaXug17qYR+FOAf465HaXxszAC+Le68EOIJE8RMWphHKnOkb6TZlTwcUUjPA8PkaZrCG6hr2nchQHVhXHFHD+CEf/9H9Yf7vMZGDJB4JsxXV6QSjUAbZN8XgLDEJh8wXM4nCdtSBq9SHqMRUfX+kg50rjk+w2wDPuBT+OBWVCA3yeNkh5qOtCHuc1pxU1IZAtgSnvB88o5J4njJwDeiPcjGg44wW3j0b8kuLYCpn4VfCculOUaH0i3XZ+FcUAEznaHlJX8Jg+2Lhk8J1mLHh1PkG5oOKACv+KxcjPbMRF8Al6t+AAI64AOuAW2Lkeq/Q++DUu/35ge1AFdcDv2bzpDqw3PjX4L+ND5dcAEuG3rznZs+JQirus4YBLcwsinqraBWMG2Q8brCbzecjnwBLG53RC4BcZmN3xSM/kSOTAouE4H3E7akqJoU7b0TDSFTILbm/mEV1YZ1u6RfkgWmeumd2BxkUeaucp+SaUhi9KIbpml7IavmkuGchVLEIV0Hah6Nm34HY0MURUOxw070OKsLthThYtFB4PUTgIsQBVBGM0ivd4KsUEvuke+4HHLdXIV2UIW5g50gHUPPHvVYBjcMuhAAxgLomiTx4Y3qrRW1wFmWxNFG7ZP2C1FlY/rOsBsS7LNSN5ROxQZV3ofGUiyVA7Ipm23i1G4wuZQ6IkJGuBC6FVXGhF2yRc58ECyn4ih5Jjz2oCvArJX0uld0mU4oJurOB24RpqUXHcSNZzVPV4JapWcco4hpZXl+FxHmTWUq5whvZR8x2vPedJU1eLkUWjN4FZN1ahqJrImDCJXi6tK3l6F1mVseM8GiP0mLYG+VyxFrV6VEnOhh8vMFzAKtRzxUWz55vykxDKbxcIwhtUtamtFX9znjNfFfo91jmJbN29Ff6zzhvRZOadCHqidRq0yigO1XYy28QM1pzmPMhfxUIU5yuRcpQejnhPF8SjgnVu7ujtEFoW1diiF6eU+vi/BqaJl+vi+Xi1u1bH9EWAAnsNk7En9ieYAAAAASUVORK5CYII=";
}
