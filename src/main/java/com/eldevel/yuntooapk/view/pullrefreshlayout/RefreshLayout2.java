/*
 * Keeps one pull distance, offset, that places both children: onLayout puts the refresh view's
 * bottom and the target's top at padding top plus offset, and setOffset shifts both live without a
 * relayout. onInterceptTouchEvent watches each gesture from ACTION_DOWN and takes it once the
 * finger moves down past the touch slop while the target is at its top. onTouchEvent then turns
 * finger distance into offset through moveTo, which also tells the RefreshView its progress and
 * state. On release the layout either starts refreshing, animating to the refresh height, or
 * animates back to 0.
 */
package com.eldevel.yuntooapk.view.pullrefreshlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull-to-refresh container for one content child (usually a RecyclerView). When the child cannot
 * scroll up, pulling down moves it down and reveals a RefreshView above it; releasing past the
 * refresh height starts refreshing and calls OnRefreshListener.onRefresh. setRefreshing(true)
 * from code shows the indicator without calling the listener.
 */
public class RefreshLayout2 extends ViewGroup {
	/**
	 * Offset moves half as far as the finger: 200 px of finger travel past the drag start gives
	 * 100 px.
	 */
	private static final float DRAG_RATE = 0.5f;
	private static final int DEFAULT_REFRESH_HEIGHT_DP = 60;
	private static final long ANIMATION_DURATION = 200;

	private RefreshView refreshView;
	private View target;
	private OnRefreshListener onRefreshListener;
	private boolean refreshing;
	private boolean beingDragged;
	private boolean pastRefreshHeight;
	private float initialY;
	private int offset;
	private int touchSlop;
	private int defaultRefreshHeight;
	private ValueAnimator offsetAnimator;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public RefreshLayout2(Context context) {
		this(context, null);
	}

	public RefreshLayout2(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		defaultRefreshHeight = (int) (DEFAULT_REFRESH_HEIGHT_DP * getResources().getDisplayMetrics().density);
		refreshView = new RefreshView(context);
		addView(refreshView);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void setRefreshing(boolean refreshing) {
		setRefreshing(refreshing, false);
	}

	/**
	 * Returns at once when the state is unchanged, so a repeated call neither restarts the
	 * animation nor calls the listener again; notify is true only for a release past the refresh
	 * height.
	 */
	private void setRefreshing(boolean refreshing, boolean notify) {
		if (this.refreshing == refreshing) {
			return;
		}
		this.refreshing = refreshing;
		if (refreshing) {
			refreshView.refreshing();
			animateOffsetTo(getRefreshHeight());
			if (notify && onRefreshListener != null) {
				onRefreshListener.onRefresh();
			}
		} else {
			animateOffsetTo(0);
			refreshView.reset();
		}
	}

	/**
	 * Before the first measure the refresh view is 0 high, so the dp default is used; onMeasure
	 * keeps it at least that high.
	 */
	private int getRefreshHeight() {
		int height = refreshView.getMeasuredHeight();
		return height > 0 ? height : defaultRefreshHeight;
	}

	/**
	 * The first child that is not the refresh view, found once and then cached.
	 */
	private View getTarget() {
		if (target == null) {
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) != refreshView) {
					target = getChildAt(i);
					break;
				}
			}
		}
		return target;
	}

	private boolean canChildScrollUp() {
		if (getTarget() instanceof RecyclerView && target.canScrollVertically(-1) && ((RecyclerView) target).getChildCount() > 0) {
			// The app's lists start with a spacer header that may be 0 px high, which
			// canScrollVertically counts as scrolled past; the first row's place decides.
			RecyclerView list = (RecyclerView) target;
			View first = list.getChildAt(0);
			// A first row at adapter position 0 whose top is at the list's top padding counts as
			// not scrollable, so the pull can start.
			return list.getChildAdapterPosition(first) > 0 || first.getTop() < list.getPaddingTop();
		}
		return getTarget() != null && target.canScrollVertically(-1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		// The refresh view is first measured at its own height; anything under the default is
		// measured again at exactly the default, so the refresh height is never below it.
		refreshView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		if (refreshView.getMeasuredHeight() < defaultRefreshHeight) {
			refreshView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(defaultRefreshHeight, MeasureSpec.EXACTLY));
		}
		if (getTarget() != null) {
			target.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop() + offset;
		refreshView.layout(left, top - refreshView.getMeasuredHeight(), left + refreshView.getMeasuredWidth(), top);
		if (getTarget() != null) {
			target.layout(left, top, left + target.getMeasuredWidth(), top + target.getMeasuredHeight());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Recorded before the early return, so the start point and drag flag are fresh for each
		// gesture even when it is not intercepted.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			initialY = ev.getY();
			beingDragged = false;
		}
		if (!isEnabled() || refreshing || canChildScrollUp()) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				startDragIfPulled(ev.getY());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				beingDragged = false;
				break;
		}
		// True once dragging, which sends the rest of the gesture to onTouchEvent and cancels it
		// for the child.
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
			// Taking the down lets this view get the rest of a gesture that no child took, such as
			// one over an empty area.
			case MotionEvent.ACTION_DOWN:
				initialY = ev.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!beingDragged && !canChildScrollUp()) {
					startDragIfPulled(ev.getY());
				}
				if (beingDragged) {
					// A finger above the drag start gives 0, not a negative offset.
					moveTo((int) Math.max(0, (ev.getY() - initialY) * DRAG_RATE));
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (beingDragged) {
					beingDragged = false;
					if (offset >= getRefreshHeight()) {
						setRefreshing(true, true);
					} else {
						animateOffsetTo(0);
						refreshView.reset();
					}
				}
				return true;
		}
		return true;
	}

	private void startDragIfPulled(float y) {
		// initialY moves to where the slop was passed, so the offset starts from 0 instead of
		// jumping by the slop.
		if (!beingDragged && y - initialY > touchSlop) {
			beingDragged = true;
			initialY = y;
			pastRefreshHeight = false;
			refreshView.pullToRefresh();
		}
	}

	private void moveTo(int newOffset) {
		int refreshHeight = getRefreshHeight();
		// Capped at twice the refresh height: at density 3 the default is 180 px, so offset stops
		// at 360 and the fraction at 2.
		newOffset = Math.min(newOffset, refreshHeight * 2);
		setOffset(newOffset);
		refreshView.pullProgress((float) newOffset / refreshHeight, refreshHeight * 2);
		// The indicator hears a state only when offset crosses the refresh height, in either
		// direction, not on every move.
		if (newOffset >= refreshHeight != pastRefreshHeight) {
			pastRefreshHeight = newOffset >= refreshHeight;
			if (pastRefreshHeight) {
				refreshView.releaseToRefresh();
			} else {
				refreshView.pullToRefresh();
			}
		}
	}

	private void setOffset(int newOffset) {
		int dy = newOffset - offset;
		offset = newOffset;
		refreshView.offsetTopAndBottom(dy);
		if (getTarget() != null) {
			target.offsetTopAndBottom(dy);
		}
		invalidate();
	}

	private void animateOffsetTo(int to) {
		// Cancelling first keeps two animators from setting offset at once; the new one starts
		// from the current offset, even mid-pull.
		if (offsetAnimator != null) {
			offsetAnimator.cancel();
		}
		offsetAnimator = ValueAnimator.ofInt(offset, to);
		offsetAnimator.setDuration(ANIMATION_DURATION);
		offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Integer) animation.getAnimatedValue());
			}
		});
		offsetAnimator.start();
	}
}
