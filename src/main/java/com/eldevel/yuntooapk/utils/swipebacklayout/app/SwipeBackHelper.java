/*
 * Prepares an activity for swipe-back. attach clears the window background, inflates a
 * SwipeBackLayout and installs a listener that calls SwipeBackUtils.prepareActivity when a swipe
 * starts. attachToActivity uses that inflated layout, so it must come after attach. findViewById
 * and getSwipeBackLayout give access to the layout and return null before attach.
 */
package com.eldevel.yuntooapk.utils.swipebacklayout.app;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.utils.swipebacklayout.SwipeBackLayout;
import com.eldevel.yuntooapk.utils.swipebacklayout.SwipeBackUtils;

public class SwipeBackHelper {
	private Activity activity;
	private SwipeBackLayout swipeBackLayout;

	public SwipeBackHelper(Activity activity) {
		this.activity = activity;
	}

	public void attach() {
		// The window background becomes transparent and the decor view's background is removed, so
		// nothing opaque is drawn behind the content.
		activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		activity.getWindow().getDecorView().setBackgroundDrawable(null);
		swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(activity).inflate(R.layout.swipeback_layout, null);
		swipeBackLayout.setSwipeListener(new SwipeBackLayout.SwipeListener() {

			@Override
			public void onScrollStateChange(int state, float scrollPercent) {}

			@Override
			public void onSwipeStarted(int flag) {
				// The activity is prepared only when a swipe actually starts; scroll-state and
				// edge-touch events are ignored.
				SwipeBackUtils.prepareActivity(activity);
			}

			@Override
			public void onEdgeTouch() {}
		});
	}

	public void attachToActivity() {
		swipeBackLayout.attachToActivity(activity);
	}

	public View findViewById(int id) {
		if (swipeBackLayout != null) {
			return swipeBackLayout.findViewById(id);
		}
		return null;
	}

	public SwipeBackLayout getSwipeBackLayout() {
		return swipeBackLayout;
	}
}
