/*
 * Shows a full-screen ViewPager splash that starts transparent, and leaves for MainActivity on the
 * first of several triggers. These are a 5-second timeout, a failure reported by the pager
 * adapter's first load, a click passed to the adapter, or the back key. On a successful first load
 * the content fades in over two seconds. navigateToMain ignores calls once the activity is
 * finishing, so the triggers can race without opening MainActivity twice.
 */
package com.eldevel.yuntooapk.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.adapter.viewpager.StartViewPagerAdapter;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.base.Continuable;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.UiUtils;

import java.util.Map;

public class StartYtSplashActivity extends BaseActivity {
    private StartViewPagerAdapter pagerAdapter;
    private Runnable timeoutRunnable;
    /**
     * Lets the adapter's continue callback act once; later calls are ignored.
     */
    private boolean isFirstLoad = true;
    private boolean canGoBack = true;

    @Override
    protected void initData() {
        isFirstLoad = true;
        enterAnimEnabled = false;
        setGestureEnabled(false);

        Logger.debug("StartYtSplashActivity");

        // 全屏操作
        try {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runnable leaves for MainActivity after 5000 ms unless cancelTimeout removes it
        // first.
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                navigateToMain();
            }
        };
        // 应用超时
        UiUtils.postDelayed2(timeoutRunnable, 5000);
    }

    @Override
    protected View createContentView() {
        final View view = UiUtils.inflateView(R.layout.start_dialog_vp);
        // Kept transparent until the adapter reports a successful first load, which animates alpha
        // from 0 to 1.
        view.setAlpha(0f);

        if (pagerAdapter == null) {
            pagerAdapter = new StartViewPagerAdapter(new Continuable() {
                @Override
                public void continueRunnable(Map<String, String> in) {
                    if (isFirstLoad == true) {
                        isFirstLoad = false;

                        try {
                            // A map whose isFailure entry is the string "true" skips the fade and
                            // goes straight to MainActivity. Any other value, or a lookup that
                            // throws, falls through to the fade.
                            if (TextUtils.equals("true", in.get("isFailure"))) {
                                navigateToMain();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(2000).start();
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateToMain();
                }
            });
        }

        return view;
    }

    @Override
    protected void initView() {
        try {
            ViewPager startViewPager = (ViewPager) findViewById(R.id.startViewPager);
            // Depends on pagerAdapter having been built in createContentView.
            startViewPager.setAdapter(pagerAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //跳转到主界面
    private void navigateToMain() {
        // This guard means the timeout, a click and the back key together start MainActivity at
        // most once.
        if (!isFinishing()) {
            finish();

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);

            overridePendingTransition(R.anim.main_in, R.anim.splash_out);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigateToMain();
        }

        // Returns true for every key, so no key reaches the default handling, and back becomes
        // navigation to MainActivity.
        return true;
    }

    /**
     * Removes the pending 5-second timeout; the click and back-key exits still work.
     */
    public void cancelTimeout() {
        if (timeoutRunnable != null) {
            try {
                UiUtils.removeCallbacks2(timeoutRunnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
