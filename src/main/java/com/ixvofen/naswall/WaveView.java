/*
 * Draws a water-like wave filling a circle or square. Whenever the size changes, initWaveShader
 * renders two phase-shifted sine waves into a bitmap the size of the view and installs it as a
 * horizontally repeating BitmapShader on wavePaint. onDraw then scales and moves that shader
 * through a reused Matrix, using the shift, level, amplitude and wavelength ratios, and fills the
 * shape with it, but only while showWave is true. Most setters redraw only when the value changes.
 * Changing the wave colors regenerates the bitmap.
 */
package com.ixvofen.naswall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public final class WaveView extends View {

    // attribute variables
    public static final float DEFAULT_AMPLITUDE_RATIO = 0.05f;
    /**
     * 0.5 is the baseline the bitmap is drawn at, because waveCenterY is half the height. onDraw's
     * vertical shift, (0.5 - waterLevelRatio) * height, is therefore zero at this default.
     */
    public static final float DEFAULT_WATER_LEVEL_RATIO = 0.5f;
    public static final float DEFAULT_WAVE_LENGTH_RATIO = 1.0f;
    public static final float DEFAULT_WAVE_SHIFT_RATIO = 0.0f;
    /**
     * The behind color is drawn first over the whole wave, and the front color is drawn over it
     * with a phase offset.
     */
    public static final int DEFAULT_BEHIND_WAVE_COLOR = Color.parseColor("#28FFFFFF");
    public static final int DEFAULT_FRONT_WAVE_COLOR = Color.parseColor("#3CFFFFFF");
    public static final WaveShape DEFAULT_SHAPE_TYPE = WaveShape.CIRCLE;
    // horizontal shift of waves.
    public float waveShiftRatio = DEFAULT_WAVE_SHIFT_RATIO;
    // water level as a ratio of the view height.
    public float waterLevelRatio = DEFAULT_WATER_LEVEL_RATIO;
    // amplitude of wave.
    public float amplitudeRatio = DEFAULT_AMPLITUDE_RATIO;
    // horizontal length of wave to be shown on this view.
    public float waveLengthRatio = DEFAULT_WAVE_LENGTH_RATIO;
    // color of shader.
    public int behindWaveColor = DEFAULT_BEHIND_WAVE_COLOR;
    public int frontWaveColor = DEFAULT_FRONT_WAVE_COLOR;
    // dynamic variables
    public boolean showWave;
    // wave shader
    public BitmapShader waveShader;
    // shader matrix
    public Matrix matrix;
    // Paint for drawing the wave.
    public Paint wavePaint;
    // Paint for drawing the border of shapes
    public Paint borderPaint;
    // shape type of bound
    public WaveShape shapeType = DEFAULT_SHAPE_TYPE;
    // calculated dynamic variables
    public float amplitude;        // amplitude of wave.
    /**
     * Radians per pixel. 2π divided by the width puts exactly one sine period across the bitmap;
     * with a width of 200, column 100 is at angle π.
     */
    public double angularFrequency;
    public float waveWidth;
    /**
     * Half the view height, used both as the sine baseline and as the pivot for the vertical scale
     * in onDraw.
     */
    public float waveCenterY;

    public WaveView(Context context) {
        super(context);
        initPaints();
    }

    public WaveView(Context context, AttributeSet attr) {
        super(context, attr);
        initPaints();
    }

    public WaveView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        initPaints();
    }

    private void initPaints() {

        // The matrix is reset by setScale on every draw and reused rather than reallocated.
        matrix = new Matrix();
        wavePaint = new Paint();

        wavePaint.setAntiAlias(true);
    }

    private void initWaveShader() {

        angularFrequency = (Math.PI * 2 / getWidth());
        // The bitmap always uses the default amplitude ratio; amplitudeRatio is applied later as a
        // vertical scale. With a height of 400 the drawn amplitude is 20 px.
        amplitude = (getHeight() * DEFAULT_AMPLITUDE_RATIO);

        waveCenterY = (getHeight() * 0.5f);
        waveWidth = getWidth();

        // generate wave cross sections
        Bitmap waveBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(waveBitmap);
        Paint wavePaint = new Paint();
        wavePaint.setStrokeWidth(2);
        wavePaint.setAntiAlias(true);

        // One extra column covers x = width. bottom extends one pixel below the last row so each
        // line reaches the bitmap edge.
        final int length = getWidth() + 1;
        final int bottom = getHeight() + 1;

        final float[] waveY = new float[length];

        wavePaint.setColor(behindWaveColor);
        // Each column gets a vertical line from the sine value down to the bottom, filling the
        // area under the curve. The y values are kept for the front wave.
        for (int i = 0; i < length; i++) {

            final double angle = i * angularFrequency;
            // Might optimize this part to avoid calling math.sin lots of times.
            final float y = (float) (waveCenterY + amplitude * Math.sin(angle));
            canvas.drawLine(i, y, i, bottom, wavePaint);
            waveY[i] = y;
        }

        wavePaint.setColor(frontWaveColor);
        // c is a quarter of the width, and so a quarter period. Column i of the front wave copies
        // the behind height at i + c, wrapping modulo length. With width 200, column 0 uses
        // waveY[50] and column 160 uses waveY[210 % 201 = 9].
        final int c = (int) (waveWidth / 4);
        for (int i = 0; i < length; i++) {

            canvas.drawLine(i, waveY[(i + c) % length], i, bottom, wavePaint);
        }

        // use the bitmap to create the shader
        waveShader = new BitmapShader(waveBitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        // Assigns to the field paint, not the local one. REPEAT lets the horizontal shift scroll
        // without a seam because the bitmap holds one full period, while CLAMP stretches the edge
        // rows vertically.
        this.wavePaint.setShader(waveShader);

    }

    public float getWaveShiftRatio() {

        return waveShiftRatio;
    }

    public void setWaveShiftRatio(float waveShiftRatio) {

        // Redraws only when the value actually changes; the same holds for the level and amplitude
        // setters.
        if (this.waveShiftRatio != waveShiftRatio) {

            this.waveShiftRatio = waveShiftRatio;

            invalidate();
        }
    }

    public float getWaterLevelRatio() {

        return waterLevelRatio;
    }

    public void setWaterLevelRatio(float waterLevelRatio) {

        if (this.waterLevelRatio != waterLevelRatio) {

            this.waterLevelRatio = waterLevelRatio;

            invalidate();
        }
    }

    public float getAmplitudeRatio() {

        return amplitudeRatio;
    }

    public void setAmplitudeRatio(float amplitudeRatio) {

        if (this.amplitudeRatio != amplitudeRatio) {

            this.amplitudeRatio = amplitudeRatio;

            invalidate();
        }
    }

    public float getWaveLengthRatio() {

        return waveLengthRatio;
    }

    public void setWaveLengthRatio(float waveLengthRatio) {

        // No invalidate here, so the new ratio shows only at the next redraw from some other
        // cause. setShowWave behaves the same way.
        this.waveLengthRatio = waveLengthRatio;
    }

    public boolean isShowWave() {

        return showWave;
    }

    public void setShowWave(boolean showWave) {

        this.showWave = showWave;
    }

    public int getBehindWaveColor() {

        return behindWaveColor;
    }

    public int getFrontWaveColor() {

        return frontWaveColor;
    }

    public void setBorder(int width, int color) {

        // The border paint is created on first use. Until then onDraw treats the border width as 0
        // and draws no frame.
        if (borderPaint == null) {

            borderPaint = new Paint();
            borderPaint.setAntiAlias(true);
            borderPaint.setStyle(Paint.Style.STROKE);
        }

        borderPaint.setColor(color);
        borderPaint.setStrokeWidth(width);

        invalidate();
    }

    public void setWaveColors(int behindWaveColor, int frontWaveColor) {

        this.behindWaveColor = behindWaveColor;
        this.frontWaveColor = frontWaveColor;

        // initWaveShader builds a new bitmap in the new colors and assigns it straight to
        // wavePaint, so the old shader is replaced immediately.
        this.waveShader = null;
        initWaveShader();

        invalidate();
    }

    public void setShapeType(WaveShape shapeType) {

        this.shapeType = shapeType;

        invalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

        // The bitmap and derived values depend on the width and height, so they are rebuilt on
        // every size change.
        initWaveShader();
    }

    /**
     * Example for a 400 px tall view: an amplitudeRatio of 0.1 scales the shader by 0.1 / 0.05 = 2
     * about waveCenterY, doubling the wave height. A waterLevelRatio of 0.7 moves it by (0.5 -
     * 0.7) * 400 = -80 px, so the water surface rises.
     */
    @Override
    public void onDraw(Canvas canvas) {

        // modify paint shader according to
        // showWave state
        if (showWave && waveShader != null) {

            // first call after showWave, assign it to our paint
            if (wavePaint.getShader() == null) {

                // The shader is null after a frame drawn with showWave off, because the else
                // branch clears it.
                wavePaint.setShader(waveShader);
            }

            // scale shader according to waveLengthRatio and amplitudeRatio
            // this decides the size(waveLengthRatio for x, amplitudeRatio for y) of waves
            matrix.setScale(
                    waveLengthRatio / DEFAULT_WAVE_LENGTH_RATIO,
                    amplitudeRatio / DEFAULT_AMPLITUDE_RATIO,
                    0,
                    waveCenterY
            );
            // translate shader according to waveShiftRatio and waterLevelRatio
            // this decides the start position(vertical) of waves
            matrix.postTranslate(
                    waveShiftRatio * getWidth(),
                    (0.5f - waterLevelRatio) * getHeight()
            );

            // assign matrix to invalidate the shader
            waveShader.setLocalMatrix(matrix);

            // apply shape
            float borderWidth = (borderPaint == null) ? 0 : borderPaint.getStrokeWidth();

            // borderWidth is 0 when setBorder was never called, so each shape then fills out to
            // the view edge.
            switch (shapeType) {

                case CIRCLE:

                    // use circle (as frame)
                    if (borderWidth > 0) {

                        // The stroke is centred on its path, so the radius is pulled in by half
                        // the border plus 1 px. With a width of 200 and a border of 10, the radius
                        // is 94 and the wave circle below has radius 90. Both circles size from
                        // the width alone.
                        canvas.drawCircle(
                                getWidth() / 2f,
                                getHeight() / 2f,
                                (getWidth() - borderWidth) / 2f - 1f,
                                borderPaint
                        );
                    }

                    // draw main circle
                    canvas.drawCircle(
                            getWidth() / 2f,
                            getHeight() / 2f,
                            (getWidth() / 2f - borderWidth),
                            wavePaint
                    );

                    break;

                case SQUARE:

                    // use full rect (as frame)
                    if (borderWidth > 0) {

                        // Half the border width, so the stroke centred on the rectangle's edge
                        // stays inside the view.
                        float bh = borderWidth / 2;
                        canvas.drawRect(
                                bh,
                                bh,
                                getWidth() - bh - 0.5f,
                                getHeight() - bh - 0.5f,
                                borderPaint
                        );
                    }

                    // draw main
                    canvas.drawRect(
                            borderWidth,
                            borderWidth,
                            getWidth() - borderWidth,
                            getHeight() - borderWidth,
                            wavePaint
                    );

                    break;

            }

        } else {

            // With no shader and no draw call in this branch, the view shows nothing until
            // showWave is set again.
            wavePaint.setShader(null);
        }
    }

    /**
     * shape type of wave view
     */
    public enum WaveShape {
        /**
         * CIRCLE centres a circle in the view with a radius of half the width; SQUARE fills the
         * whole view rectangle.
         */
        CIRCLE,
        SQUARE
    }

}
