package com.bartoszlipinski.flippablestackview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Stands in for FlippableStackView: a ViewPager showing its pages as a stack (StackPageTransformer).
 * In the VERTICAL orientation pages are flipped by swiping up and down: touches reach the pager with
 * their x and y swapped.
 */
public class FlippableStackView extends ViewPager {
    private StackPageTransformer.Orientation orientation = StackPageTransformer.Orientation.HORIZONTAL;

    public FlippableStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows numberOfStacked pages behind the current one.
     */
    public void initStack(int numberOfStacked, StackPageTransformer.Orientation orientation) {
        this.orientation = orientation;
        setOffscreenPageLimit(numberOfStacked + 1);
        // Reverse drawing order puts the current page in front of the pages after it.
        setPageTransformer(true, new StackPageTransformer(numberOfStacked, orientation));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (orientation == StackPageTransformer.Orientation.VERTICAL && width > 0 && height > 0) {
            ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        }
        return ev;
    }
}
