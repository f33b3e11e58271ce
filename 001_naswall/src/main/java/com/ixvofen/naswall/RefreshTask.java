package com.ixvofen.naswall;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {
	private BatInitResponseHandler owner;

	RefreshTask(BatInitResponseHandler parent) {
		owner = parent;
	}
	/**
	 * Runs one hour after a good reply; it clears the timer and sends the init request again.
	 */
	public final void run() {
		owner.owner.timer = null;
		owner.owner.requestInit();
	}
}
