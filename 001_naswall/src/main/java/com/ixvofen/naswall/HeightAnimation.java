package com.ixvofen.naswall;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

final class HeightAnimation extends Animation {

	private int startHeight;
	private int endHeight;
	private View view;

	HeightAnimation(View view, int height) {

		this.view = view;
		endHeight = 0;
		startHeight = view.getHeight();
	}

	protected void applyTransformation(float interpolatedTime, Transformation t) {

		int newHeight = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);

		view.getLayoutParams().height = newHeight;

		view.requestLayout();
	}

	public void initialize(int width, int height, int parentWidth, int parentHeight) {

		super.initialize(width, height, parentWidth, parentHeight);
	}

	public boolean willChangeBounds() {

		return true;
	}
}
