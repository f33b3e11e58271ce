/*
 * Fades the overlay panel out on the UI thread. It first empties the animation layout, then runs a
 * 300 ms accelerating alpha fade on the panel, and hides the panel when the fade ends. Both views
 * are reached through the HideTask that posted it.
 */
package com.ixvofen.naswall;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

final class FadeOutRunnable implements Runnable {

	private HideTask task;

	FadeOutRunnable(HideTask hideTask) {

		task = hideTask;
	}

	@Override
	public void run() {

		task.owner.optimizer.animationLayout.removeAllViews();
		
		AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
		alphaAnim.setInterpolator(new AccelerateInterpolator());
		alphaAnim.setStartOffset(0);
		alphaAnim.setDuration(300);
		// Fill-after keeps the panel at zero alpha once the fade ends, so it does not snap back to
		// full opacity before the listener runs.
		alphaAnim.setFillAfter(true);
		
		alphaAnim.setAnimationListener(new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {
			}
			
			public void onAnimationRepeat(Animation animation) {
			}
			
			public void onAnimationEnd(Animation animation) {
				// Clearing the animation drops the held zero alpha, so the panel is set invisible
				// right after to keep it hidden.
				task.owner.optimizer.overlayPanel.clearAnimation();
				task.owner.optimizer.overlayPanel.setVisibility(View.INVISIBLE);
			}
		});
		
		task.owner.optimizer.overlayPanel.startAnimation(alphaAnim);
	}
}
