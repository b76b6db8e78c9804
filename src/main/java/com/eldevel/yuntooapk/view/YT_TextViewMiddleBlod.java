package com.eldevel.yuntooapk.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class YT_TextViewMiddleBlod extends TextView {
	/**
	 * Instances created in code skip CustomFontHelperMiddleBlod and keep the default typeface.
	 */
	public YT_TextViewMiddleBlod(Context context) {
		super(context);
	}

	public YT_TextViewMiddleBlod(Context context, AttributeSet attrs) {
		super(context, attrs);
		CustomFontHelperMiddleBlod.setCustomFont(this);
	}

	public YT_TextViewMiddleBlod(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		CustomFontHelperMiddleBlod.setCustomFont(this);
	}

	/**
	 * The available content width for text, that is the width minus left and
	 * right padding.
	 * 
	 * @return Best effort to calculate an available content width.
	 */
	private int getAvailableWidth() {
		// Before layout getWidth() is 0, so 8 px padding per side gives -16 and isOverFlowed is
		// true for any text.
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	/**
	 * Checks if the text is overflowed.
	 * 
	 * @return True, if the width of the text is wider than the available width.
	 */
	public boolean isOverFlowed() {
		// Single-line measurement of the full text. Wrapped or ellipsized text is not accounted
		// for, and a width exactly equal to the space is not overflow.
		TextPaint textPaint = getPaint();
		float widthOfText = textPaint.measureText(getText().toString());
		int availableWidth = getAvailableWidth();
		return widthOfText > availableWidth;
	}
}
