/*
 * Returns one fragment per position key and caches it in the application-wide map from
 * BaseApplication.getFragmentsByTag(), so later calls with the same key get the same instance
 * back.
 */
package com.eldevel.yuntooapk.activity.fragment.choicefragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.eldevel.yuntooapk.base.BaseApplication;
import com.eldevel.yuntooapk.base.BaseFragment;

public class ChoiceFragmentFactory {
    public static BaseFragment  createFragment(String position){
        BaseFragment baseFragment = null;
        // The cache is checked first, and only a miss reaches the switch below.
        baseFragment =  BaseApplication.getFragmentsByTag().get(position);
        if (baseFragment == null) {
            Bundle bundle = new Bundle ();
            switch (position) {
                case "1":
                    baseFragment = new ChoiceRecommendFragment ();
                    bundle.putString ("style", "1");
                    baseFragment.setArguments (bundle);
                    break;
                case "2":
                    baseFragment = new ChoiceHotFragment ();
                    break;
                case "topic":
                    baseFragment = new ChoiceTopicFragment ();
                    break;
                default:
                    baseFragment = new ChoiceSampleFragment ();
                    // Any other key becomes the style argument, and an empty key falls back to
                    // "1". For example, key "5" yields a ChoiceSampleFragment with style "5".
                    bundle.putString ("style", TextUtils.isEmpty (position) ? "1" : position);
                    baseFragment.setArguments (bundle);
                    break;
            }
            BaseApplication.getFragmentsByTag().put (position, baseFragment);
        }
        return baseFragment;
    }
}
