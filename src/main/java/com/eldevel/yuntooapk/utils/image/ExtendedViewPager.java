/*
 * Lets zoomable images inside a ViewPager keep horizontal drags for themselves. When the touched
 * child is a TouchImageView, its own pan check decides the drag; other views get the default
 * ViewPager test.
 */
package com.eldevel.yuntooapk.utils.image;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * ViewPager内部监听canScroll
     */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // A true result makes the pager leave the drag to the child. The sign of dx is flipped
        // before asking the image.
        return v instanceof TouchImageView ? ((TouchImageView) v).canPanHorizontally(-dx) : super
                .canScroll(v, checkV, dx, x, y);
    }

}
