/*
 * Small view helpers: one detaches a view from its parent, and a nested Scroller forces a fixed
 * scroll duration. After the scroller is created and injected into a ViewPager, every page scroll
 * the pager starts runs for scrollDuration.
 */
package com.eldevel.yuntooapk.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class ViewUtils {
    /**
     * Remove the given view from its parent
     */
    public static void removeFromParent(View view) {
        // A null view, or a parent that is not a ViewGroup, makes this a no-op.
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(view);
            }
        }
    }

    public static class ViewPagerScroller extends Scroller {
        // Duration in milliseconds used for every scroll
        private int scrollDuration = 2000;

        public ViewPagerScroller(Context context) {
            super(context);
        }

        public void setScrollDuration(int scrollDuration) {
            this.scrollDuration = scrollDuration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The duration passed in is ignored and replaced by scrollDuration, so it does not
            // matter what the caller computed. The value is read at each scroll, so
            // setScrollDuration works before or after injection.
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }

        /**
         * Replace the ViewPager's private mScroller field with this scroller through reflection
         */
        public void injectIntoViewPager(ViewPager viewPager) {
            try {
                // Relies on ViewPager declaring a field named mScroller. If the lookup or set
                // fails, the exception is printed and the pager keeps its own scroller.
                Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
                scrollerField.setAccessible(true);
                scrollerField.set(viewPager, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
