/*
 * Serves as a per-frame tick that drives a WaveView. Each frame steps both wave colors toward
 * their targets, steps the water level 0.01 toward its target, and sets the wave shift to the
 * interpolated time. setTargetColors and setTargetLevel switch those steps on, and each step
 * switches itself off once its target is reached.
 */
package com.ixvofen.naswall;

import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public final class WaveAnimation extends Animation {

	public WaveView waveView;
	public boolean animating = false;
	public boolean smooth = false;
	public int targetBehindColor = 0;
	public int targetFrontColor = 0;
	
	public boolean levelAnimating = false;
	public float targetLevel = 0;
	
	public WaveAnimation(WaveView waveView) {
		this.waveView = waveView;
		// A linear interpolator makes the wave shift move at a constant speed through each cycle.
		this.setInterpolator(new LinearInterpolator());
	}

	@Override
	public void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		
		if(animating) {
			int curBehindColor = waveView.getBehindWaveColor();
			int curFrontColor = waveView.getFrontWaveColor();
			if(targetBehindColor == curBehindColor &&
				targetFrontColor == curFrontColor) {
				// Color stepping ends only when both the behind and the front color match their
				// targets exactly.
				animating = false;
			}
			else if(smooth) {
				// Each channel moves 10 per frame and snaps to the target once within 10. For
				// example, 100 toward 125 goes 110, 120, 125. Alpha takes the target's at once.
				int colorChange = 10;
				
				int curRed = Color.red(curBehindColor);
				int curGreen = Color.green(curBehindColor);
				int curBlue = Color.blue(curBehindColor);
				int targetRed = Color.red(targetBehindColor);
				int targetGreen = Color.green(targetBehindColor);
				int targetBlue = Color.blue(targetBehindColor);
				
				if(targetRed > curRed) curRed += colorChange;
				else if(targetRed < curRed) curRed -= colorChange;
				if(targetGreen > curGreen) curGreen += colorChange;
				else if(targetGreen < curGreen) curGreen -= colorChange;
				if(targetBlue > curBlue) curBlue += colorChange;
				else if(targetBlue < curBlue) curBlue -= colorChange;
				
				// Snapping also stops overshoot: 100 toward 105 steps to 110, then 5 is under 10,
				// so it snaps to 105.
				if(Math.abs(targetRed - curRed) < colorChange) curRed = targetRed;
				if(Math.abs(targetGreen - curGreen) < colorChange) curGreen = targetGreen;
				if(Math.abs(targetBlue - curBlue) < colorChange) curBlue = targetBlue;
				
				curBehindColor = Color.argb(Color.alpha(targetBehindColor), curRed, curGreen, curBlue);
				
				int curFrontRed = Color.red(curFrontColor);
				int curFrontGreen = Color.green(curFrontColor);
				int curFrontBlue = Color.blue(curFrontColor);
				int targetFrontRed = Color.red(targetFrontColor);
				int targetFrontGreen = Color.green(targetFrontColor);
				int targetFrontBlue = Color.blue(targetFrontColor);
				
				if(targetFrontRed > curFrontRed) curFrontRed += colorChange;
				else if(targetFrontRed < curFrontRed) curFrontRed -= colorChange;
				if(targetFrontGreen > curFrontGreen) curFrontGreen += colorChange;
				else if(targetFrontGreen < curFrontGreen) curFrontGreen -= colorChange;
				if(targetFrontBlue > curFrontBlue) curFrontBlue += colorChange;
				else if(targetFrontBlue < curFrontBlue) curFrontBlue -= colorChange;
				
				if(Math.abs(targetFrontRed - curFrontRed) < colorChange) curFrontRed = targetFrontRed;
				if(Math.abs(targetFrontGreen - curFrontGreen) < colorChange) curFrontGreen = targetFrontGreen;
				if(Math.abs(targetFrontBlue - curFrontBlue) < colorChange) curFrontBlue = targetFrontBlue;
				
				curFrontColor = Color.argb(Color.alpha(targetFrontColor), curFrontRed, curFrontGreen, curFrontBlue);
				waveView.setWaveColors(curBehindColor, curFrontColor);
			}
			else {
				// Without smoothing the colors jump in one frame, and the next frame sees them
				// equal and stops.
				waveView.setWaveColors(targetBehindColor, targetFrontColor);
			}
		}
		
		if(levelAnimating) {
			float waterLevel = waveView.getWaterLevelRatio();
			// The level stops within 0.01 of the target rather than exactly on it: from 0.5 toward
			// 0.535 it goes 0.51, 0.52, 0.53, then stops since 0.005 is under 0.01.
			if(targetLevel == waterLevel || Math.abs(targetLevel - waterLevel) < 0.01f) {
				levelAnimating = false;
			}
			else {
				if(targetLevel > waterLevel) waterLevel += 0.01f;
				else if(targetLevel < waterLevel) waterLevel -= 0.01f;
				waveView.setWaterLevelRatio(waterLevel);
			}
		}
		
		// The shift follows interpolatedTime, so the wave position repeats every animation cycle.
		waveView.setWaveShiftRatio(interpolatedTime);
	}
	
	public void setTargetColors(int behindWaveColor, int frontWaveColor, boolean isSmooth) {
		// A call during an animation just replaces the targets, and the next frame steps on from
		// the current colors.
		animating = true;
		smooth = isSmooth;
		targetBehindColor = behindWaveColor;
		targetFrontColor = frontWaveColor;
	}
	
	public void setTargetLevel(float targetLevel) {
		levelAnimating = true;
		this.targetLevel = targetLevel;
	}
}
