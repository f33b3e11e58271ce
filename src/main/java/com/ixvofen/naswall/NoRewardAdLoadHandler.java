/*
 * Adapts the parsed-ad callback to the caller's AdLoadListener: a parsed item is stored in its
 * type's adCache slot and its image is fetched, with BitmapLoadCallback making the final report.
 */
package com.ixvofen.naswall;

public final class NoRewardAdLoadHandler implements AdManager.NoRewardAdListener {

    final public AdManager.AdType adType;
    final public AdManager.AdLoadListener listener;

    public NoRewardAdLoadHandler(AdManager.AdType adType, AdManager.AdLoadListener listener) {
        this.adType = adType;
        this.listener = listener;
    }

    @Override
    public void onAdLoaded(AdItem item) {
        AdManager.getAdCache()[adType.ordinal()] = item;

        HttpRequest imageHttpRequest = new HttpRequest();
        imageHttpRequest.requestData(item.getImageUrl(), new BitmapLoadCallback(this));
    }

    @Override
    public void onNoAd() {
        if (listener != null) {
            listener.onNoAd();
        }
    }

    @Override
    public void OnError(int code) {
        if (listener != null) {
            listener.OnError(-9912);
        }
    }
}
