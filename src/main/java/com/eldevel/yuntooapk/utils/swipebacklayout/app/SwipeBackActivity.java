/*
 * Base activity that adds swipe-back through SwipeBackHelper. onCreate creates the helper and
 * calls attach, which inflates the layout, and onPostCreate then calls attachToActivity, so the
 * layout exists before it is attached. getSwipeBackLayout and setGestureEnabled expose that layout
 * for gesture control.
 */
package com.eldevel.yuntooapk.utils.swipebacklayout.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.eldevel.yuntooapk.utils.swipebacklayout.SwipeBackLayout;

public class SwipeBackActivity extends AppCompatActivity {
	private SwipeBackHelper swipeBackHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		swipeBackHelper = new SwipeBackHelper(this);
		swipeBackHelper.attach();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		swipeBackHelper.attachToActivity();
	}

	@Override
	public View findViewById(int id) {
		View v = super.findViewById(id);
		// swipeBackHelper is null until onCreate, so an earlier lookup uses only the normal view
		// tree; afterwards a miss falls back to the helper's layout.
		if (v == null && swipeBackHelper != null)
			return swipeBackHelper.findViewById(id);
		return v;
	}
	
	public SwipeBackLayout getSwipeBackLayout() {
		return swipeBackHelper.getSwipeBackLayout();
	}
	
	public void setGestureEnabled(boolean enable) {
		getSwipeBackLayout().setEnableGesture(enable);
	}

}
