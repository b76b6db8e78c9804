/*
 * Applies a typeface from FontCache to a TextView or EditText. The one-argument overloads use
 * "fonts/pingfang_blod.ttf" as the cache key. A null name, or a null result from the cache, leaves
 * the view's current typeface unchanged.
 */
package com.eldevel.yuntooapk.view;

import android.graphics.Typeface;
import android.widget.EditText;
import android.widget.TextView;

public class CustomFontHelperMiddleBlod {

    /**
     * Sets the default font on a textview, taking the typeface from the font cache
     *
     * @param textView     - TextView whose font should be modified
     */
    public static void setCustomFont(TextView textView) {
        // This key differs from the one in CustomFontHelperBold by having no final "s".
        String fontName = "fonts/pingfang_blod.ttf";
        setCustomFont(textView,fontName);
    }

    public static void setCustomFont(TextView textView, String fontName) {
        if (fontName == null) {
            return;
        }
        Typeface customFont = FontCache.get(fontName);
        if (customFont != null) {
            textView.setTypeface(customFont);

        }
    }

    /**
     * EditText calls resolve to these more specific overloads, which behave the same as the
     * TextView versions.
     */
    public static void setCustomFont(EditText editText) {
        String fontName = "fonts/pingfang_blod.ttf";
        setCustomFont(editText,fontName);
    }

    public static void setCustomFont(EditText editText, String fontName) {
        if (fontName == null) {
            return;
        }
        Typeface customFont = FontCache.get(fontName);
        if (customFont != null) {
            editText.setTypeface(customFont);

        }
    }

}
