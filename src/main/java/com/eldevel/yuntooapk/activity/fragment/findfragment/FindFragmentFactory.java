/*
 * Returns the fragment for a discover-page tab index. It reuses the one kept in BaseApplication's
 * shared map, or creates it and stores it there on the first request.
 */
package com.eldevel.yuntooapk.activity.fragment.findfragment;

import com.eldevel.yuntooapk.base.BaseApplication;
import com.eldevel.yuntooapk.base.BaseFragment;

/**
 * 发现页面 Fragment的工厂
 */
public class FindFragmentFactory {

    /**
     * @param currentSecondIndex 当前页面
     * @return 对应页面的Fragment
     */
    public static BaseFragment getFragment(int currentSecondIndex) {
        BaseFragment fragment = BaseApplication.getSecondaryFragments()
                .get(currentSecondIndex);// 从缓存中获取
        if (fragment == null) {// 缓存中没有
            // 创建对象
            switch (currentSecondIndex) {
                case 0:
                    fragment = new HotFragment();
                    break;
                case 1:
                    fragment = new TopicFragment();
                    break;
                case 2:
                    fragment = new ArtsFragment();
                    break;
            }
            // Indexes other than 0 to 2 leave fragment null, so null is stored and returned, and
            // every later call with that index repeats this.
            BaseApplication.getSecondaryFragments().put(currentSecondIndex, fragment);
        }
        return fragment;
    }
}
