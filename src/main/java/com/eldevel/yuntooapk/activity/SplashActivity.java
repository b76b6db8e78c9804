/*
 * Shows the splash screen and picks the next screen. On Android N and newer it waits 1.5 s and
 * then calls startNextActivity. On older versions it opens the guide screen SplishActivity2 on
 * first launch, or when no show time is recorded or at least a day has passed since the recorded
 * time; otherwise it waits 1.5 s. On either path the first launch logs out and clears the
 * isFirstEntrying flag. An exception anywhere falls back to the delayed start, and since showGuide
 * is only ever false, startNextActivity opens MainActivity.
 */
package com.eldevel.yuntooapk.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.UiUtils;

import java.util.Date;

public class SplashActivity extends BaseActivity {

    //是否进入启动引导页
    private boolean showGuide = false;

    @Override
    protected void initData() {
        showGuide = false;
        enterAnimEnabled = false;
        setGestureEnabled(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the splash cannot be left before it moves on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected View createContentView() {
        return UiUtils.inflateView(R.layout.activity_splash);
    }

    @Override
    protected void initView() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                boolean isFirst = AppUtils.getPrefs().getBoolean("isFirstEntrying", true);
                if (isFirst) {
                    // Runs only once, because the flag is written false straight after the logout.
                    AppUtils.logout();
                    AppUtils.getPrefs().edit().putBoolean("isFirstEntrying", false).apply();
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startNextActivity();
                    }
                }, 1500);
            } else {
                boolean isFirst = AppUtils.getPrefs().getBoolean("isFirstEntrying", true);
                //跳转到新的升级引导页
                if (isFirst) {
                    AppUtils.logout();
                    AppUtils.getPrefs().edit().putBoolean("isFirstEntrying", false).apply();
                    overridePendingTransition(R.anim.main_in, R.anim.splash_out);
                    startActivity(new Intent(this, SplishActivity2.class));
                    finish();
                } else {
                    // A value of 0 means no guide show time has been saved yet.
                    long lastTime = AppUtils.getPrefs().getLong("SkipSplashActivity_time", 0);
                    //没有记录或距上次显示已满一天时，再次显示引导页
                    if (lastTime == 0 || AppUtils.daysBetween(new Date().getTime(), lastTime) >= 1) {
                        AppUtils.getPrefs().edit().putBoolean("isFirstEntrying", false).apply();
                        // Records the current time, so the one-day check counts from this showing.
                        AppUtils.getPrefs().edit().putLong("SkipSplashActivity_time", new Date().getTime()).apply();
                        startActivity(new Intent(this, SplishActivity2.class));
                        finish();
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startNextActivity();
                            }
                        }, 1500);
                    }
                }
            }
        } catch (Exception e) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startNextActivity();
                }
            }, 1500);
        }

    }

    private void startNextActivity() {
        try {
            if (showGuide) {
                overridePendingTransition(R.anim.main_in, R.anim.splash_out);
                startActivity(new Intent(this, StartYtSplashActivity.class));
                finish();
            } else {
                overridePendingTransition(R.anim.main_in, R.anim.splash_out);
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        } catch (Exception e) {
            // Any failure in the chosen branch still ends on MainActivity.
            overridePendingTransition(R.anim.main_in, R.anim.splash_out);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

}
