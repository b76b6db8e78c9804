/*
 * Shows a full-screen ad image passed in as the imageUrl extra. The root view starts transparent.
 * On ImageLoader's first load result, a failure closes the screen at once without a transition. A
 * success fades the view in over two seconds and finishes a SplashActivity from the activity list;
 * for a non-GIF image it also schedules this screen to close after three seconds. A skip button
 * finishes the screen at any time, and with no image URL nothing is loaded.
 */
package com.eldevel.yuntooapk.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.base.Continuable;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.image.ImageLoader;

import java.util.List;
import java.util.Map;

public class AdActivity extends BaseActivity {
    /**
     * Guards the load callback so that only its first call acts. It is reset in initData.
     */
    private boolean adPending = true; // 广告没有加载出来
    private SimpleDraweeView adImage;
    private String imageUrl = "";
    private View rootView;


    @Override
    protected void initData() {
        adPending = true;
        enterAnimEnabled = false;
        try {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // May be null or empty; createContentView then loads nothing and the view stays
        // transparent.
        imageUrl = getIntent().getStringExtra("imageUrl");
    }

    @Override
    protected View createContentView() {
        rootView = UiUtils.inflateView(R.layout.start_dialog_ad);
        // Invisible until the image loads; the fade-in below raises alpha to 1.
        rootView.setAlpha(0); // reset alpha
        adImage = (SimpleDraweeView) rootView
                .findViewById(R.id.startDialogImage);
        if (!TextUtils.isEmpty(imageUrl)) {
            Logger.debug(imageUrl);
            ImageLoader.loadImage(imageUrl, adImage,
                    new Continuable() {
                        @Override
                        public void continueRunnable(
                                Map<String, String> params) {
                            if (adPending) { // 只处理第一次加载回调
                                adPending = false;
                                try {
                                    // An isFailure value of "true" closes the screen without a
                                    // transition and returns early, skipping both the fade-in and
                                    // the splash shutdown.
                                    if (TextUtils.equals("true",
                                            params.get("isFailure"))) {
                                        if (!isFinishing()) {
                                            finish();
                                        }
                                        overridePendingTransition(0, 0);
                                        return;
                                    }
                                    // GIFs stay until skipped. Other images close the screen 3000
                                    // ms later unless it is already finishing.
                                    if (!TextUtils.equals("true",
                                            params.get("isGif"))) {
                                        new Handler().postDelayed(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (!isFinishing()) {
                                                            try {
                                                                finish();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                }, 3000L);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Started after the timer is posted, so the 2000 ms fade and the
                                // 3000 ms close overlap, leaving the image fully shown for about
                                // one second.
                                ObjectAnimator.ofFloat(rootView, "alpha",
                                        0, 1).setDuration(2000)
                                        .start(); // 加载成功,执行动画

                                // 找到SplashActivity并结束它
                                List<Activity> activities = UiUtils.getActivityList();
                                // Scans from the list's end, finishes the first SplashActivity
                                // found if it is not already finishing, and suppresses the
                                // transition animation.
                                for (int i = activities.size() - 1; i >= 0; i--) {
                                    Activity activity = activities.get(i);
                                    if (activity instanceof SplashActivity) {
                                        if (!activity.isFinishing()) {
                                            activity.finish();
                                        }
                                        overridePendingTransition(0, 0);
                                        break;
                                    }
                                }
                            }
                        }
                    });
        }

        return rootView;

    }

    @Override
    protected void initView() {
        try {
            // Skip finishes immediately. A missing skip view or a listener error is caught and
            // only printed.
            findViewById(R.id.startAdSkip).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
