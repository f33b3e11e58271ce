/*
 * Animates a view's layout height linearly from its height at construction to a target, setting
 * LayoutParams.height and requesting layout on each frame. For example, from 100 to 300 at
 * interpolated time 0.25 the height is 150.
 */
package com.ixvofen.naswall;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class HeightAnimation extends Animation {
	
	public View view;
	public int startHeight;
	public int targetHeight;
	
	public HeightAnimation(View view, int targetHeight) {
		this.view = view;
		this.targetHeight = targetHeight;
		// The start height is read here, so a view not yet laid out starts from 0.
		startHeight = view.getHeight();
	}
	
	@Override
	public void applyTransformation(float interpolatedTime, Transformation t) {
		int newHeight = (int)(startHeight + (targetHeight - startHeight) * interpolatedTime);
		view.getLayoutParams().height = newHeight;
		view.requestLayout();
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
