/*
 * A frame layout that builds a row of text tabs from a ViewPager's adapter. Each constructor
 * inflates the tab container into this view. setViewPager stores the pager and rebuilds the row,
 * adding one inflated TextView per adapter page, labelled with that page's title.
 */
package com.eldevel.yuntooapk.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.utils.UiUtils;

public class ViewPagerTabView extends FrameLayout {
	private ViewPager viewPager;
	private LinearLayout linearLayout;
	private Context context;

	public ViewPagerTabView(Context context) {
		super(context);
		initView(context);
	}

	public ViewPagerTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ViewPagerTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		View.inflate(context, R.layout.pager_tab_layout, this);
		linearLayout = (LinearLayout) findViewById(R.id.pagerTabLayout);
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		initTab();
	}

	/**
	 * Does nothing while no pager is set. The pager must already have an adapter, so call
	 * setViewPager after setting the adapter.
	 */
	private void initTab() {
		if (viewPager != null) {
			PagerAdapter adapter = viewPager.getAdapter();
			// Clearing first means repeated calls replace the tabs rather than append to them.
			linearLayout.removeAllViews();
			for (int i = 0; i < adapter.getCount(); i++) {
				TextView tabView = (TextView) UiUtils
						.inflateView(R.layout.pager_tabview);
				tabView.setText(adapter.getPageTitle(i));
				linearLayout.addView(tabView);
			}
		}
	}
}
