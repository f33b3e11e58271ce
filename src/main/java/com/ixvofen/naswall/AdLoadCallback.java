/*
 * Receives the outcome of an ad launch and, on success or error alike, hides the dialog's loading
 * indicator and closes the dialog unless keepOpen is set.
 */
package com.ixvofen.naswall;

public class AdLoadCallback implements AdManager.AdLaunchListener {

	public final AdClickListener clickListener;

	public AdLoadCallback(final AdClickListener clickListener) {

		this.clickListener = clickListener;
	}

	@Override
	public void onAdLaunched(AdItem adInfo) {

		clickListener.dialog.hideLoading();

		if (!clickListener.dialog.keepOpen) {
			clickListener.dialog.dismiss();
		}
	}

	@Override
	public void OnError(int error) {

		clickListener.dialog.hideLoading();

		if (!clickListener.dialog.keepOpen) {
			clickListener.dialog.dismiss();
		}
	}
}
