/*
 * Animates a view's layout width linearly from its width at construction to a target, setting
 * LayoutParams.width and requesting layout on each frame. For example, from 200 to 100 at
 * interpolated time 0.5 the width is 150.
 */
package com.ixvofen.naswall;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class WidthAnimation extends Animation {

    public View view;
    public int startWidth;
    public int targetWidth;

    public WidthAnimation(View view, int targetWidth) {
        this.view = view;
        this.targetWidth = targetWidth;
        // The start width is read here, so a view not yet laid out starts from 0.
        startWidth = view.getWidth();
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        int newWidth = (int) (startWidth + (targetWidth - startWidth) * interpolatedTime);
        view.getLayoutParams().width = newWidth;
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
