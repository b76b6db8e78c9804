/*
 * LinearLayout that passes each size change, with the new and old width and height, to one
 * optional listener after the base class has handled it.
 */
package com.eldevel.yuntooapk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ResizeLayout extends LinearLayout {

	private OnResizeListener mListener;
	
	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResizeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Replaces any earlier listener. Passing null stops notifications.
	 */
	public void setOnResizeListener(OnResizeListener l) {
		mListener = l;
	}
	
	public interface OnResizeListener {
		 void OnResize(int w, int h, int oldw, int oldh);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			mListener.OnResize(w, h, oldw, oldh);
		}
	}
}
