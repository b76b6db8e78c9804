/*
 * A plain View used as a full-width spacer strip of fixed height and colour, set up entirely in
 * its constructor.
 */
package com.eldevel.yuntooapk.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class EmptyView_H extends View {
    /**
     * @param context
     * @param height 空布局高，单位px
     * @param color 空布局背景色，包括ARGB eg:0xAARRGGBB
     */
    public EmptyView_H(Context context, int height, int color) {
        super(context);
        // Width matches the parent, and height is exactly the given pixels: 20 gives a 20px strip
        // at any screen density.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        setLayoutParams(layoutParams);
        setBackgroundColor(color);
    }
}
