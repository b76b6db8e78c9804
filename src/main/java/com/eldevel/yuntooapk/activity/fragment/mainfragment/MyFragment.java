/*
 * Shows the signed-in user's profile tab: a title with the nickname or a sign-in prompt, a
 * settings button, and a list whose rows open subscriptions, collections and published items.
 * Profile data comes from refreshUserInfo, which first applies the JSON cached in preferences and
 * then requests the profile endpoint. The request callback writes the raw reply back to that cache
 * and applies the parsed result the same way. Both paths copy decoded fields into the current user
 * from AppUtils, update the title and feed the list adapter. isActive makes onResume refetch only
 * after the fragment has been paused.
 */
package com.eldevel.yuntooapk.activity.fragment.mainfragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.MyCollectActivity_revise;
import com.eldevel.yuntooapk.activity.PublishActivity;
import com.eldevel.yuntooapk.activity.SettingActivity;
import com.eldevel.yuntooapk.activity.SubscribeListActivity;
import com.eldevel.yuntooapk.activity.adapter.MySimpleAdapter;
import com.eldevel.yuntooapk.activity.login_regist.LoginActivity;
import com.eldevel.yuntooapk.base.BaseFragment;
import com.eldevel.yuntooapk.base.ItemClickListener;
import com.eldevel.yuntooapk.bean.MyInfoBean;
import com.eldevel.yuntooapk.bean.parser.MyInfoBeanParser;
import com.eldevel.yuntooapk.utils.JsonUtil;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.view.RecyclerViewUtils;

/**我的 fragment*/
public class MyFragment extends BaseFragment {
  private TextView titleView;

  private MySimpleAdapter simpleAdapter;
  private RecyclerView headRecyclerView;
  /**
   * Starts true and is set true again on each createView; onPause clears it so the next onResume
   * refetches the profile.
   */
  private boolean isActive = true;
  /**
   * Profile endpoint, queried with the session key in refreshUserInfo.
   */
  private String profileUrl = AppConfig.BASE_URL+"api/profile/";
  private View rootView;
  /**
   * Set only when a profile is applied while simpleAdapter exists; it is passed to SettingActivity
   * and may still be null there.
   */
  private String nickname;//用户名
  /**
   * Latest parsed profile; the collections row reads its collect counts, and skips them while this
   * is null.
   */
  private MyInfoBean.DataEntity userData;

