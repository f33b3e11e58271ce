package com.ixvofen.naswall;

import java.util.TimerTask;

/**
 * Clears the timer reference and resends the init request.
 */
public class ErrorRetryTask extends TimerTask {
	public final ServiceCallback callback;
	public ErrorRetryTask(final ServiceCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		final BaseBatService service = callback.service;
		service.timer = null;
		service.requestInit();
	}
}
