/*
 * Replacement span that draws its text over a filled rounded rectangle in a chosen colour,
 * widening the text run by the radius on each side.
 */
package com.eldevel.yuntooapk.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RadiusBackgroundSpan extends ReplacementSpan {
	private int mRadius = 0;
	private int mColor;
	private int mSize;

	
	public RadiusBackgroundSpan(int backgroundColor, int radius) {
		super();
		this.mColor = backgroundColor;
		this.mRadius = radius;
	}

	/**
	 * 获得此文本显示需要的长度
	 */
	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
			Paint.FontMetricsInt fm) {
		// The width is the text width plus one radius on each side, so 40 px of text with radius 8
		// gives 56. The value is stored because draw sizes the rectangle from it.
		this.mSize = (int) (paint.measureText(text, start, end)+ 2* mRadius);
		return this.mSize;
	}

	/**
	 * text: 更换全部的文本
	 * start: 开始的位置，也就更换字段的开始位置
	 * end: 结束的位置，也就是更换字段的结束位置
	 * x:平行那边的 x 坐标
	 * top:也就是父类行间距中的最高 top
	 * y:baseline
	 * bottom:最低 bottom
	 * paint
	 */
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		// 设置画圆角矩形的位置
		int color = paint.getColor();
		paint.setColor(mColor);
		paint.setAntiAlias(true);
		// The rectangle runs from the font's ascent to its descent around the baseline, padded 6
		// px above and below and shifted 3 px right. The text itself starts one radius in from x.
		RectF rectF = new RectF(x + 3, y + paint.ascent()-6, x + mSize + 3, y + paint.descent()+6 ); 
		// 绘制圆角矩形
		canvas.drawRoundRect(rectF, mRadius, mRadius, paint); 
		// Restores the caller's paint colour so the text and later drawing are not done in the
		// background colour.
		paint.setColor(color);
		// 绘制文本
		canvas.drawText(text, start, end, x + mRadius, y, paint); 
	}

}
