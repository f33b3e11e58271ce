package com.ixvofen.naswall;

import java.util.TimerTask;

/**
 * Clears the timer reference and sends the next init request.
 */
public class RefreshTask extends TimerTask {
	public final ServiceCallback callback;
	public RefreshTask(final ServiceCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		BaseBatService service = callback.service;
		service.timer = null;
		service.requestInit();
	}
}
