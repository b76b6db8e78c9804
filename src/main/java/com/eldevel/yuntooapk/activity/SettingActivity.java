/*
 * Builds the settings screen: initView and initTitleBar give every row and the back button the
 * same kind of click listener, which branches on the clicked view's id. Rows open the user,
 * account, feedback and about screens, show a share popup, clear caches while keeping the saved
 * session, or log out after a confirmation dialog. The nickname read from the intent is used only
 * in the share text.
 */
package com.eldevel.yuntooapk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.CacheUtils;
import com.eldevel.yuntooapk.utils.PackageUtil;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.view.ActionSheetDialog;
import com.eldevel.yuntooapk.view.SharePopView;

import java.util.List;

public class SettingActivity extends BaseActivity {
    private View rootView;
    private FrameLayout userSettingItem;
    private FrameLayout accountSettingItem;
    private FrameLayout shareItem;
    private FrameLayout suggestionItem;
    private FrameLayout eldevelItem;
    private TextView versionText;
    private FrameLayout loginOutItem;
    private RelativeLayout clearCacheItem;

    /**
     * Value of the "userNickname" extra; it may be null, which the share branch replaces with a
     * default.
     */
    private String nickname;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        nickname = intent.getStringExtra("userNickname");
    }

    @Override
    protected View createContentView() {
        rootView = UiUtils.inflateView(R.layout.activity_setting);
        return rootView;
    }

    @Override
    protected void initView() {
        initTitleBar();

        userSettingItem = (FrameLayout) findViewById(R.id.userSetting);
        setClickListener(userSettingItem);

        accountSettingItem = (FrameLayout) findViewById(R.id.accountSetting);
        setClickListener(accountSettingItem);

        shareItem = (FrameLayout) findViewById(R.id.shareApk);
        setClickListener(shareItem);

        suggestionItem = (FrameLayout) findViewById(R.id.suggestion);
        setClickListener(suggestionItem);

        eldevelItem = (FrameLayout) findViewById(R.id.eldevel);
        setClickListener(eldevelItem);

        versionText = (TextView) findViewById(R.id.versionName);
        setClickListener(findViewById(R.id.eldevelVideo));

        clearCacheItem = (RelativeLayout) findViewById(R.id.clearCache);
        setClickListener(clearCacheItem);
        loginOutItem = (FrameLayout) findViewById(R.id.loginOut);
        setClickListener(loginOutItem);

        // Shows the installed version name prefixed with "V".
        versionText.setText("V" + PackageUtil.getVersionName());
    }

    /**
     * Sets the back icon, hides the right-hand button and titles the bar 设置 (settings); the back
     * button goes through the same id switch as the rows.
     */
    private void initTitleBar() {
        ImageView backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setImageResource(R.drawable.icon_back);
        View rightButton = findViewById(R.id.rightButton);
        rightButton.setVisibility(View.GONE);
        TextView title = (TextView) findViewById(R.id.titleName);
        title.setText("设置");
        setClickListener(backButton);
    }

    private void setClickListener(View v) {
        // A new listener is created for each view, but all of them dispatch on the id of the
        // clicked view, so one switch serves every row.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.backButton:
                        finishWithAnimation();
                        break;
                    case R.id.userSetting:
                        SettingActivity.this.startActivity(new Intent(SettingActivity.this, UserSettingActivity.class));
                        break;
                    case R.id.accountSetting:
                        startActivity(new Intent(SettingActivity.this, AccountSettingActivity.class));
                        break;
                    case R.id.shareApk:
                        MobclickAgent.onEvent(SettingActivity.this, "recommendyuntooclick");
                        // The nickname is URL-decoded. An empty or missing nickname is replaced by 我.
                        String s = (TextUtils.isEmpty(nickname) ? "我" : StringCodec.urlDecode(nickname)) + "  邀请你开启专属全球视觉雷达";
                        String desc = "发现·分享·创造与艺术有关的一切";
                        String imgUrl = "http://image.example/share/7d90d967c6eeb50ddb7aba6a7cea8381.jpg";
                        String url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.eldevel.yuntooapk";
                        // Opens the share popup with the invite title, the download link, the
                        // description and the cover image.
                        SharePopView.showSharePopw(s, url, desc, imgUrl);
                        break;
                    case R.id.suggestion:
                        // Sets up a feedback agent with a welcome text and audio feedback turned
                        // off, then passes its default conversation id to SuggestActivity as
                        // "conversation_id".
                        Intent intent = new Intent();
                        intent.setClass(SettingActivity.this, SuggestActivity.class);
                        FeedbackAgent agent = new FeedbackAgent(SettingActivity.this);
                        agent.setWelcomeInfo("请尽量吐槽吧！！！");
                        agent.closeAudioFeedback();
                        intent.putExtra("conversation_id", agent.getDefaultConversation().getId());
                        startActivity(intent);
                        break;
                    case R.id.eldevel:
                        startActivity(new Intent(SettingActivity.this, AboutActivity.class));
                        break;
                    case R.id.clearCache:
                        // Opens a cancelable action sheet with a single blue 清除缓存 (clear cache)
                        // item; nothing is cleared unless that item is tapped.
                        new ActionSheetDialog(SettingActivity.this).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("清除缓存",
                                ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        //清空前保留登录信息，清空后写回
                                        String cacheSessionKey = AppUtils.getPrefs().getString("CACHE_SESSION_KEY", "");
                                        // Both values are read before anything is cleared and are
                                        // written back last, after the cache clear as well; a
                                        // missing key comes back as an empty string. The toast is
                                        // shown before the work starts.
                                        String cacheMyInfo = AppUtils.getPrefs().getString("CACHE_MYINFO", "");
                                        UiUtils.showToast("清理完成");
                                        AppUtils.getPrefs().edit().clear().commit();
                                        CacheUtils.clearAllCache(SettingActivity.this);
                                        AppUtils.getPrefs().edit().putString("CACHE_SESSION_KEY", cacheSessionKey).commit();
                                        AppUtils.getPrefs().edit().putString("CACHE_MYINFO", cacheMyInfo).commit();
                                    }
                                }).show();

                        break;
                    case R.id.loginOut:
                        // Logged-out users get only the 没有登录 (not logged in) toast.
                        if (AppUtils.isLoggedIn()) {
                            try {
                                View view = View.inflate(SettingActivity.this, R.layout.setting_exit_dialog, null);
                                final AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this, R.style.transparentDialog)
                                        .create();
                                dialog.setView(view, 0, 0, 0, 0);
                                TextView bt_exit = (TextView) view.findViewById(R.id.setting_bt_exit);
                                TextView bt_cancel = (TextView) view.findViewById(R.id.setting_bt_cancel);
                                bt_exit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Logs out, blanks the two cached keys, and broadcasts
                                        // USER_INFO_STATE only if the user is now logged out.
                                        AppUtils.logout();

                                        AppUtils.getPrefs().edit().putString("CACHE_SESSION_KEY", "").commit();
                                        AppUtils.getPrefs().edit().putString("CACHE_MYINFO", "").commit();

                                        UiUtils.showToast("已退出");
                                        if (!AppUtils.isLoggedIn()) {
                                            UiUtils.getContext().sendBroadcast(new Intent("USER_INFO_STATE"));
                                        }
                                        List<Activity> activities = UiUtils.getActivityList();
                                        // Walks the activity list from the end, finishing each
                                        // activity until it reaches a MainActivity, which is kept
                                        // and switched to its home tab. For example, with [Main,
                                        // Setting], Setting is finished and Main is reset.
                                        for (int i = activities.size() - 1; i >= 0; i--) {
                                            Activity lastActivity = activities.get(i);
                                            if (lastActivity instanceof MainActivity) {
                                                //通知底部显示首页
                                                //主页tab选中首页
                                                ((MainActivity) lastActivity).resetToHomeTab();
                                                break;
                                            } else {
                                                lastActivity.finish();
                                            }
                                        }
                                    }
                                });
                                bt_cancel.setOnClickListener(new View.OnClickListener() {      //取消
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            } catch (Exception e) {
                            }
                        } else {
                            UiUtils.showToast("没有登录");
                        }
                        break;
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
