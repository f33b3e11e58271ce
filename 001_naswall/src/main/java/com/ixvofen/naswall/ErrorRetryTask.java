package com.ixvofen.naswall;

import java.util.TimerTask;

final class ErrorRetryTask extends TimerTask {
	private BatInitResponseHandler owner;

	ErrorRetryTask(BatInitResponseHandler parent) {
		owner = parent;
	}
	/**
	 * Runs 10 seconds after an unreadable reply; it clears the timer and resends the init request.
	 */
	public final void run() {
		owner.owner.timer = null;
		owner.owner.requestInit();
	}
}
