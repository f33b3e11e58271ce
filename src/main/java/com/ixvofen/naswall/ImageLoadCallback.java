/*
 * Receives the downloaded ad image, decodes it and publishes it into the banner together with the
 * ad it belongs to, then reports the impression.
 */
package com.ixvofen.naswall;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

public class ImageLoadCallback implements HttpRequest.Callback {

	public final LoadListener loadListener;
	public final AdItem adInfo;

	public ImageLoadCallback(final LoadListener loadListener, final AdItem adInfo) {
		this.loadListener = loadListener;
		this.adInfo = adInfo;
	}

	@Override
	public void onSuccess(HttpRequest sender) {
		byte[] data = sender.getData().toByteArray();
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

		if (bitmap != null) {
			loadListener.banner.imageWidth = bitmap.getWidth();
			loadListener.banner.imageHeight = bitmap.getHeight();
			loadListener.banner.imageView.setImageBitmap(bitmap);
			// adInfo is stored only once a decoded image exists, so a tap never launches an ad
			// whose image was not shown.
			loadListener.banner.adInfo = adInfo;
			// resizeImage needs the imageWidth and imageHeight set above; the image becomes
			// visible only after it has its final size.
			loadListener.banner.resizeImage(loadListener.context);
			loadListener.banner.imageView.setVisibility(View.VISIBLE);

			// Report that the ad was shown
			String requestUrl = "https://ads.example/nas/ow/json/app/AdShow_2.json.asp?ap=" + loadListener.appKey + "&a=" + loadListener.banner.adInfo.getAdKey() + "&u=" + NASWallUser.getHashedUserId(loadListener.banner.getContext()) + "&nrdtid=" + 2;

			// Impression report; NoopLoadCallback discards the response.
			HttpRequest httpRequest = new HttpRequest();

			httpRequest.requestHtml(requestUrl, new NoopLoadCallback(this));
		}
		else {
			// The bytes could not be decoded into an image; clearing the throttle lets the next
			// loadAd try again at once.
			loadListener.banner.lastRequestTime = 0;
		}
	}

	@Override
	public void onError(HttpRequest sender) {
		// The download failed; clear the throttle so the next loadAd is sent immediately.
		loadListener.banner.lastRequestTime = 0;
	}
}
