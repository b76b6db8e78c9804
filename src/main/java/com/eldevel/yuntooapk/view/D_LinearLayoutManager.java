/*
 * A LinearLayoutManager whose vertical scrolling can be switched off. Every constructor sets the
 * flag to true, so vertical scrolling stays on until setScrollEnable(false) is called.
 */
package com.eldevel.yuntooapk.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

public class D_LinearLayoutManager extends LinearLayoutManager {

    private boolean isScrollEnable = true;

    public D_LinearLayoutManager(Context context) {
        super(context);
        initScrollEnable();
    }

    public D_LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        initScrollEnable();
    }

    /**
     * This four-argument form is the signature RecyclerView uses when it creates a layout manager
     * named in XML.
     */
    public D_LinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initScrollEnable();
    }

    private void initScrollEnable() {
        isScrollEnable = true;
    }

    public void setScrollEnable(boolean flag) {
        this.isScrollEnable = flag;
    }

    @Override
    public boolean canScrollVertically() {
        // Both conditions must hold, so a horizontal layout returns false whatever the flag says.
        return isScrollEnable && super.canScrollVertically();
    }
}
