package com.ixvofen.naswall;

import java.util.TimerTask;

final class RefreshTask2 extends TimerTask {

	private Optimizer.RefreshSchedule owner;

	RefreshTask2(Optimizer.RefreshSchedule caller) {

		owner = caller;
	}

	@Override
	public void run() {

		Optimizer.refresh(owner.optimizer, true);
	}
}
