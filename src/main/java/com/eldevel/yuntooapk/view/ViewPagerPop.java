/*
 * A popup window that shows a FlippableStackView filled with fragment pages. The constructor
 * inflates the layout, sizes and configures the window, and finds the stack view. Only then does
 * it call setData, because setData uses that view. setData builds the fragment list, wraps it in
 * the inner adapter, picks the stack direction from the screen orientation and attaches the
 * adapter.
 */
package com.eldevel.yuntooapk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.bartoszlipinski.flippablestackview.FlippableStackView;
import com.bartoszlipinski.flippablestackview.StackPageTransformer;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.bean.ViewPaperBean;
import com.eldevel.yuntooapk.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerPop extends PopupWindow {
	private Context context;
	// popupwindow 放置的view
	private View conentView;
	// flippable stack view
	private FlippableStackView mFlippableStack;
	private List<Fragment> mViewPagerFragments;
	// adatpter
	private ColorFragmentAdapter mPageAdapter;

	@SuppressLint("InflateParams")
	public ViewPagerPop(final Activity context, ViewPaperBean viewPaperBean,
			FragmentManager manager) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.dialog_view_paper, null);
		// 获取屏幕的高
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		// The popup is half the screen width plus 50 pixels, so a 1080-pixel display gives 590.
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		// 设置PopupWindow的View
		this.setContentView(conentView);

		// 设置PopupWindow弹出窗体的宽
		this.setWidth(w / 2 + 50);
		// 设置PopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		/* 设置popupwindow外可点击让pop退出 */
		this.update();
		// A background drawable is needed for outside touches to dismiss a PopupWindow on older
		// Android versions. A fully transparent colour leaves only the inflated content visible.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		mFlippableStack = (FlippableStackView) conentView
				.findViewById(R.id.flippable_stack_view);
		setData(viewPaperBean, manager);
	}

	/**
	 * 显示popupWindow
	 * 
	 * @param parent
	 */
	public void showPopupWindow(View parent) {
		// Calling this again while the popup is showing dismisses it. The x offset is half the
		// anchor's layout width. A WRAP_CONTENT (-2) or MATCH_PARENT (-1) width gives an offset of
		// -1 or 0 by integer division.
		if (!this.isShowing()) {
			// 以下拉方式显示popupwindow
			this.showAsDropDown(parent, parent.getLayoutParams().width / 2, 18);
		} else {
			this.dismiss();
		}
	}

	/**
	 * 设置数据
	 * 
	 * @param response
	 * @param manager
	 */
	public void setData(ViewPaperBean response, FragmentManager manager) {
		// A null bean does nothing, and any adapter already on the stack stays attached.
		if (response != null) {
			createViewPagerFragments(response);
			mPageAdapter = new ColorFragmentAdapter(manager,
					mViewPagerFragments);
			// Portrait gives a vertical stack, and any other orientation gives a horizontal one.
			boolean vertical = UiUtils.getResources2().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
			// The stack is initialised here before the adapter is attached below.
			mFlippableStack.initStack(4,
					vertical ? StackPageTransformer.Orientation.VERTICAL : StackPageTransformer.Orientation.HORIZONTAL);
			mFlippableStack.setAdapter(mPageAdapter);
		}
	}

	/**
	 * 创建Fragments
	 * 
	 * @param response
	 */
	private void createViewPagerFragments(ViewPaperBean response) {
		mViewPagerFragments = new ArrayList<Fragment>();

	}

	/**
	 * flippable adapter
	 * 
	 * 
	 */
	private class ColorFragmentAdapter extends FragmentPagerAdapter {

		/**
		 * The adapter keeps the list reference it is given, so getItem and getCount follow that
		 * list's order and size.
		 */
		private List<Fragment> fragments;

		public ColorFragmentAdapter(FragmentManager fm,
				List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

}
