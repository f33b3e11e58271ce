package com.ixvofen.naswall;

import java.util.TimerTask;

/**
 * Ends the timer this ran on, clears its reference and sends the next init request.
 */
public class RefreshTask extends TimerTask {
	public final ServiceCallback callback;
	public RefreshTask(final ServiceCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		BaseBatService service = callback.service;
		service.cancelTimer();
		service.requestInit();
	}
}
