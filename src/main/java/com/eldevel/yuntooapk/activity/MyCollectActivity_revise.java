/*
 * Shows the user's collections as tabbed pages in a ViewPager linked to a PagerSlidingTabStrip,
 * and two count extras in the intent choose the starting page. Page changes and
 * CollectChangedEvent both call resetIndicatorLayout, which puts the indicator layout back at top
 * margin 0 with a white background. EventBus registration lasts only from onResume to onPause, so
 * events posted while the screen is paused are not received here.
 */
package com.eldevel.yuntooapk.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.event.CollectChangedEvent;
import com.eldevel.yuntooapk.activity.adapter.viewpager.CollectViewPagerAdapter;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.base.BaseApplication;
import com.eldevel.yuntooapk.base.BaseFragment;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.view.viewpagertab.PagerSlidingTabStrip;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的页面，我的收藏点击所有的FragmentAdapter。
 */
public class MyCollectActivity_revise extends BaseActivity {
    private PagerSlidingTabStrip tabStrip;
    private ViewPager contentPager;
    private CollectViewPagerAdapter pagerAdapter;//收藏列表的Adapter
    /**
     * resetIndicatorLayout restores this view's margin and color, and getIndicatorLayout exposes
     * it.
     */
    private View indicatorLayout;

    @Override
    protected void initData() {

    }

    @Override
    protected View createContentView() {
        return UiUtils.inflateView(R.layout.activity_collect_revise);
    }

    @Override
    protected void initView() {
        this.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnimation();
            }
        });
        initTabsAndPager();
    }

    private void initTabsAndPager() {
        contentPager = (ViewPager) this.findViewById(R.id.fragmentViewPager);
        indicatorLayout = this.findViewById(R.id.indicatorLayout);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.viewPagerIndicator);
        //设置字体大小固定
        tabStrip.setTextSizeAndPadding(UiUtils.getDimensionOffset(R.dimen.base15dp), UiUtils.getDimensionOffset(R.dimen.base15dp));
        // Zero underline and indicator heights draw no bar under the tabs.
        tabStrip.setUnderlineHeight(0);
        tabStrip.setIndicatorHeight(UiUtils.dp2px(0));
        tabStrip.setUnderlineColorResource(R.color.color_ffffff);
        tabStrip.setIndicatorColorResource(R.color.colorSun);
        tabStrip.setTextColor(getResources().getColorStateList(R.color.tab_vp_textcolor));
        tabStrip.setTextSize(UiUtils.getDimensionOffset(R.dimen.base18dp));
        // Tapping the current tab again smooth-scrolls that fragment's list to position 0; without
        // an adapter nothing happens, and any other failure is printed.
        tabStrip.setOnTabReselectedListener(new PagerSlidingTabStrip.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {
                if (pagerAdapter != null) {
                    try {
                        BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(position);
                        fragment.getRecyclerView().smoothScrollToPosition(0);//平滑滚动到顶部
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                resetIndicatorLayout();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        if (pagerAdapter == null) {
            pagerAdapter = new CollectViewPagerAdapter(getSupportFragmentManager());
        }
        contentPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(contentPager);
        try {
            // Example: storyCount "5" with imageCount "0" opens page 1; any other pair, such as
            // "0" and "0", opens page 0. A missing or non-numeric extra throws
            // NumberFormatException, which is only printed, and the pager stays on its default
            // page.
            int storyCount = Integer.parseInt(getIntent().getStringExtra("storyCount"));
            int photoCount = Integer.parseInt(getIntent().getStringExtra("imageCount"));
            if(photoCount==0&&storyCount>0){
                contentPager.setCurrentItem(1);
            }
            else{
                contentPager.setCurrentItem(0);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void resetIndicatorLayout() {
        try {
            // Assumes the view's layout params are FrameLayout params; if the cast fails, the
            // error is printed and the layout is left as it was.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) indicatorLayout.getLayoutParams();
            layoutParams.topMargin = 0;
            indicatorLayout.setLayoutParams(layoutParams);
            indicatorLayout.setBackgroundColor(UiUtils.getColor2(R.color.color_ffffff));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View getIndicatorLayout() {
        return indicatorLayout;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Empties the application-wide tertiary fragment list when this screen is destroyed; a
            // failure is only printed.
            BaseApplication.getTertiaryFragments().clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the register call in onResume, so the subscription exists only while the
        // screen is in front.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread because the handler changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CollectChangedEvent event) {
        resetIndicatorLayout();
    }

}
