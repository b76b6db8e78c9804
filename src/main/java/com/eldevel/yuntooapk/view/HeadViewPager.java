package com.eldevel.yuntooapk.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The banner pager used inside the LoopViewPager* views.
 */
public class HeadViewPager extends ViewPager {
    private OnRealPageChangeListener onRealPageChangeListener;

    public interface OnRealPageChangeListener {
        /**
         * realPosition counts a leading buffer page as 0, so the adapter's page p is reported as
         * p + 1 (LoopViewPager maps it back to p).
         */
        void onPagerSelected(int realPosition);
    }

    public HeadViewPager(Context context) {
        super(context);
        init();
    }

    public HeadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (onRealPageChangeListener != null) {
                    onRealPageChangeListener.onPagerSelected(position + 1);
                }
            }
        });
    }

    /**
     * Selecting the page that is already current (as the banners do after new data) reports it
     * again, so the texts follow the new data.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        boolean samePage = item == getCurrentItem();
        super.setCurrentItem(item, smoothScroll);
        if (samePage && onRealPageChangeListener != null && getAdapter() != null && getAdapter().getCount() > item) {
            onRealPageChangeListener.onPagerSelected(item + 1);
        }
    }

    public PagerAdapter getMyPagerAdapter() {
        return getAdapter();
    }

    public void setOnRealPageChangeListener(OnRealPageChangeListener listener) {
        this.onRealPageChangeListener = listener;
    }
}
