/*
 * A discovery page with a PagerSlidingTabStrip above a ViewPager of FindViewPagerAdapter pages.
 * createView styles the strip and hooks its reselect and page-change events, and loadData binds
 * the adapter and hands every page the title view through setContentView. The title view is kept
 * in a static field so resetTitleAlpha can restore its opacity without an instance, and it runs on
 * every page selection.
 */
package com.eldevel.yuntooapk.activity.fragment.mainfragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.adapter.viewpager.FindViewPagerAdapter;
import com.eldevel.yuntooapk.base.BaseFragment;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.view.SearchPopView;
import com.eldevel.yuntooapk.view.viewpagertab.PagerSlidingTabStrip;

/**
 * 发现页
 */

public class FindFragment extends BaseFragment
{

    /**
     * Static, so it is shared by all instances. The most recent createView sets it, and
     * resetTitleAlpha reads it.
     */
    private static View titleView;
    private PagerSlidingTabStrip tabStrip;
    private FindViewPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private View headView;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = UiUtils.inflateView(R.layout.fragment_find);
        titleView = v.findViewById(R.id.titleLayout);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        v.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchPopView.showSearchPopView();
            }
        });
        headView = v.findViewById(R.id.findViewPagerHead);
        headView.setBackgroundColor(UiUtils.getColor2(R.color.colorWhiteS));
        tabStrip = (PagerSlidingTabStrip) headView.findViewById(R.id.newIndicator);

        tabStrip.setTextSizeAndPadding(UiUtils.getDimensionOffset(R.dimen.base15dp), UiUtils.getDimensionOffset(R.dimen.base15dp));
        tabStrip.setUnderlineHeight(0);
        tabStrip.setIndicatorHeight(UiUtils.dp2px(1));
        tabStrip.setUnderlineColorResource(R.color.colorWhiteS);
        tabStrip.setIndicatorColorResource(R.color.color_000000);
        tabStrip.setTextColor(getResources().getColorStateList(R.color.tab_vp_textcolor));
        // Tapping the already selected tab smooth-scrolls that page's list to the top. A page
        // whose list is not available just prints the exception.
        tabStrip.setOnTabReselectedListener(new PagerSlidingTabStrip.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {
                if (pagerAdapter != null) {
                    try {
                        ((BaseFragment) pagerAdapter.getItem(position)).getRecyclerView().smoothScrollToPosition(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page switch makes the title fully opaque again.
                resetTitleAlpha();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager = (ViewPager) v.findViewById(R.id.findFragmentPager);

        return v;
    }

    public static void resetTitleAlpha() {
        try {
            // If no view has been created yet, the null access is caught and printed.
            titleView.setAlpha(1);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void loadData(Bundle savedInstanceState)
    {
        // The adapter is kept across loadData calls, but the pager and strip are bound to it again
        // on each call.
        if (pagerAdapter == null)
        {
            pagerAdapter = new FindViewPagerAdapter(getChildFragmentManager());
        }

        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);

        // Every page receives the same title view.
        for (int i = 0; i < pagerAdapter.getCount(); i++)
        {
            ((BaseFragment) pagerAdapter.getItem(i)).setContentView(titleView);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
    }
}
