package com.ixvofen.naswall;

import java.util.TimerTask;

final class FailRetryTask extends TimerTask {
	private BatInitResponseHandler owner;

	FailRetryTask(BatInitResponseHandler parent) {
		owner = parent;
	}
	/**
	 * Runs one hour after a good reply, or 10 seconds after an unreadable reply or a network
	 * error; it ends the timer it ran on, clears it and resends the init request.
	 */
	public final void run() {
		if (owner.owner.timer != null) {
			owner.owner.timer.cancel();
		}
		owner.owner.timer = null;
		owner.owner.requestInit();
	}
}
