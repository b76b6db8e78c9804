/*
 * Shows a share sheet as a PopupWindow over the top activity. Both show paths pass title, url,
 * content and image to ShareUtil.init, reuse one inflated content view, build a fresh PopupWindow,
 * wire its buttons through initView and show it anchored at the bottom. All state is static, so
 * closeShareWindow dismisses the most recently built window. Each platform button hands a platform
 * name to ShareUtil.share, and the copy button puts the url on the clipboard; every button then
 * closes the sheet. The _Imagepath path sizes the window to the screen height, passes true for
 * both share flags and runs an optional continuation when the window is dismissed.
 */
package com.eldevel.yuntooapk.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.umeng.analytics.MobclickAgent;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.DialogActivity;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.base.Continuable;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.ShareUtil;
import com.eldevel.yuntooapk.utils.UiUtils;

public class SharePopView {
    /**
     * Replaced on every show call, so closeShareWindow only reaches the window that was built
     * last.
     */
    private static PopupWindow shareWindow;
    /**
     * Inflated once and reused by every window. initView rewires its listeners on each show, so
     * the handlers capture the current url and flags.
     */
    private static View view;

    private static LinearLayout mWechatShare;
    private static LinearLayout mWechatPsShare;
    private static LinearLayout mSinaShare;
    private static LinearLayout mMoreShare;
    private static TextView mCopyLink;
    private static ImageView mCloseShare;

    /**
     * 启动分享页，url为网页分享，imagePath为图片分享
     * @param url 网页地址
     * @param imagePath  图片地址
     */
    public static void showSharePopw(String title, String url, String shareContent, String imagePath) {
        // Delegates with isShareImage false. The delegate itself always passes isBitmap false to
        // initView.
        showSharePopw(title, url, shareContent, imagePath, false);
    }

    /**
     * 启动分享页，url为网页分享，imagePath为图片分享
     * @param url 网页地址
     * @param imagePath  图片地址
     */
    public static void showSharePopw(String title, String url, String shareContent, String imagePath, boolean isShareImage) {
        // 初始化数据
        ShareUtil.init(UiUtils.getTopActivity(), title, url, shareContent, imagePath);

        // 初始化视图
        if (view == null) {
            view = UiUtils.inflateView(R.layout.popw_share);
        }

        // 初始化窗口
        shareWindow = new PopupWindow(UiUtils.getContext());
        shareWindow.setOutsideTouchable(true);
        shareWindow.setFocusable(true);
        // The height matches the top activity's content view as it was last measured. The cast
        // requires the top activity to be a BaseActivity, or a ClassCastException is thrown.
        shareWindow.setHeight(((BaseActivity) UiUtils.getTopActivity()).getContentView().getMeasuredHeight());
        shareWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        shareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        shareWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //初始化控件
        initView(view, url, false, isShareImage);

        //设置内容
        shareWindow.setContentView(view);
        //显示窗口
        shareWindow.showAtLocation(((BaseActivity) UiUtils.getTopActivity()).getContentView(), Gravity.BOTTOM, 0, 0);

    }

    /**
     * 启动分享页，url为网页分享，imagePath为图片分享
     * @param url 网页地址
     * @param imagePath  图片地址
     */
    public static void showSharePopw_Imagepath(String title, String url, String shareContent, String imagePath) {
        // Delegates with no continuation, so dismissing the sheet runs nothing extra.
        showSharePopw_Imagepath(title, url, shareContent, imagePath, null);
    }

    /**
     * 启动分享页，url为网页分享，imagePath为图片分享
     * @param url 网页地址
     * @param imagePath  图片地址
     */
    public static void showSharePopw_Imagepath(String title, String url, String shareContent, String imagePath, final Continuable onContinueRunnable) {
        // 初始化数据
        ShareUtil.init(UiUtils.getTopActivity(), title, url, shareContent, imagePath);

        // 初始化视图
        if (view == null) {
            view = UiUtils.inflateView(R.layout.popw_share);
        }

        // 初始化窗口
        shareWindow = new PopupWindow(UiUtils.getContext());
        // Runs on every dismissal, including the closeShareWindow call made by each button. The
        // continuation receives null and is skipped when none was given.
        shareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onContinueRunnable != null) {
                    onContinueRunnable.continueRunnable(null);
                }
            }
        });
        shareWindow.setOutsideTouchable(true);
        shareWindow.setFocusable(true);
        try {
            shareWindow.setHeight(UiUtils.getScreenHeight());
        } catch (Exception e) {
            shareWindow.setHeight(UiUtils.getScreenHeight());
        }

        shareWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        shareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        shareWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //初始化控件
        initView(view, url, true, true);

        //设置内容
        shareWindow.setContentView(view);
        //显示窗口
        try {
            // If anchoring on the top activity throws, for example because the cast fails, the
            // sheet is anchored on the content view of DialogActivity.instance instead.
            shareWindow.showAtLocation(((BaseActivity) UiUtils.getTopActivity()).getContentView(), Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
            shareWindow.showAtLocation(DialogActivity.instance.getContentView(), Gravity.BOTTOM, 0, 0);
        }

    }

    /**
     * isBitmap and isShareImage are forwarded unchanged to ShareUtil. The url is read only by the
     * copy-link handler.
     */
    private static void initView(View view, final String url, final boolean isBitmap, final boolean isShareImage) {
        // A tap on the root view that does not land on a child button closes the sheet.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeShareWindow();
            }
        });

        mWechatShare = (LinearLayout) view.findViewById(R.id.wechatShare);
        mWechatShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each platform button shows a toast, shares through ShareUtil under that
                // platform's name and then closes the sheet.
                UiUtils.showToast("正在启动分享...");
                ShareUtil.share(Wechat.NAME, isBitmap, isShareImage);
                closeShareWindow();
            }
        });

        mWechatPsShare = (LinearLayout) view.findViewById(R.id.wechatPsShare);
        mWechatPsShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.showToast("正在启动分享...");
                ShareUtil.share(WechatMoments.NAME, isBitmap, isShareImage);
                closeShareWindow();
            }
        });

        mSinaShare = (LinearLayout) view.findViewById(R.id.sinaShare);
        mSinaShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.showToast("正在启动分享...");
                ShareUtil.share(SinaWeibo.NAME, isBitmap, isShareImage);
                closeShareWindow();
            }
        });

        mMoreShare = (LinearLayout) view.findViewById(R.id.shareMore);
        mMoreShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the platform buttons, this shows no toast and passes no platform name.
                ShareUtil.shareViaIntent(isBitmap,isShareImage);
                closeShareWindow();
            }
        });

        mCopyLink = (TextView) view.findViewById(R.id.copyLink);
        mCopyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) UiUtils.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                //将内容复制到剪切板
                if (TextUtils.isEmpty(url)) {
                    UiUtils.showToast("链接复制失败");
                } else {
                    clipboardManager.setText(url);
                    UiUtils.showToast("复制成功");
                    //故事分享链接记录友盟事件
                    if (url.contains(AppConfig.BASE_URL+"index.php?/share/index/")) {
                           MobclickAgent.onEvent(UiUtils.getTopActivity(), "StoryShareSmall");
                    }
                }

                closeShareWindow();
            }
        });

        mCloseShare = (ImageView) view.findViewById(R.id.closeShare);
        mCloseShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeShareWindow();
            }
        });

    }

    /**
     * 关闭分享页
     */
    public static void closeShareWindow() {
        // The null and isShowing checks make a call before any show, or a second call, do nothing.
        if (shareWindow!=null&&shareWindow.isShowing()) {
            // 当前popupWindow显示
            shareWindow.dismiss();
        }

    }
}
