/*
 * Runs on the UI thread for DelayedShowTask and makes the AdView's close button visible.
 */
package com.ixvofen.naswall;

import android.view.View;

public class ShowViewRunnable implements Runnable {

	public final DelayedShowTask task;

	public ShowViewRunnable(final DelayedShowTask task) {

		this.task = task;
	}

	@Override
	public void run() {

		AdView.getCloseButton(task.handler).setVisibility(View.VISIBLE);
	}
}
