package com.eldevel.yuntooapk.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class YT_TextView extends TextView {

	public YT_TextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomFontHelper.setCustomFont(this);
    }

    public YT_TextView(Context context, AttributeSet attrs) {
      super(context, attrs);
      CustomFontHelper.setCustomFont(this);
    }
    /**
     * Instances created in code skip CustomFontHelper and keep the default typeface.
     */
    public YT_TextView(Context context) {
      super(context);
    }
    
    /**
* The available content width for text, that is the width minus left and
* right padding.
*
* @return Best effort to calculate an available content width.
*/
private int getAvailableWidth() {
// Before layout getWidth() is 0, so with 10 px padding on each side this gives -20, and even empty
// text counts as overflowed.
return getWidth() - getPaddingLeft() - getPaddingRight();
}
/**
* Checks if the text is overflowed.
*
* @return True, if the width of the text is wider than the available width.
*/
public boolean isOverFlowed() {
TextPaint textPaint = getPaint();
float widthOfText
= textPaint.measureText(getText().toString());
int availableWidth = getAvailableWidth();
return widthOfText > availableWidth;
}
}
