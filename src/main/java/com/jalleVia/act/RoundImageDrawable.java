/*
 * Draws its bitmap through a clamped BitmapShader as a rounded rectangle that fills the drawable's
 * bounds. setBounds copies the bounds into mRect for draw to use, and the intrinsic size is the
 * bitmap's.
 */
package com.jalleVia.act;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a Bitmap with round corners.
 */
public class RoundImageDrawable extends Drawable {
	private static final float CORNER_RADIUS = 30;
	private Bitmap mBitmap;
	private Paint mPaint = new Paint();
	private RectF mRect = new RectF();

	public RoundImageDrawable(Bitmap bitmap) {
		mBitmap = bitmap;
		mPaint.setAntiAlias(true);
		// The shader places bitmap pixels from the canvas origin, not from mRect. CLAMP repeats
		// the edge pixels past the bitmap, so bounds larger than the bitmap show smeared edges
		// rather than tiles.
		mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		mRect.set(left, top, right, bottom);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRoundRect(mRect, CORNER_RADIUS, CORNER_RADIUS, mPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		return mBitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Translucent, because the rounded corners leave pixels of the bounds undrawn.
		return PixelFormat.TRANSLUCENT;
	}
}
