/*
 * WebView that reports each scroll step to one optional callback as a change in offset rather than
 * as absolute positions.
 */
package com.eldevel.yuntooapk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class Scroll_WebView extends WebView {

	public Scroll_WebView(Context context) {
		super(context);
	}

	public Scroll_WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Scroll_WebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX,
			int oldScrollY) {
		super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
		
		// Each delta is new minus old, so scrolling down from y=100 to y=140 passes dy=40. With no
		// callback set, only the base behaviour runs.
		if(mOnScrollChangedCallback != null)
			mOnScrollChangedCallback.onScroll(scrollX - oldScrollX, scrollY - oldScrollY);

	}

	private OnScrollChangedCallback mOnScrollChangedCallback;

	public void setmOnScrollChangedCallback(
			final OnScrollChangedCallback onScrollChangedCallback) {
		this.mOnScrollChangedCallback = onScrollChangedCallback;
	}

	/**
	 * Impliment in the activity/fragment/view that you want to listen to the webview
	 */
	public static interface OnScrollChangedCallback {
		public void onScroll(int dx, int dy);
	}

}
