/*
 * Service that marks itself active and starts a timer when created, and stops the timer and clears
 * the active flag when destroyed.
 */
package com.ixvofen.naswall;

import android.content.Intent;

@SuppressWarnings("unused")
public final class NASWallBatService extends BaseBatService {

	@Override
	public void onCreate() {
		super.onCreate();

		setActive(true);

		startTimer();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The start intent is ignored; the work begins in onCreate.
		return START_STICKY_COMPATIBILITY;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();

		// The timer field is cancelled and cleared before stopTimer runs, and the active flag is
		// turned off last.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		// Stop Timer.
		stopTimer();

		setActive(false);
	}
}
