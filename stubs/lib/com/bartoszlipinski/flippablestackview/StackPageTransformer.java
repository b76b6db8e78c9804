package com.bartoszlipinski.flippablestackview;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Stands in for FlippableStackView's StackPageTransformer: pages are laid on top of each other, the
 * current page in front and numberOfStacked pages behind it, each one smaller and peeking out a little
 * further above (to the left when HORIZONTAL); the whole stack fits in the view. A page being flipped
 * away slides off in the orientation's direction and fades out.
 */
public class StackPageTransformer implements ViewPager.PageTransformer {
    private static final float SCALE_STEP = 0.04f;
    private static final float PEEK_STEP = 0.04f;

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    private final int numberOfStacked;
    private final Orientation orientation;

    public StackPageTransformer(int numberOfStacked, Orientation orientation) {
        this.numberOfStacked = numberOfStacked;
        this.orientation = orientation;
    }

    @Override
    public void transformPage(View page, float position) {
        boolean vertical = orientation == Orientation.VERTICAL;
        int width = page.getWidth();
        int size = vertical ? page.getHeight() : width;
        // The pager places page p at p * width; cancel that so every page sits in the same spot.
        page.setTranslationX(-position * width);
        page.setTranslationY(0);
        if (position <= -1 || position >= numberOfStacked) {
            page.setAlpha(0);
            return;
        }
        // Depth 0 is the front page; it is bottom-aligned and leaves room above for the pages behind.
        float depth = Math.max(position, 0);
        float scale = 1 - PEEK_STEP * numberOfStacked - SCALE_STEP * depth;
        float offset = (numberOfStacked - depth) * PEEK_STEP * size - size * (1 - scale) / 2;
        if (position < 0) {
            // Flipped away: follows the finger off the stack.
            offset += position * size;
        }
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(position < 0 ? 1 + position : Math.min(1, numberOfStacked - position));
        if (vertical) {
            page.setTranslationY(offset);
        } else {
            page.setTranslationX(-position * width + offset);
        }
    }
}
