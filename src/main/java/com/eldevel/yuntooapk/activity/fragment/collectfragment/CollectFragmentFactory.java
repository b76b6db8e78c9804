/*
 * Returns the cached fragment for a tab index from BaseApplication.getTertiaryFragments() and
 * creates it on first request. Index 0 gives a CollectImageFragment and index 1 gives a
 * CollectStoryFragment.
 */
package com.eldevel.yuntooapk.activity.fragment.collectfragment;

import com.eldevel.yuntooapk.base.BaseApplication;
import com.eldevel.yuntooapk.base.BaseFragment;

public class CollectFragmentFactory {
    public static BaseFragment createFragment(int position) {
        BaseFragment baseFragment = BaseApplication.getTertiaryFragments().get(position);
        if (baseFragment == null) {
            switch (position) {
                case 0:
                    baseFragment = new CollectImageFragment();
                    break;
                case 1:
                    baseFragment = new CollectStoryFragment();
                    break;
            }
            // Whatever the switch produced is stored under the index, so the next call for that
            // index is served from the cache.
            BaseApplication.getTertiaryFragments().put(position, baseFragment);
        }
        return baseFragment;
    }
}
