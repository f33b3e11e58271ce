package com.ixvofen.naswall;

import java.util.TimerTask;

/**
 * Ends the timer this ran on, clears its reference and resends the init request.
 */
public class RetryTask extends TimerTask {
	public final ServiceCallback callback;
	public RetryTask(final ServiceCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		final BaseBatService service = callback.service;
		service.cancelTimer();
		service.requestInit();
	}	
}
