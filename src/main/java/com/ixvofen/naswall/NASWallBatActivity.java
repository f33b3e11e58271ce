/*
 * Activity shell that passes onCreate, onPause, onResume, onDestroy, back presses and finish on to
 * a BatLifecycleDelegate after or before the matching framework call.
 */
package com.ixvofen.naswall;

import android.app.Activity;
import android.os.Bundle;

@SuppressWarnings("unused")
public final class NASWallBatActivity extends Activity {

	public BatLifecycleDelegate lifecycle = new BatLifecycleDelegate(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		lifecycle.onCreate();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	/**
	 * The default back behaviour, finishing the activity, is replaced entirely by the delegate's
	 * handling.
	 */
	@Override
	public void onBackPressed(){
		// super.onBackPressed() is not called
		lifecycle.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();

		lifecycle.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		lifecycle.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		lifecycle.onDestroy();
	}

	@Override
	public void finish() {
		// The delegate is notified before the activity itself starts finishing.
		lifecycle.onFinish();

		super.finish();
	}
}
