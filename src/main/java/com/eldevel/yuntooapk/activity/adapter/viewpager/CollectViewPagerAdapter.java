/*
 * Feeds a fragment pager a fixed set of pages titled from the myCollectPagerArray string resource,
 * one page per title, with CollectFragmentFactory building each fragment from its position.
 */
package com.eldevel.yuntooapk.activity.adapter.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.fragment.collectfragment.CollectFragmentFactory;
import com.eldevel.yuntooapk.utils.UiUtils;

public class CollectViewPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {
    /**
     * Static, so the array is read once when the class loads and is shared by every instance.
     */
    private static String[] titles = UiUtils.getStringArray2(R.array.myCollectPagerArray);

    public CollectViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return CollectFragmentFactory.createFragment(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getIconResId(int index) {
        // Zero tells the tab indicator there is no icon for this tab.
        return 0;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

}
