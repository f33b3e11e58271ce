/*
 * Timer task that reveals the close button after a delay, moving to the UI thread through
 * ShowViewRunnable because Timer runs tasks on a background thread.
 */
package com.ixvofen.naswall;

import android.app.Activity;

import java.util.TimerTask;

public class DelayedShowTask extends TimerTask {

	public final Activity activity;
	public final AdView handler;
	
	public DelayedShowTask(final AdView handler, final Activity activity) {

		this.handler = handler;
		this.activity = activity;
	}

	@Override
	public void run() {

		activity.runOnUiThread(new ShowViewRunnable(this));
	}
}
