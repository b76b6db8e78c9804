package com.eldevel.yuntooapk.view.pullrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same pull-to-refresh container as RefreshLayout2 (used by the topic page).
 */
public class RefreshLayout3 extends RefreshLayout2 {

	public RefreshLayout3(Context context) {
		super(context);
	}

	public RefreshLayout3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
