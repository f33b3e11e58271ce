package com.ixvofen.naswall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

/**
 * Draws two phase-shifted sine waves, each filled below its curve, inside a circle or a square.
 * The level sets how high the fill sits.
 */
final class WaveView extends View {
	
	static enum Shape {
		CIRCLE, SQUARE;
	}
	
	private static int defaultTopColor = Color.parseColor("#28FFFFFF");
	private static int defaultBottomColor = Color.parseColor("#3CFFFFFF");
	private static Shape defaultShape = Shape.CIRCLE;
	
	private float scaleY = 0.05f;
	private float scaleX = 1.0f;
	
	private float level = 0.5f;
	private float offset = 0;
	
	private double angleStep;
	private float amplitude;
	private float centerY;
	private float viewWidth;
	
	private int topColor = defaultTopColor;
	private int bottomColor = defaultBottomColor;
	
	private Shape shape = defaultShape;
	
	private Matrix matrix;
	private Paint paint;
	private BitmapShader shader;
	
	private boolean animating;
	
	WaveView(Context context) {
		super(context);
		matrix = new Matrix();
		paint = new Paint();
		paint.setAntiAlias(true);
	}
	
	final void setOffset(float o) {
		if(offset != o) {
			offset = o;
			invalidate();
		}
	}
	
	final float getLevel() {
		return level;
	}
	
	final void setLevel(float l) {
		if(level != l) {
			level = l;
			invalidate();
		}
	}
	
	/**
	 * Sets the vertical wave scale to 0.035 and invalidates only on the first change.
	 */
	final void useSmallScale(float s) {
		if(scaleY != 0.035f) {
			scaleY = 0.035f;
			invalidate();
		}
	}
	
	final void setAnimating(boolean a) {
		animating = a;
	}
	
	final int getTopColor() {
		return topColor;
	}
	
	final int getBottomColor() {
		return bottomColor;
	}
	
	final void setColors(int topColor, int botColor) {
		this.topColor = topColor;
		this.bottomColor = botColor;
		// The colours are baked into the bitmap, so the shader is rebuilt on every colour change.
		shader = null;
		buildShader();
		invalidate();
	}
	
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		buildShader();
	}
	
	private void buildShader() {
		// One sine period spans the view width. The amplitude is 5% of the height, e.g. 10 px for
		// a 200 px view.
		angleStep = Math.PI * 2 / getWidth();
		amplitude = getHeight() * 0.05f;
		centerY = getHeight() * 0.5f;
		viewWidth = getWidth();
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
		Paint wavePaint = new Paint();
		wavePaint.setStrokeWidth(2);
		wavePaint.setAntiAlias(true);
		int x, first;
		float y;
		// One extra column and row so the line at x equal to the width and the bottom edge are
		// covered.
		int w = getWidth() + 1;
		int h = getHeight() + 1;
		float[] theY = new float[w];
		wavePaint.setColor(topColor);
		for(x = 0; x < w; x++) {
			y = (float)(centerY + (amplitude * Math.sin(x * angleStep)));
			canvas.drawLine(x, y, x, h, wavePaint);
			theY[x] = y;
		}
		// second wave is the first one shifted by a quarter of the width
		wavePaint.setColor(bottomColor);
		first = (int)(viewWidth / 4.0f);
		for(x = 0; x < w; x++) {
			// Wraps modulo w so the shifted wave reuses the first wave's samples.
			canvas.drawLine(x, theY[(x + first) % w], x, h, wavePaint);
		}
		// REPEAT across lets the offset scroll the wave seamlessly, and CLAMP downward stretches
		// the bottom row.
		shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
		paint.setShader(shader);
	}
	
	protected final void onDraw(Canvas canvas) {
		if(animating && shader != null) {
			if(paint.getShader() == null) {
				paint.setShader(shader);
			}
			// The bitmap was built with a 0.05 amplitude, so scaleY / 0.05 rescales it; 0.035
			// gives 0.7. The pivot at centerY keeps the midline in place.
			matrix.setScale(scaleX, scaleY / 0.05f, 0, centerY);
			// A level of 0.5 means no vertical shift. A level of 0.75 raises the wave by a quarter
			// of the height.
			matrix.postTranslate(offset * getWidth(), (0.5f - level) * getHeight());
			shader.setLocalMatrix(matrix);
			switch(shape) {
				case CIRCLE :
					float radius = getWidth() / 2.0f;
					canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, radius, paint);
					break;
				case SQUARE :
					canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
					break;
			}
		} else {
			// When not animating, the shader is detached and nothing is drawn.
			paint.setShader(null);
		}
	}
	
}
