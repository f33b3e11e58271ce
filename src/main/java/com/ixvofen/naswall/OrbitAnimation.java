/*
 * Moves a view around a circle centred on its own resting position, making the given number of
 * full turns at constant speed over the animation's duration. initialize fixes the centre from the
 * view's layout position plus half the animated size. applyTransformation turns elapsed time into
 * an angle, and the angle into an offset from that centre.
 */
package com.ixvofen.naswall;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

final class OrbitAnimation extends Animation {

	private float centerX;
	private float centerY;

	private float lastX;
	private float lastY;

	private float deltaX;
	private float deltaY;

	private float radius;
	private View target;

	private int rotations;

	OrbitAnimation(View target, float radius, int rotations) {

		this.target = target;
		this.radius = radius;
		this.rotations = rotations;
		this.setInterpolator(new LinearInterpolator());
	}

	public boolean willChangeBounds() {

		return (true);
	}

	public void initialize(int width, int height, int parentWidth, int parentHeight) {

		int offsetX = width / 2;
		int offsetY = height / 2;

		centerX = target.getLeft() + offsetX;
		centerY = target.getTop() + offsetY;

		lastX = centerX;
		lastY = centerY;
	}

	protected void applyTransformation(float interpolatedTime, Transformation t) {

		// At time zero the previous offset is applied again. Before any frame that offset is (0,
		// 0), so the view starts at rest.
		if (interpolatedTime == 0.0F) {

			t.getMatrix().setTranslate(deltaX, deltaY);
			return;
		}

		float turns = interpolatedTime * rotations;

		// The orbit starts at 90 degrees. With one rotation, a time of 0.25 gives (90 + 90) % 360
		// = 180 degrees, which is an offset of (-radius, 0).
		float angle = (float) Math.toRadians((90 + turns * 360) % 360);

		float currentX = (float) (centerX + radius * Math.cos(angle));
		float currentY = (float) (centerY + radius * Math.sin(angle));

		deltaX = currentX - centerX;
		deltaY = currentY - centerY;

		lastX = currentX;
		lastY = currentY;

		t.getMatrix().setTranslate(deltaX, deltaY);
	}
}
