/*
 * A GridLayoutManager whose vertical scrolling can be switched off. Every constructor sets the
 * flag to false, so vertical scrolling stays off until setScrollEnable(true) is called.
 */
package com.eldevel.yuntooapk.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class D_GridLayoutManager extends GridLayoutManager {

    private boolean isScrollEnable = true;

    public D_GridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        initScrollEnable();
    }

    public D_GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        initScrollEnable();
    }

    public D_GridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initScrollEnable();
    }

    private void initScrollEnable() {
        // Constructors run after the field initializer, so this false replaces the initial true.
        isScrollEnable =false ;
    }

    public void setScrollEnable(boolean flag) {
        this.isScrollEnable = flag;
    }

    @Override
    public boolean canScrollVertically() {
        // Both conditions must hold, so a horizontal grid returns false whatever the flag says.
        // Horizontal scrolling is not affected by the flag.
        return isScrollEnable && super.canScrollVertically();
    }
}
