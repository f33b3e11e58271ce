/*
 * Drives a WaveView frame by frame. Each frame it moves the two wave colors and the water level a
 * fixed step toward targets set by startColorTransition and startLevelTransition, and sets the
 * wave shift to the animation's progress. Each transition runs only while its flag is set and
 * turns itself off once the view matches the target.
 */
package com.ixvofen.naswall;

import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

final class ColorFadeAnimation extends Animation{
	private boolean colorTransitioning = false;
	private boolean useColorFade = false;
	private  int targetColor1 = 0, targetColor2 = 0;
	private boolean levelTransitioning = false;
	private WaveView waveView;
	private  float targetLevel = 0;

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);

		if(colorTransitioning) {
			int cc1 = waveView.getBehindWaveColor();
			int cc2 = waveView.getFrontWaveColor();
			if(targetColor1 == cc1 && targetColor2 == cc2) {
				colorTransitioning = false;
			} else if(useColorFade) {
				int r1 = Color.red(cc1);
				int g1 = Color.green(cc1);
				int b1 = Color.blue(cc1);

				int r2 = Color.red(targetColor1);
				int g2 = Color.green(targetColor1);
				int b2 = Color.blue(targetColor1);

				// Each channel moves 10 toward its target per frame, then snaps to the target once
				// within 10: red at 100 heading for 125 goes 110, 120, then 125.
				if(r2 > r1) r1 += 10;
				else if(r2 < r1) r1 -= 10;
				if(g2 > g1) g1 += 10;
				else if(g2 < g1) g1 -= 10;
				if(b2 > b1) b1 += 10;
				else if(b2 < b1) b1 -= 10;

				if(Math.abs(r2 - r1) < 10) r1 = r2;
				if(Math.abs(g2 - g1) < 10) g1 = g2;
				if(Math.abs(b2 - b1) < 10) b1 = b2;

				int r1_2 = Color.red(cc2);
				int g1_2 = Color.green(cc2);
				int b1_2 = Color.blue(cc2);

				int r2_2 = Color.red(targetColor2);
				int g2_2 = Color.green(targetColor2);
				int b2_2 = Color.blue(targetColor2);

				if(r2_2 > r1_2) r1_2 += 10;
				else if(r2_2 < r1_2) r1_2 -= 10;
				if(g2_2 > g1_2) g1_2 += 10;
				else if(g2_2 < g1_2) g1_2 -= 10;
				if(b2_2 > b1_2) b1_2 += 10;
				else if(b2_2 < b1_2) b1_2 -= 10;

				if(Math.abs(r2_2 - r1_2) < 10) r1_2 = r2_2;
				if(Math.abs(g2_2 - g1_2) < 10) g1_2 = g2_2;
				if(Math.abs(b2_2 - b1_2) < 10) b1_2 = b2_2;

				// Alpha is taken straight from each target rather than stepped.
				waveView.setWaveColors(Color.argb(Color.alpha(targetColor1), r1, g1, b1), Color.argb(Color.alpha(targetColor2), r1_2, g1_2, b1_2));
			} else {
				// Without fade the targets are applied at once; the next frame then sees a match
				// and clears the flag.
				waveView.setWaveColors(targetColor1, targetColor2);
			}
		}

		if(levelTransitioning) {
			float cl = waveView.getWaterLevelRatio();
			// The level moves 0.01 per frame and stops once it is within 0.01 of the target,
			// without snapping to it.
			if(targetLevel == cl || Math.abs(targetLevel - cl) < 0.01f) {
				levelTransitioning = false;
			} else {
				if(targetLevel > cl) cl += 0.01f;
				else if(targetLevel < cl) cl -= 0.01f;
				waveView.setWaterLevelRatio(cl);
			}
		}

		// With the linear interpolator, the shift grows evenly from 0 to 1 over each run.
		waveView.setWaveShiftRatio(interpolatedTime);
	}

	public ColorFadeAnimation(WaveView v) {
		waveView = v;
		setInterpolator(new LinearInterpolator());
	}

	/**
	 * Later calls replace the targets even mid-transition, and stepping continues from the view's
	 * current colors.
	 */
	final void startColorTransition(int c1, int c2, boolean fade) {
		colorTransitioning = true;
		useColorFade = fade;
		targetColor1 = c1;
		targetColor2 = c2;
	}

	final void startLevelTransition(float l) {
		levelTransitioning = true;
		targetLevel = l;
	}
}
