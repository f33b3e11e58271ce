/*
 * Starts the dialog's ad action on click, showing a loading state until AdLoadCallback reports
 * back.
 */
package com.ixvofen.naswall;

import android.view.View;

public class AdClickListener implements View.OnClickListener {

	public final AdDialog dialog;

	public AdClickListener(final AdDialog dialog) {

		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {

		// ignore repeated clicks while a request is in progress
		if (dialog.clicking) {
			return;
		}

		// Set before launching so that clicks arriving during the request hit the early return.
		dialog.clicking = true;

		dialog.showLoading();

		AdManager.launchAdAction(dialog.getContext(), dialog.adItem, new AdLoadCallback(this));
	}
}
