/*
 * Backs the main pager: the number of entries in the mainPagerArray resource sets the page count,
 * FragmentFactory supplies each position's fragment, and no page titles are provided.
 */
package com.eldevel.yuntooapk.activity.adapter.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.fragment.mainfragment.FragmentFactory;
import com.eldevel.yuntooapk.utils.UiUtils;

public class MainViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Read once at class load and used only for its length.
     */
    private static String[] titles = UiUtils.getStringArray2(R.array.mainPagerArray);

    public MainViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return FragmentFactory.getFragment(position);
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
