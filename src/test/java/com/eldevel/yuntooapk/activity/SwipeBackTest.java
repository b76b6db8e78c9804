/*
 * Checks the edge swipe that closes screens. dragFromLeftEdge sends one down, eight moves and one
 * up to an activity's decor view, starting 2 px from the left edge. AboutActivity must finish
 * after the drag. On SplashActivity the first child of its swipe layout must stay at left 0 and
 * the splash must not finish.
 */
package com.eldevel.yuntooapk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.eldevel.yuntooapk.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Swipe-back (SwipeBackLayout through SwipeBackActivity): an edge drag finishes a screen unless the gesture is off. */
public class SwipeBackTest extends AppTestBase {

    /** Drags from the left edge to 90% of the width, as one finger, on the decor view. */
    private static void dragFromLeftEdge(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Idling lets layout give the decor a size; the assert stops a zero-width drag from
        // passing silently.
        idle(100);
        assertTrue(decor.getWidth() > 0);
        float y = decor.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 2, y, 0));
        float x = 2;
        for (int i = 1; i <= 8; i++) {
            // With a width of 1080 the moves run from 2 + 121.5 = 123.5 up to 2 + 972 = 974 at i =
            // 8, each 16 ms after the last.
            x = 2 + decor.getWidth() * 0.9f * i / 8;
            decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 16 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up is sent at the last x, 16 ms after the final move.
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 16 * 9, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void edgeDragFinishesAboutButNotTheSplash() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        dragFromLeftEdge(about);
        waitFor(about::isFinishing);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View content = splash.getSwipeBackLayout().getChildAt(0);
        dragFromLeftEdge(splash);
        idle(500);
        // Left 0 means the content never moved under the drag.
        assertEquals(0, content.getLeft());
        assertFalse(splash.isFinishing());
    }
}
