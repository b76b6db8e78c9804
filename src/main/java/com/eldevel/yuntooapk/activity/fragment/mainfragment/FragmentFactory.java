/*
 * Builds the four main-tab fragments by tab index and caches each one in the application-wide
 * store from BaseApplication, so repeated calls for the same index return the same instance.
 */
package com.eldevel.yuntooapk.activity.fragment.mainfragment;

import android.os.Bundle;

import com.eldevel.yuntooapk.base.BaseApplication;
import com.eldevel.yuntooapk.base.BaseFragment;

public class FragmentFactory {

  public static BaseFragment getFragment(int index){
    BaseFragment f = BaseApplication.getPrimaryFragments().get(index);
    if(f != null){
      return f;
    }
    switch (index){
      case 0:
        Bundle recommendArgs = new Bundle();
        f = new CommandFragment();
        recommendArgs.putString("style","1");
        f.setArguments(recommendArgs);
        break;

      case 1:
        Bundle videoArgs = new Bundle();
        f = new SampleVideoFragment();
        videoArgs.putString("style", "3");
        f.setArguments(videoArgs);
        break;

      case 2:
        //新发现模块
        f = new NewFindFragment();
        break;

      case 3:
        f = new MyFragment();
        break;

      default:
        break;
    }
    // An index outside 0–3 leaves f null, and that null is stored and then returned.
    BaseApplication.getPrimaryFragments().put(index, f);
    return f;
  }
}
