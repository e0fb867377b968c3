/*
 * Paints a solid rectangle in a colour fixed at construction, then outlines it with a 2-pixel
 * stroke in a constant colour.
 */
package com.talnera.android.util.exview.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 按选中状态填充颜色并带描边的矩形背景
 */
public class RoundRectDrawable extends Drawable{
	
	/**
	 * Chosen once in the constructor; the drawable does not react to later state changes.
	 */
	private int contentColor;
	
	/**
	 * Both colours are ARGB values.
	 */
	public RoundRectDrawable(boolean selected, int normalColor, int selectedColor) {
		if (selected){
			contentColor = selectedColor;
		}else{
			contentColor = normalColor;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		Paint mPaint = new Paint();
		mPaint.setColor(contentColor);
		RectF rectF = new RectF(0, getBounds().top, getBounds().right, getBounds().bottom);
		canvas.drawRoundRect(rectF, 0, 0, mPaint);
		
		// The outline is drawn after the fill so it sits on top. A STROKE of width 2 is centred on
		// the rectangle edge, so half of it falls outside the rectangle.
		Paint mPaint2 = new Paint();
		mPaint2.setColor(0xff328edd);
		mPaint2.setStyle(Paint.Style.STROKE);
		mPaint2.setStrokeWidth(2);
		canvas.drawRoundRect(rectF, 0, 0, mPaint2);
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		// UNKNOWN makes no promise that the drawable is opaque or transparent.
		return PixelFormat.UNKNOWN;
	}

}
