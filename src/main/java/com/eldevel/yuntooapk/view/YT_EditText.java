/*
 * An EditText that applies the custom font from CustomFontHelper in both constructors, so
 * inflation with or without a style gets the font.
 */
package com.eldevel.yuntooapk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class YT_EditText extends EditText{

	public YT_EditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomFontHelper.setCustomFont(this);
    }

    public YT_EditText(Context context, AttributeSet attrs) {
      super(context, attrs);
      CustomFontHelper.setCustomFont(this);
    }
}