  @Override
  protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_my, null);
    initHeader();
    isActive = true;
    return rootView;
  }

  /**初始化标题栏*/
  private void initHeader() {
    titleView = (TextView) rootView.findViewById(R.id.titleName);
    if (AppUtils.isLoggedIn()) {
      titleView.setText(AppUtils.getCurrentUser().NICKNAME);
    } else {
      titleView.setText("点击登录");
    }
    // Tapping the title acts only when signed out, opening LoginActivity; when signed in the tap
    // does nothing.
    titleView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!AppUtils.isLoggedIn()) {
          UiUtils.startActivity(LoginActivity.class, new Intent());
        }
      }
    });
    final ImageView settings = (ImageView) rootView.findViewById(R.id.setting);
    settings.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!AppUtils.isLoggedIn()) {
          UiUtils.startActivity(LoginActivity.class, new Intent());
        } else {
          //友盟统计设置点击次数
          MobclickAgent.onEvent(getActivity(), "MySetupClick");
          Intent intent = new Intent(getActivity(), SettingActivity.class);
          intent.putExtra("userNickname", nickname);
          startActivity(intent);
        }
      }
    });
  }

  @Override
  protected void loadData(Bundle savedInstanceState) {
    // This runs before simpleAdapter is created below, so the cached profile applied by this call
    // updates the title but not the list or nickname.
    refreshUserInfo();
    //我的列表
    headRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_head_recyclerView);
    simpleAdapter = new MySimpleAdapter();
    RecyclerViewUtils.initRecyclerView(headRecyclerView, simpleAdapter);
    simpleAdapter.setOnItemClickListener(new ItemClickListener<MySimpleAdapter.SimpleViewHolder>() {
      @Override//订阅 收藏 发布
      public void onItemClick(View view, MySimpleAdapter.SimpleViewHolder holder) {
        Intent intent = null;
        //第一个为空
        switch (holder.getAdapterPosition() - 1) {
          // Every case sends a signed-out user to LoginActivity and returns without opening its
          // target.
          case 0:
            // 我的订阅
            if (!AppUtils.isLoggedIn()) {
              UiUtils.startActivity(LoginActivity.class, new Intent());
              return;
            }
            MobclickAgent.onEvent(getActivity(), "MySubscribeClick");
            intent = new Intent(getActivity(), SubscribeListActivity.class);
            break;
          case 1:
            // 我的收藏
            if (!AppUtils.isLoggedIn()) {
              UiUtils.startActivity(LoginActivity.class, new Intent());
              return;
            }
            // Unlike the other two rows this one logs no analytics event; the counts are passed as
            // strings built by concatenation, so 5 becomes "5".
            intent = new Intent(getActivity(), MyCollectActivity_revise.class);

            if (userData != null) {
              intent.putExtra("storyCount", "" + userData.my_collect_story);
              intent.putExtra("imageCount", "" + userData.my_collect_picture);
            }
            break;
          case 2:

            if(!AppUtils.isLoggedIn()){
              UiUtils.startActivity(LoginActivity.class,new Intent());
              return;
            }

            MobclickAgent.onEvent(getActivity(), "MyPublishClick");
            // 我的发布
            intent = new Intent(getActivity(), PublishActivity.class);
            break;
          default:
            break;
        }
        // Null for any position outside 0–2; otherwise the row's visible count text is forwarded
        // as itemCount.
        if (intent != null) {
          intent.putExtra("itemCount", holder.countView.getText().toString());
          startActivity(intent);
        }
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onEvent(getActivity(), "MyShowed");
    // Skipped on the first resume after createView because isActive is still true; the initial
    // fetch comes from loadData.
    if (!isActive) {
      refreshUserInfo();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    isActive = false;
  }

  /**
   * The try blocks around setText swallow any exception, such as one from a null titleView.
   */
  public void refreshUserInfo() {
    if (!AppUtils.isLoggedIn()) {
      try {
        titleView.setText("点击登录");
      } catch (Exception e) {
      }
    } else {
      String sessionKey = AppUtils.getCurrentUser().SESSION_KEY;
      // Without a session key nothing is loaded, not even the cache, and the title is left
      // unchanged.
      if (TextUtils.isEmpty(sessionKey)) return;
      // Raw reply stored by saveJson below; applying it first shows the last known profile before
      // the request is sent.
      String json = AppUtils.getPrefs().getString("CACHE_MYINFO", "");
      if (!TextUtils.isEmpty(json)) {
        try {
          MyInfoBean myInfo = JsonUtil.fromJson(json, MyInfoBean.class);
          // Only success == 1 is applied; a parse failure is caught and printed, and the request
          // below still runs.
          if (1 == myInfo.success) {
            MyInfoBean.DataEntity userInfo = myInfo.data;
            if (userInfo != null) {
              userData = userInfo;
              AppUtils.getCurrentUser().AVATAR = StringCodec.urlDecode(userInfo.user_avatar);
              AppUtils.getCurrentUser().EMAIL = StringCodec.urlDecode(userInfo.user_email);
              AppUtils.getCurrentUser().NICKNAME = StringCodec.urlDecode(userInfo.user_nickname);
              AppUtils.getCurrentUser().USER_INTRO = StringCodec.urlDecode(userInfo.user_intro);
              // Band info and phone are copied without URL-decoding; unlike the network path, this
              // one does not update is_password_none.
              AppUtils.getCurrentUser().BAND_INFO = userInfo.band_info;
              AppUtils.getCurrentUser().PHONE = userInfo.phone;
              try {
                if (AppUtils.isLoggedIn()) {
                  titleView.setText(AppUtils.getCurrentUser().NICKNAME);
                } else {
                  titleView.setText("点击登录");
                }
              } catch (Exception e) {
              }
              if (simpleAdapter != null) {
                simpleAdapter.setUserInfo(userInfo);
                nickname = userInfo.user_nickname;
              }
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      // Sent whenever the user is logged in with a session key, whether or not the cache held
      // data.
      Http.getWithBody(profileUrl, MyInfoBean.class, ApiParams.sessionKeyParams(sessionKey),
        new MyInfoBeanParser(), new Http.ResponseCallback() {
          @Override
          public void onSuccess(Object result) {
            try {
              MyInfoBean myInfo = (MyInfoBean) result;
              if (1 == myInfo.success) {
                MyInfoBean.DataEntity userInfo = myInfo.data;
                if (userInfo != null) {
                  userData = userInfo;
                  AppUtils.getCurrentUser().AVATAR = StringCodec.urlDecode(userInfo.user_avatar);
                  AppUtils.getCurrentUser().EMAIL = StringCodec.urlDecode(userInfo.user_email);
                  AppUtils.getCurrentUser().NICKNAME = StringCodec.urlDecode(userInfo.user_nickname);
                  AppUtils.getCurrentUser().USER_INTRO = StringCodec.urlDecode(userInfo.user_intro);
                  AppUtils.getCurrentUser().BAND_INFO = userInfo.band_info;
                  AppUtils.getCurrentUser().PHONE = userInfo.phone;
                  AppUtils.getCurrentUser().is_password_none = userInfo.is_password_none;

                  // Here setText has no try block of its own; an exception is caught by the outer
                  // handler and skips the adapter update that follows.
                  if (AppUtils.isLoggedIn()) {
                    titleView.setText(AppUtils.getCurrentUser().NICKNAME);
                  } else {
                    titleView.setText("点击登录");
                  }
                  if (simpleAdapter != null) {
                    simpleAdapter.setUserInfo(userInfo);
                    nickname = userInfo.user_nickname;
                  }
                }
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

          @Override
          public void onError(String message) {
            Logger.error(message);
          }

          @Override
          public void saveJson(String json) {
            // commit() writes synchronously, so the next refreshUserInfo reads this reply from
            // CACHE_MYINFO.
            AppUtils.getPrefs().edit().putString("CACHE_MYINFO", json).commit();
          }
        });
    }
  }
}
