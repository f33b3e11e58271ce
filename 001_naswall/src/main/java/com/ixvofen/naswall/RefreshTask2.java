package com.ixvofen.naswall;

import java.util.TimerTask;

final class RefreshTask2 extends TimerTask {

	private Optimizer$14 owner;

	RefreshTask2(Optimizer$14 caller) {

		owner = caller;
	}

	@Override
	public void run() {

		Optimizer.refresh(owner.optimizer, true);
	}
}
