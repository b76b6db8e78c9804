/*
 * Keeps one Matrix that maps the drawable into the view, plus a zoom factor scale, and every
 * change goes through that matrix. fitImage resets both whenever the drawable or the view size
 * changes. Pinch and double tap go through zoomBy, and drags post a translation. After a zoom or a
 * drag, fixTranslation recentres the image or pulls its edges back before the matrix is applied.
 * Touch events go to the scale detector first, and to the gesture detector only while no pinch is
 * running; canScrollHorizontally reports whether the zoomed image still has content off screen on
 * a side.
 */
package com.eldevel.yuntooapk.utils.image;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image is fitted to the view and can be zoomed (pinch, or double tap to
 * toggle) and panned. A single tap is a click and a long press a long click.
 */
public class TouchImageView extends ImageView {
    /**
     * Upper bound of scale; zoomBy clamps every change into 1..3, so the fitted size is also the
     * smallest size.
     */
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private final Matrix matrix = new Matrix();
    /**
     * Scratch array reused for Matrix.getValues, so reading the current scale and offset allocates
     * nothing per touch event.
     */
    private final float[] values = new float[9];
    /** Zoom relative to the fitted image: 1 = fitted. */
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view's own scaling is switched to MATRIX so the image is drawn only through
        // setImageMatrix.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles: when zoomed in, the factor 1/scale returns to the fitted
                // size; at scale 1 the factor 2.5 zooms in around the tapped point.
                zoomBy((scale > 1f ? 1f : DOUBLE_TAP_SCALE) / scale, e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags pan only while zoomed; distanceX is the old position minus the new one, so
                // it is negated to move the image with the finger.
                if (scale > 1f) {
                    matrix.postTranslate(-distanceX, -distanceY);
                    fixTranslation();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // While a pinch is in progress the gesture detector gets nothing, so a two-finger move is
        // not also taken as a pan or a tap.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Whether the zoomed image can move to show more of itself in the given direction (positive:
     * more on the right, negative: more on the left).
     */
    public boolean canPanHorizontally(int direction) {
        Drawable drawable = getDrawable();
        if (drawable == null || scale <= 1f) {
            return false;
        }
        matrix.getValues(values);
        float x = values[Matrix.MTRANS_X];
        float imageWidth = drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X];
        if (direction < 0) {
            // One pixel of slack on each side keeps matrix rounding from reporting a pan that
            // would move less than a pixel.
            return x < -1;
        }
        return x + imageWidth > getWidth() + 1;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // A parent that asks canScrollHorizontally before taking a drag, as ViewPager does, lets
        // the image pan until its edge is reached.
        return canPanHorizontally(direction);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Scales the image to fit inside the view, centred, and forgets any zoom. */
    private void fitImage() {
        Drawable drawable = getDrawable();
        scale = 1f;
        // matrix is checked because the ImageView constructor can set a drawable before this
        // class's field initializers run; an unmeasured view, or a drawable without an intrinsic
        // size, leaves the matrix as it is.
        if (matrix == null || drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        // The smaller of the two ratios makes the whole image fit: a 500x1000 drawable in a
        // 1080x1920 view gives min(2.16, 1.92) = 1.92, a 960x1920 image offset by (60, 0).
        float fit = Math.min(getWidth() / dw, getHeight() / dh);
        matrix.reset();
        matrix.postScale(fit, fit);
        matrix.postTranslate((getWidth() - dw * fit) / 2, (getHeight() - dh * fit) / 2);
        setImageMatrix(matrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // The target scale is clamped first and the factor is recomputed from it: at scale 2.5 a
        // pinch factor of 1.5 would give 3.75, so scale becomes 3 and the matrix is scaled by 1.2.
        float newScale = Math.max(1f, Math.min(scale * factor, MAX_SCALE));
        factor = newScale / scale;
        scale = newScale;
        matrix.postScale(factor, factor, focusX, focusY);
        fixTranslation();
    }

    /** Centres the image along an axis where it is smaller than the view, else keeps the view covered. */
    private void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        matrix.getValues(values);
        float imageWidth = drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X];
        float imageHeight = drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y];
        float dx = fixOffset(values[Matrix.MTRANS_X], getWidth(), imageWidth);
        float dy = fixOffset(values[Matrix.MTRANS_Y], getHeight(), imageHeight);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    private float fixOffset(float trans, float viewSize, float contentSize) {
        // Content no larger than the view is centred: the result moves the offset to half the
        // spare space.
        if (contentSize <= viewSize) {
            return (viewSize - contentSize) / 2 - trans;
        }
        // Content larger than the view may not leave a gap: a positive left offset is pulled back
        // to 0, and a right edge inside the view is pushed out. For example, view 1080, content
        // 2000 and offset -1000 give 80, so the offset becomes -920 and the right edge lands at
        // 1080.
        if (trans > 0) {
            return -trans;
        }
        if (trans + contentSize < viewSize) {
            return viewSize - contentSize - trans;
        }
        return 0;
    }
}
