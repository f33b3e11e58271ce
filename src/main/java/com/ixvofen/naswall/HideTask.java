/*
 * A timer callback that passes the panel fade-out to the UI thread, because Timer runs its tasks
 * on a background thread.
 */
package com.ixvofen.naswall;

import java.util.TimerTask;

final class HideTask extends TimerTask {

	@Override
	public void run() {

		owner.optimizer.activity.runOnUiThread(new FadeOutRunnable(this));
	}

	Optimizer.OptimizeRun owner;

	HideTask(Optimizer.OptimizeRun caller) {

		owner = caller;
	}
}
