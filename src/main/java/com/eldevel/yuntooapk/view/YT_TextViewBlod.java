package com.eldevel.yuntooapk.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class YT_TextViewBlod extends TextView {

	  /**
	   * Instances created in code skip CustomFontHelperBold and keep the default typeface.
	   */
	  public YT_TextViewBlod(Context context) {
	      super(context);
	    }

	    public YT_TextViewBlod(Context context, AttributeSet attrs) {
	      super(context, attrs);
	      CustomFontHelperBold.setCustomFont(this);
	    }

	    public YT_TextViewBlod(Context context, AttributeSet attrs, int defStyle) {
	      super(context, attrs, defStyle);
	      CustomFontHelperBold.setCustomFont(this);
	    }
	    /**
	* The available content width for text, that is the width minus left and
	* right padding.
	*
	* @return Best effort to calculate an available content width.
	*/
	private int getAvailableWidth() {
	// Before layout getWidth() is 0, so any left or right padding makes this negative and
	// isOverFlowed returns true.
	return getWidth() - getPaddingLeft() - getPaddingRight();
	}
	/**
	* Checks if the text is overflowed.
	*
	* @return True, if the width of the text is wider than the available width.
	*/
	public boolean isOverFlowed() {
	// Measures the whole text as one line at the current paint size. Line breaks and ellipsizing
	// are ignored, and equal width is not overflow.
	TextPaint textPaint = getPaint();
	float widthOfText
	= textPaint.measureText(getText().toString());
	int availableWidth = getAvailableWidth();
	return widthOfText > availableWidth;
	}
}
