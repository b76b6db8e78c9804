/*
 * Base class for the app's screens that fixes the setup order in onCreate: initData first, then
 * the entry transition, then createContentView and initView. It keeps a static reference to the
 * resumed screen and reports page start and end to MobclickAgent. It also adds itself to UiUtils'
 * activity list until it is destroyed. The back key is handled in priority order: a pending
 * Continuable first, then MainActivity's double-press exit, then a normal finish with the
 * configured transition.
 */
package com.eldevel.yuntooapk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import cn.sharesdk.framework.ShareSDK;

import com.umeng.analytics.MobclickAgent;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.DetailActivity_revise;
import com.eldevel.yuntooapk.activity.MainActivity;
import com.eldevel.yuntooapk.utils.FileUtils;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.swipebacklayout.app.SwipeBackActivity;
import com.eldevel.yuntooapk.view.ImagePopView;
import com.eldevel.yuntooapk.view.SearchPopView;
import com.eldevel.yuntooapk.view.SharePopView;

/**
 * 所有activity的基类
 */

public abstract class BaseActivity extends SwipeBackActivity {
    private View contentView;
    /**
     * Set in onResume and cleared in onPause, so it is null while no BaseActivity is in the
     * foreground; it is static, so every subclass shares it.
     */
    private static Activity currentActivity;
    protected SharedPreferences sharedPreferences;

    /**
     * When set, the next back press runs it with null params and clears it instead of leaving the
     * screen, even on MainActivity.
     */
    public Continuable pendingCallback;
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    private String pageName;

    @Override
    protected void onPause() {
        super.onPause();

        currentActivity = null;
        if (TextUtils.isEmpty(pageName)) {
            pageName = getClass().getSimpleName();
        }
        // MainActivity is left out of page tracking here and in onResume, but it still gets the
        // session-level MobclickAgent.onPause below.
        if (!(this instanceof MainActivity))
            MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;

        // While MainActivity.dialogPending is set, resuming any screen, MainActivity included,
        // starts MainActivity again.
        if (MainActivity.dialogPending) {
            Intent intent = new Intent(BaseActivity.this, MainActivity.class);
            startActivity(intent);
        }

        if (TextUtils.isEmpty(pageName)) {
            pageName = getClass().getSimpleName();
        }
        if (!(this instanceof MainActivity))
            MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
    }

    /**
     * 初始化view
     */
    protected abstract void initView();

    /**
     * 创建contentView
     *
     * @return
     */
    protected abstract View createContentView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    public BaseActivity() {
    }

    /** 设置第二个activity的动画(next) */
    public void applyNextAnimation() {
        overridePendingTransition(R.anim.setg_next_in, R.anim.setg_next_out);
    }

    /** activity执行finish时调用的方法 */
    public void finishWithAnimation() {
        // overridePendingTransition must come right after finish to take effect; passing 0, 0
        // turns the closing transition off.
        if (exitAnimEnabled) {
            BaseActivity.this.finish();
            overridePendingTransition(R.anim.setg_pre_in, R.anim.setg_pre_out);
        } else {
            BaseActivity.this.finish();
            overridePendingTransition(0, 0);
        }
    }

    /** 获取内容的view对象 */
    public View getContentView() {
        // Falls back to the window's android.R.id.content view when createContentView returned
        // null; null is returned only if that lookup throws.
        if (contentView == null) {
            try {
                return getWindow().getDecorView().findViewById(android.R.id.content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return contentView;
        }
        return null;
    }

    /**
     * Both are reset to true at the start of onCreate; initData runs before the entry transition
     * is chosen, so a subclass can clear enterAnimEnabled there.
     */
    protected boolean enterAnimEnabled = true;
    protected boolean exitAnimEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enterAnimEnabled = true;
        exitAnimEnabled = true;
        super.onCreate(savedInstanceState);
        if (this instanceof MainActivity) {
            setGestureEnabled(false);
        } else {
            setGestureEnabled(true);
        }
        sharedPreferences = FileUtils.getSharedPreferences();

        initData();
        // MainActivity and DetailActivity_revise get no override here; every other screen gets the
        // next-animation pair, or no transition when enterAnimEnabled was cleared.
        if (!(this instanceof MainActivity) && !(this instanceof DetailActivity_revise))
            if (enterAnimEnabled) {
                applyNextAnimation();
            } else {
                overridePendingTransition(0, 0);
            }

        UiUtils.getActivityList().add(this);

        contentView = createContentView();
        if (contentView != null)
            setContentView(contentView);

        initView();
    }

    /**
     * 监听返回--是否退出程序 重写父类的onKeyDown()方法
     */
    long lastBackPressTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (pendingCallback != null && keyCode == KeyEvent.KEYCODE_BACK) {
            pendingCallback.continueRunnable(null);
            pendingCallback = null;
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && this instanceof MainActivity) {
            // A second back press within 250 ms of the first, as counted by
            // SystemClock.elapsedRealtime, exits. Otherwise a toast prompts for another
            // press.
            if (lastBackPressTime < SystemClock.elapsedRealtime() - 250) {
                // Example: with no earlier press, presses at 1000 ms and 1200 ms of elapsed time
                // exit, while presses at 1000 ms and 1300 ms only show the toast twice, because
                // 1000 is below 1300 minus 250.
                UiUtils.showToast("再次点击返回键退出");
                lastBackPressTime = SystemClock.elapsedRealtime();
            } else {
                lastBackPressTime = 0;
                ShareSDK.stopSDK(this);
                try {
                    UiUtils.cancelToast();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.exit(0);
                BaseApplication.exitApp();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Only the first key-down of a held back key finishes the screen; auto-repeated events
            // go to the superclass.
            finishWithAnimation();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the popups and cancelling requests, with this instance as the tag, run after the
        // list removal; any exception they throw is swallowed.
        UiUtils.getActivityList().remove(this);
        try {
            SharePopView.closeShareWindow();
            SearchPopView.closeWindow();
            ImagePopView.closeImageWindow();
            Http.cancelByTag(BaseActivity.this);
        } catch (Exception e) {
        }
    }

    public void setPendingCallback(Continuable pendingCallback) {
        this.pendingCallback = pendingCallback;
    }
}
