/*
 * Keeps at most one viewer, in static fields. showImagePopw closes any open viewer, builds a black
 * FrameLayout with a pager and label views, and adds it to the top activity's content view. The
 * page listener tracks currentIndex and fills in the labels; closeImageWindow reads that index
 * when it removes the overlay and calls the stored callback. On a BaseActivity the viewer also
 * installs a pending callback so Back closes it, and closing removes that callback only if it is
 * still the one installed.
 */
package com.eldevel.yuntooapk.view;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.base.Continuable;
import com.eldevel.yuntooapk.bean.parser.ImagePopwInfoBean;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.core.ImageLoader;
import com.eldevel.yuntooapk.utils.image.ExtendedViewPager;
import com.eldevel.yuntooapk.utils.image.TouchImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Full-screen image viewer laid over the top activity's content: a pager of zoomable images with
 * "n/total" at the top and the image's name and info at the bottom. A tap on an image, Back (through
 * the activity's pending callback) or closeImageWindow closes it; the callback given to
 * showImagePopw then receives {"index": the image shown last}.
 */
public class ImagePopView {
    /**
     * Non-null exactly while a viewer is shown; closeImageWindow uses it as the is-open flag.
     */
    private static FrameLayout imageWindow;
    private static Continuable closeCallback;
    private static Continuable backCallback;
    /**
     * The activity whose pending callback was set, kept so the callback can be cleared on close.
     */
    private static BaseActivity windowActivity;
    private static int currentIndex;

    public static void showImagePopw(final List<ImagePopwInfoBean> images, int index, Continuable callback) {
        // Closing a viewer that is still shown gives its callback that viewer's last index before
        // the static fields are reused.
        closeImageWindow();
        Activity activity = UiUtils.getTopActivity();
        final ViewGroup content = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        closeCallback = callback;
        // The requested index is clamped into the list: with 5 images, 7 becomes 4 and -1 becomes
        // 0.
        currentIndex = Math.max(0, Math.min(index, images.size() - 1));

        imageWindow = new FrameLayout(activity);
        imageWindow.setBackgroundColor(UiUtils.getColor2(R.color.color_000000));
        // A clickable overlay takes the touches that no child takes, so they do not reach the
        // activity below.
        imageWindow.setClickable(true);

        ExtendedViewPager pager = new ExtendedViewPager(activity);
        imageWindow.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int padding = UiUtils.dp2px(15);
        final TextView indexText = new TextView(activity);
        indexText.setTextColor(UiUtils.getColor2(R.color.color_ffffff));
        indexText.setPadding(padding, padding, padding, padding);
        imageWindow.addView(indexText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        LinearLayout infoLayout = new LinearLayout(activity);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        infoLayout.setPadding(padding, padding, padding, padding);
        final TextView nameText = new TextView(activity);
        nameText.setTextColor(UiUtils.getColor2(R.color.color_ffffff));
        final TextView infoText = new TextView(activity);
        infoText.setTextColor(UiUtils.getColor2(R.color.color_999999));
        infoLayout.addView(nameText);
        infoLayout.addView(infoText);
        imageWindow.addView(infoLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TouchImageView imageView = new TouchImageView(container.getContext());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A single tap on an image (its performClick) closes the whole viewer.
                        closeImageWindow();
                    }
                });
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Each page loads its URL when the pager creates it.
                ImageLoader.displayImage(images.get(position).image_url, imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                ImagePopwInfoBean bean = images.get(position);
                indexText.setText((position + 1) + "/" + images.size());
                nameText.setText(bean.name);
                nameText.setVisibility(TextUtils.isEmpty(bean.name) ? View.GONE : View.VISIBLE);
                infoText.setText(bean.info);
                // Info is hidden when it is empty or equal to the name, so the same text is not
                // shown twice.
                infoText.setVisibility(TextUtils.isEmpty(bean.info) || TextUtils.equals(bean.info, bean.name) ? View.GONE : View.VISIBLE);
            }
        };
        pager.addOnPageChangeListener(pageListener);
        // No animation, so the viewer opens directly on the requested image.
        pager.setCurrentItem(currentIndex, false);
        // Called directly because setCurrentItem does not report a selection when the target is
        // already the current page, as index 0 is on a new pager; this fills in the labels for the
        // first image shown.
        pageListener.onPageSelected(currentIndex);

        content.addView(imageWindow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (activity instanceof BaseActivity) {
            windowActivity = (BaseActivity) activity;
            backCallback = new Continuable() {
                @Override
                public void continueRunnable(Map<String, String> params) {
                    closeImageWindow();
                }
            };
            // Back reaches the viewer only through the activity's pending callback, so other kinds
            // of activity get no Back handling here.
            windowActivity.setPendingCallback(backCallback);
        }
    }

    /**
     * 关闭图片浏览
     */
    public static void closeImageWindow() {
        if (imageWindow == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) imageWindow.getParent();
        if (parent != null) {
            parent.removeView(imageWindow);
        }
        // Cleared before the callback runs, so a callback that calls closeImageWindow or opens a
        // new viewer finds no open viewer to close.
        imageWindow = null;
        // Only a pending callback still equal to ours is removed, so one set elsewhere in the
        // meantime is kept.
        if (windowActivity != null && windowActivity.pendingCallback == backCallback) {
            windowActivity.setPendingCallback(null);
        }
        windowActivity = null;
        backCallback = null;
        Continuable callback = closeCallback;
        // The callback is taken and cleared before it runs, so it is called at most once per
        // viewer.
        closeCallback = null;
        if (callback != null) {
            Map<String, String> params = new HashMap<>();
            // The last selected page, counted from 0, passed as a decimal string.
            params.put("index", String.valueOf(currentIndex));
            callback.continueRunnable(params);
        }
    }
}
