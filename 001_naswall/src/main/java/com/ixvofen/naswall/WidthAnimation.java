package com.ixvofen.naswall;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

final class WidthAnimation extends Animation {

	private int startWidth;
	private int endWidth;
	private View view;

	WidthAnimation(View view, int width) {

		this.view = view;
		this.endWidth = width;
		startWidth = view.getWidth();
	}

	protected void applyTransformation(float interpolatedTime, Transformation t) {

		int newWidth = (int) (startWidth + (endWidth - startWidth) * interpolatedTime);

		view.getLayoutParams().width = newWidth;

		view.requestLayout();
	}

	public void initialize(int width, int height, int parentWidth, int parentHeight) {

		super.initialize(width, height, parentWidth, parentHeight);
	}

	public boolean willChangeBounds() {

		return true;
	}
}
