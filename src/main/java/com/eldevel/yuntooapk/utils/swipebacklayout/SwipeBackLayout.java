/*
 * Replaces the decor's content with itself and lets ViewDragHelper move that single content view
 * horizontally, only for touches that start at the left edge. Each position change stores
 * contentLeft and scrollPercent, which onLayout and drawChild use to place the content and dim the
 * uncovered strip. On release the helper settles the view either at 0 or at the full width, driven
 * frame by frame by settleRunnable. Reaching the full width finishes the activity with no
 * transition.
 */
package com.eldevel.yuntooapk.utils.swipebacklayout;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps the activity's decor content. Dragging the content from the left edge past a third of
 * the width (or flinging it right) slides it out and finishes the activity.
 */
public class SwipeBackLayout extends FrameLayout {
	/**
	 * Fraction of the width past which a release with zero horizontal speed slides the content out
	 * instead of back.
	 */
	private static final float FINISH_THRESHOLD = 0.3f;
	/**
	 * Largest scrim alpha, used while the content has only just left the edge.
	 */
	private static final int SCRIM_ALPHA = 0x99;

	private Activity activity;
	private View contentView;
	private ViewDragHelper dragHelper;
	private SwipeListener swipeListener;
	private boolean enableGesture = true;
	/**
	 * The content's left offset as a fraction of this layout's width: 0 at rest and 1 when fully
	 * out.
	 */
	private float scrollPercent;
	/**
	 * Current left of the content, kept so that a relayout during a drag does not snap it back to
	 * 0.
	 */
	private int contentLeft;

	public interface SwipeListener {
		void onScrollStateChange(int state, float scrollPercent);

		void onEdgeTouch();

		void onSwipeStarted(int edgeFlag);
	}

	public SwipeBackLayout(Context context) {
		this(context, null);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragHelper = ViewDragHelper.create(this, new DragCallback());
		// Only drags that begin at the left edge are tracked; tryCaptureView relies on this.
		dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
	}

	public void setEnableGesture(boolean enable) {
		enableGesture = enable;
	}

	public void setSwipeListener(SwipeListener listener) {
		swipeListener = listener;
	}

	/**
	 * Moves the decor's child into this layout and puts this layout into the decor. The child gets
	 * the theme's windowBackground (white when the theme has none), because the window itself is
	 * transparent.
	 */
	public void attachToActivity(Activity activity) {
		this.activity = activity;
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
		int background = a.getResourceId(0, 0);
		a.recycle();

		// The decor's first child is taken as the content, so this must run after the activity has
		// set its content view; the child is then wrapped here, and this layout goes into the
		// decor in its place.
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View decorChild = decor.getChildAt(0);
		if (background != 0) {
			decorChild.setBackgroundResource(background);
		} else {
			decorChild.setBackgroundColor(Color.WHITE);
		}
		decor.removeView(decorChild);
		addView(decorChild);
		contentView = decorChild;
		decor.addView(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!enableGesture) {
			return false;
		}
		try {
			return dragHelper.shouldInterceptTouchEvent(event);
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!enableGesture) {
			return super.onTouchEvent(event);
		}
		dragHelper.processTouchEvent(event);
		// Returns true so the rest of the gesture keeps arriving here for the helper.
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (contentView != null) {
			// Only the content is laid out, shifted right by contentLeft; its size comes from
			// FrameLayout's measure pass.
			contentView.layout(contentLeft, 0, contentLeft + contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
		}
	}

	/** Moves the released content one animation frame further until it has settled. */
	private final Runnable settleRunnable = new Runnable() {
		@Override
		public void run() {
			// continueSettling returns true while the view still has distance to cover, so the
			// runnable reposts itself once per frame until it stops.
			if (dragHelper.continueSettling(false)) {
				ViewCompat.postOnAnimation(SwipeBackLayout.this, this);
			}
		}
	};

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean result = super.drawChild(canvas, child, drawingTime);
		// The uncovered strip left of the sliding content is dimmed, fading out as it slides.
		if (child == contentView && contentLeft > 0) {
			// Example: at scrollPercent 0.4 the alpha is 153 * 0.6 = 91; shifted into the top
			// byte, it draws black at that alpha over the clipped strip.
			int alpha = (int) (SCRIM_ALPHA * (1 - scrollPercent));
			canvas.save();
			canvas.clipRect(0, 0, contentLeft, getHeight());
			canvas.drawColor(alpha << 24);
			canvas.restore();
		}
		return result;
	}

	private class DragCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Capture needs all three: gestures turned on, the content as the target, and the
			// pointer down on the left edge.
			return enableGesture && child == contentView && dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
		}

		@Override
		public void onEdgeTouched(int edgeFlags, int pointerId) {
			if (swipeListener != null) {
				swipeListener.onEdgeTouch();
			}
		}

		@Override
		public void onViewCaptured(View capturedChild, int activePointerId) {
			if (swipeListener != null) {
				swipeListener.onSwipeStarted(ViewDragHelper.EDGE_LEFT);
			}
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return enableGesture ? getWidth() : 0;
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// Keeps the content between its resting place and one full width to the right.
			return Math.max(0, Math.min(left, getWidth()));
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			contentLeft = left;
			scrollPercent = getWidth() == 0 ? 0 : (float) left / getWidth();
			invalidate();
			// At the full width the activity finishes with no exit animation, so the content that
			// has slid out is not animated again; the isFinishing check stops a second finish on
			// later callbacks.
			if (scrollPercent >= 1 && activity != null && !activity.isFinishing()) {
				activity.finish();
				activity.overridePendingTransition(0, 0);
			}
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// Any rightward speed slides the content out and any leftward speed brings it back; at
			// zero speed the position decides. For example, width 1000 released at 400 gives 0.4 >
			// 0.3, so it settles at 1000.
			int finalLeft = xvel > 0 || (xvel == 0 && scrollPercent > FINISH_THRESHOLD) ? getWidth() : 0;
			// settleCapturedViewAt returns false when the view is already at finalLeft, so no
			// frames are posted.
			if (dragHelper.settleCapturedViewAt(finalLeft, 0)) {
				ViewCompat.postOnAnimation(SwipeBackLayout.this, settleRunnable);
			}
		}

		@Override
		public void onViewDragStateChanged(int state) {
			if (swipeListener != null) {
				swipeListener.onScrollStateChange(state, scrollPercent);
			}
		}
	}
}
