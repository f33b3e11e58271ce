/*
 * Shows one banner ad image, fetched on demand and sized to fit the screen. loadAd calls
 * requestAd, which throttles requests, reads a 32-character app key from the manifest metadata and
 * hands a LoadListener to AdManager. That listener and ImageLoadCallback then write adInfo,
 * imageWidth and imageHeight back into this view's public fields and call resizeImage.
 * lastRequestTime is shared state: the callbacks set it back to 0 after a failure or a click, so
 * the next request is not throttled. Each layout pass runs resizeImage again so the image follows
 * the current screen width.
 */
package com.ixvofen.naswall;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

@SuppressWarnings("unused")
public class AdBannerLayout extends RelativeLayout {

	public int bannerWidth = 0;
	public int imageWidth = 0;
	public int imageHeight = 0;
	/**
	 * Target image height in pixels, set in init to 50 dp; resizeImage scales the image to this
	 * height unless the result would be wider than the screen.
	 */
	public int bannerHeight = 0;
	/**
	 * Time of the last accepted request in milliseconds; 0 means no throttle is in effect.
	 */
	public long lastRequestTime = 0;
	public ImageView imageView = null;
	public ImageButton closeButton = null;
	public AdItem adInfo = null;

	public AdBannerLayout(Context context) {
		super(context);
		init(context);
	}

	public AdBannerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AdBannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AdBannerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Re-fit the image on each layout pass; resizeImage returns early until an image size is
		// known.
		resizeImage(getContext()); 
	}
	
	@Override public
	void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	public
	void loadAd(int age, NASWall.SEX gender) {
		requestAd(getContext(), age, gender);
	}
	
	public
	void init(final Context context) {
		/* Setup click listener */
		
		this.setOnClickListener(
			new ClickListener(this)
		);

		/* Setup default height */

		bannerHeight = ReviewResponseHandler.dpToPixels(context, 50.0F);

		// ====================================================================================================
		// IMAGE VIEW
		// ====================================================================================================
		
		imageView = new ImageView(context);
		// Hidden until ImageLoadCallback has decoded an image; LoadListener.onNoAd hides it again.
		imageView.setVisibility(View.GONE);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, bannerHeight); // width, height

		params.addRule(CENTER_HORIZONTAL, TRUE);
		
		addView(imageView, params);
	}
	
	public
	void requestAd(final Context context, int age, NASWall.SEX gender) {
		// Ignore requests made within 10 seconds of the last one
		if(System.currentTimeMillis() - lastRequestTime < 10000L) {
			return;
		}
		lastRequestTime = System.currentTimeMillis();

		String appKey = "";
		ApplicationInfo applicationInfo;

		try {
			applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (applicationInfo.metaData != null) {
				appKey = applicationInfo.metaData.getString("naswall_app_key");
			}
		}
		catch (PackageManager.NameNotFoundException e) {
			// Do nothing
		}

		// A request is sent only when the key is exactly 32 characters. A missing key or a key of
		// another length skips the request silently, but lastRequestTime is already set, so
		// further calls within 10 seconds are ignored too.
		if(appKey != null && appKey.length() == 32) {

			// Gender is sent as 1 for male, 2 for female and 0 for any other value.
			int sex = 0;

			switch (gender) {
				case SEX_MALE:
					sex = 1;
					break;
				case SEX_FEMALE:
					sex = 2;
					break;
			}

			AdManager.loadAd(context, AdManager.AdType.BANNER, appKey, age, sex, new LoadListener(this, context, appKey));

			return;
		}
	}
	
	public
	void resizeImage(Context context) {
		// There is nothing to size until ImageLoadCallback has stored the decoded image's
		// dimensions.
		if(imageView == null || imageWidth <= 0 || imageHeight <= 0) {
			return;
		}

		// Fit the image to the banner height, or to the screen width if it would be wider
		int screenWidth = ReviewResponseHandler.getScreenWidth(getContext());
		// Example: bannerHeight 150 and a 640x100 image give calcWidth 960. On a 1080-pixel screen
		// the size stays 960x150; on a 720-pixel screen the else branch gives 720 wide and
		// (720/640)*100 = 112 high.
		int calcWidth = (int) (((float) bannerHeight / (float) imageHeight) * (float) imageWidth);
		int calcHeight;

		if (calcWidth <= screenWidth) {
			calcHeight = bannerHeight;
		}
		else {
			calcHeight = (int) (((float) screenWidth / (float) imageWidth) * (float) imageHeight);
			calcWidth = screenWidth;
		}

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

		// Skip setLayoutParams when the size is unchanged, because it requests a new layout and
		// onLayout would call this method again.
		if(params.width == calcWidth && params.height == calcHeight) {
			return;
		}

		params.width = calcWidth;
		params.height = calcHeight;

		imageView.setLayoutParams(params);
	}
}
