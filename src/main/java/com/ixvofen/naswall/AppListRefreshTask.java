/*
 * Timer task that refreshes its schedule's optimizer, passing true, each time the timer fires.
 */
package com.ixvofen.naswall;

import java.util.TimerTask;

final class AppListRefreshTask extends TimerTask {

	private Optimizer.RefreshSchedule owner;

	AppListRefreshTask(Optimizer.RefreshSchedule caller) {

		owner = caller;
	}

	@Override
	public void run() {

		Optimizer.refresh(owner.optimizer, true);
	}
}
