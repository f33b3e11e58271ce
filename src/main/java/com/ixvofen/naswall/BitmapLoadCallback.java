/*
 * Finishes an ad load by decoding the downloaded bytes and attaching the bitmap to the ad already
 * in adCache for the handler's type, then reporting that item; undecodable bytes give -9910 and a
 * failed download -9911.
 */
package com.ixvofen.naswall;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoadCallback implements HttpRequest.Callback {

    public final NoRewardAdLoadHandler handler;

    public BitmapLoadCallback(NoRewardAdLoadHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(HttpRequest httpRequest) {
        byte[] bitmapArr = httpRequest.getData().toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArr, 0, bitmapArr.length);

        if (bitmap != null) {
            // The slot is read again here, so the item updated is whatever it holds when the image
            // arrives.
            AdManager.getAdCache()[handler.adType.ordinal()].setImage(bitmap);

            if (handler.listener != null) {
                handler.listener.onAdLoaded(AdManager.getAdCache()[handler.adType.ordinal()]);
            }
        } else {
            if (handler.listener != null) {
                handler.listener.OnError(-9910);
            }
        }
    }

    @Override
    public void onError(HttpRequest httpRequest) {
        if (handler.listener != null) {
            handler.listener.OnError(-9911);
        }
    }
}
