/*
 * Static helpers that draw their context, main-thread handler and activity stack from
 * BaseApplication, and the current activity from BaseActivity. Unit conversion, resource lookups
 * and screen sizes read the application's resources. isMainThread compares thread ids, and
 * runOnUiThread and the toast methods use it to choose between running at once and posting to the
 * main handler. Toasts share one lazily built Toast and TextView held in static fields.
 * showSharePopup wires an editable share card to a hidden mirror copy that is captured as an image
 * on share, and keeps keyboard state and layout references in static fields that its listeners
 * read.
 */
package com.eldevel.yuntooapk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.base.BaseApplication;
import com.eldevel.yuntooapk.bean.EldevelImageListBean;
import com.eldevel.yuntooapk.utils.image.ImageLoader;
import com.eldevel.yuntooapk.view.ResizeLayout;
import com.eldevel.yuntooapk.view.SharePopView;
import com.eldevel.yuntooapk.view.YT_TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * UI helpers: unit conversion, resources, main thread handling, toasts, system UI and the share popup
 */

public class UiUtils {

    /**
     * Returns the application object, so the resource and service lookups below do not need a live
     * activity.
     */
    public static Context getContext() {
        return BaseApplication.getInstance();
    }

    /**
     * isMainThread compares this id with android.os.Process.myTid.
     */
    public static long getMainThreadId() {
        return BaseApplication.getMainThreadId();
    }

    public static List<Activity> getActivityList() {
        return BaseApplication.getActivityStack();
    }


    /**
     * Unit conversion
     */

    public static int dp2px(int dp) {                     // Screen density conversion
        // Adds 0.5 before the int cast to round to the nearest pixel. For example, 10 dp at
        // density 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5);
    }

    public static int px2dp(int px) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Same rounding in the other direction: 100 px at density 3 gives 33.33 + 0.5, which
        // becomes 33 dp.
        return (int) (px / density + 0.5);
    }

    /**
     * Getting screen width and height in pixels
     */

    public static int getScreenWidth() {
        // Width of the default display in pixels, which follows the current orientation.
        WindowManager manager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        return manager.getDefaultDisplay().getWidth();
    }

    public static int getScreenHeight() {
        // showSharePopup uses this value both for its keyboard threshold and for the shrunken
        // image height.
        WindowManager manager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        return manager.getDefaultDisplay().getHeight();
    }


    /**
     * Handler for main thread operations
     */

    public static Handler getHandler() {
        // post2, postDelayed2 and removeCallbacks2 all go through this handler. removeCallbacks2
        // only drops pending posts of the same Runnable instance.
        return BaseApplication.getMainHandler();
    }

    public static boolean postDelayed2(Runnable r, long delayMillis) {
        // Returns false when the handler could not queue the runnable.
        return getHandler().postDelayed(r, delayMillis);
    }

    public static boolean post2(Runnable r) {
        return getHandler().post(r);
    }

    public static void removeCallbacks2(Runnable r) {
        getHandler().removeCallbacks(r);
    }


    /**
     * Related operations with View
     */

    // Loading layout xml file into View object, without a parent view group.
    public static View inflateView(int resourceId) {
        // With a null root, the view is attached nowhere and its root layout attributes get no
        // parent params.
        return View.inflate(getContext(), resourceId, null);
    }

    /**
     * Loading resources
     */

    public static Resources getResources2() {
        return getContext().getResources();
    }

    public static String getString2(int resourceId) {
        return  getResources2().getString(resourceId);
    }

    public static String[] getStringArray2(int resourceId) {
        return getResources2().getStringArray(resourceId);
    }

    public static int getDimensionOffset(int resourceId) {
        return getResources2().getDimensionPixelOffset(resourceId);
    }

    public static Drawable getDrawable2(int resourceId) {
        return  getResources2().getDrawable(resourceId);
    }

    public static int getColor2(int resourceId) {
        return getResources2().getColor(resourceId);
    }

    //Main Thread Judgement
    public static boolean isMainThread() {
        // Compares the kernel thread id of the calling thread with the stored main thread id.
        return android.os.Process.myTid() == getMainThreadId();
    }


    // Runs the task at once on the main thread, otherwise posts it to the main thread handler.
    public static void runOnUiThread(Runnable r) {
        if (isMainThread()) {
            // Runs synchronously, so its effects are visible when this call returns. A posted task
            // runs later.
            r.run();
        } else {
            post2(r);
        }
    }

    // Starts the activity, putting the map entries into the intent; without a current activity a new task is used.
    public static void startActivity(Class cls, Map map) {
        // The current activity must be a BaseActivity or this cast throws. A null result selects
        // the application-context branch.
        BaseActivity activity = (BaseActivity) getTopActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, cls);
            if (map != null) {
                IntentUtil.putExtras(intent, map);
            }
            activity.startActivity(intent);
        } else {
            // Failures in this fallback are printed and swallowed, so the caller gets no signal.
            try {
                Intent intent = new Intent(getContext(), cls);
                if (map != null) {
                    IntentUtil.putExtras(intent, map);
                }
                // This flag is required when an activity is started from a non-activity context
                // such as the application.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the target class on the caller's intent and does nothing when there is no current
     * activity.
     */
    public static void startActivity(Class cls, Intent intent) {
        BaseActivity activity = (BaseActivity) getTopActivity();
        if (activity != null) {
            intent.setClass(activity, cls);
            activity.startActivity(intent);
        }
    }

    /// Short toast at the top of the screen; green background on the main thread, black otherwise
    public static void showToast(final String message) {
        if (isMainThread()) {
            // displayToast touches views, so off the main thread it is reached only through the
            // posted runnable.
            displayToast(message, R.color.colorGreen);
        } else {
            post2(new Runnable() {
                @Override
                public void run() {
                    displayToast(message, R.color.color_000000);
                }
            });
        }
    }

    /// Short toast at the top of the screen with the given background color
    public static void showColoredToast(final String message, final int color) {
        if (isMainThread()) {
            // color is passed straight to displayToast, so it must be a color resource id, not an
            // ARGB value.
            displayToast(message, color);
        } else {
            post2(new Runnable() {
                @Override
                public void run() {
                    displayToast(message, color);
                }
            });
        }
    }

    /**
     * Created on first use and reused by every later displayToast call. cancelToast acts on this
     * same instance.
     */
    private static Toast toast = null;
    private static TextView toastTextView = null;
    private static void displayToast(String message, int colorId) {
        if (toast == null || toastTextView == null) {
            toast = new Toast(getContext());
            // Stretches the toast across the screen width and anchors it to the top edge.
            toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, -1000);
            toast.setDuration(Toast.LENGTH_SHORT);

            // The toastview layout's root must be a TextView, or this cast fails.
            toastTextView = (TextView)inflateView(R.layout.toastview);

            // message must not be null, because trim would throw.
            toastTextView.setText(message.trim());
            toast.setView(toastTextView);
        } else {
            toastTextView.setText(message.trim());
            // On reuse the same TextView is set again with the new text. Only the background color
            // changes per call.
            toast.setView(toastTextView);
        }
        toastTextView.setBackgroundColor(getColor2(colorId));
        toast.show();
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * System UI operation, such as displaying/hiding system indication bar and operation menu bar
     */
    public static Activity getTopActivity() {
        // May be null when no activity is current. isImmersiveStickyDisabled and toggleFullScreen
        // dereference it directly, so they need one.
        return BaseActivity.getCurrentActivity();
    }

    public static boolean isImmersiveStickyDisabled() {
        boolean flag = true;

        int options = getTopActivity().getWindow().getDecorView().getSystemUiVisibility();
        // OR-ing a flag leaves options unchanged only if the flag is already set. So the method
        // returns false when sticky immersive mode is on and true otherwise.
        if ((options | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == options) {
            flag = false;
        }

        return flag;
    }

    public static void toggleFullScreen() {
        int options = getTopActivity().getWindow().getDecorView().getSystemUiVisibility();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Each XOR flips one flag, so two calls restore the starting visibility. Flags beyond
            // the device's API level are left untouched.
            options ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            options ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            options ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        getTopActivity().getWindow().getDecorView().setSystemUiVisibility(options);
    }

    public static void keepScreenOn(Activity act) {
        try {
            // The screen stays on while this window is visible. Exceptions, including a null act,
            // are printed and ignored.
            act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void allowScreenOff(Activity act) {
        try {
            // Undoes keepScreenOn for the same window.
            act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Judging whether the image is a large one; only the height is checked
     */
    public static boolean isLargeImage(int width, int height, String path) {
        // Strictly greater: a height of 4096 gives false and 4097 gives true. width and path do
        // not affect the result.
        if (height > 4096) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Set on each showSharePopup call; this field and keyboardThreshold are shared by all popups.
     */
    private static int screenHeight=0;

    //判断键盘显示的阈值（超过以下參数值，认为键盘已经显示出来）
    private static int keyboardThreshold=0;

    /**
     * These static fields hold the views of the latest showSharePopup call. The touch and layout
     * listeners read the fields, not locals, so a later call redirects earlier listeners to the
     * new views.
     */
    private static FrameLayout itemImageLayout;
    private static RelativeLayout bottomLayout;
    private static LinearLayout allLayout;
    //默认键盘没有显示在界面上
    private static boolean keyboardShown=false;

    //弹出分享图片对话框
    public static void showSharePopup(PopupWindow popup,View v,EldevelImageListBean.DataEntity dataEntity) {
        // v must contain every id looked up here. The first set (tv_title, tv_content,
        // searchItemImage and searchItemImage_s) is the editable card. The "2" set inside
        // resizeLayout is a mirror copy that is captured as the share image.
        ImageView popw_share = (ImageView)v. findViewById(R.id.share_image);
        final SimpleDraweeView searchItemImage = (SimpleDraweeView)v.findViewById(R.id.searchItemImage);
        final SubsamplingScaleImageView searchItemImage_s = (SubsamplingScaleImageView)v.findViewById(R.id.searchItemImage_s);
        final EditText tv_title = (EditText)v.findViewById(R.id.tv_title);
        final EditText tv_content = (EditText)v.findViewById(R.id.tv_content);
        itemImageLayout=(FrameLayout)v. findViewById(R.id.itemImageLayout);

        // Cursors stay hidden until either field is touched.
        tv_title.setCursorVisible(false);
        tv_content.setCursorVisible(false);

        final YT_TextView tv_title2 = (YT_TextView)v. findViewById(R.id.tv_title2);
        final YT_TextView tv_content2 = (YT_TextView)v. findViewById(R.id.tv_content2);
        final SimpleDraweeView searchItemImage2 = (SimpleDraweeView)v.findViewById(R.id.searchItemImage2);
        final SubsamplingScaleImageView searchItemImage_s2 = (SubsamplingScaleImageView)v.findViewById(R.id.searchItemImage_s2);
        final ResizeLayout resizeLayout = (ResizeLayout)v.findViewById(R.id.save_view2);
        // Alpha 0 hides the mirror while leaving it laid out. This is the view later passed to
        // ViewCapture.capture.
        resizeLayout.setAlpha(0.0f);
        ImageView closeShare = (ImageView)v.findViewById(R.id.closeShare);
        tv_title.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {

                // A touch on either field turns on the cursors of both. Returning false lets the
                // EditText handle the touch itself, placing the caret and focusing.
                tv_title.setCursorVisible(true);

                tv_content.setCursorVisible(true);
                //获得焦点
                tv_title.requestFocus();
                return false;
            }
        });

        tv_content.setOnTouchListener(new View.OnTouchListener() {
           @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                tv_title.setCursorVisible(true);

                tv_content.setCursorVisible(true);
                //获得焦点
                tv_content.requestFocus();
                return false;
            }
        });

        // The title is url-decoded and prefixed with "#", and the mirror gets the same text. This
        // runs before the watcher is added, so it is not mirrored twice.
        tv_title.setText("#"+StringCodec.urlDecode(dataEntity.picture_ref_info));
        if (tv_title2 != null){
            tv_title2.setText("#"+StringCodec.urlDecode(dataEntity.picture_ref_info));
        }
        tv_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                  if (tv_title2 != null){
                            // Copies each edit into the mirror, so the captured image shows the
                            // edited title.
                            tv_title2.setText(editable.toString());
                  }
            }
        });
        // The intro is url-decoded with no prefix and mirrored the same way as the title.
        tv_content.setText(StringCodec.urlDecode(dataEntity.picture_intro));
        if (tv_content2 != null){
            tv_content2.setText(StringCodec.urlDecode(dataEntity.picture_intro));
        }
        tv_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (tv_content2 != null){
                    tv_content2.setText(editable.toString());
                }

            }
        });
        bottomLayout=(RelativeLayout) v.findViewById(R.id.rl_bottom);
        allLayout=(LinearLayout)v.findViewById(R.id.ll_all);
        screenHeight=getScreenHeight();
        // A quarter of the screen height. For example, 1920 px gives a 480 px threshold.
        keyboardThreshold=screenHeight/4;
        //给itemImageLayout设置一个touch操作，用来在键盘弹出的情况下隐藏掉键盘
        itemImageLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Hides the keyboard only when the layout listener has marked it shown. Returning
                // false leaves the touch unconsumed.
                if(keyboardShown){
                    InputMethodManager inputMethodManager = (InputMethodManager)getTopActivity().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return false;
            }
        });

        //如果按钮面板的根节点有layout改变事件（弹出或者回缩），则判断键盘是否显示,并隐藏或显示底部版权层
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // i3 is the new bottom and i7 the old one. A change smaller than the threshold in
            // either direction leaves keyboardShown unchanged. Below Honeycomb no listener is
            // added and keyboardShown stays false.
            allLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                    //旧节点的底部位置 - 新节点的底部位置 > 键盘阈值（说明键盘弹出）
                    if (i7 - i3 > keyboardThreshold) {
                        ViewGroup.LayoutParams params = itemImageLayout.getLayoutParams();
                        // Converts the screen height to dp, takes 4/15 of it with integer
                        // division, and converts back. For example, 1920 px at density 3 gives 640
                        // dp, then 2560/15 = 170 dp, then 510 px.
                        params.height=dp2px(px2dp(getScreenHeight())*4/15);
                        itemImageLayout.setLayoutParams(params);
                        //隐藏底部版权层
                        bottomLayout.setVisibility(View.GONE);
                        keyboardShown = true;
                    }
                    //新节点的底部位置 - 旧节点的底部位置 > 键盘阈值（说明键盘回缩）
                    else if(i3 - i7 > keyboardThreshold){
                        ViewGroup.LayoutParams params = itemImageLayout.getLayoutParams();
                        // Sets the image area back to 250 dp, which is 750 px at density 3.
                        params.height=dp2px(250);
                        itemImageLayout.setLayoutParams(params);
                        //显示底部版权层
                        bottomLayout.setVisibility(View.VISIBLE);
                        keyboardShown = false;
                    }
                }
            });
        }

        // Tall images use the tiled SubsamplingScaleImageView pair, and the rest use the
        // SimpleDraweeView pair. Each branch hides the other pair in both the card and the mirror.
        if (isLargeImage(dataEntity.image_width, dataEntity.image_height, ""+dataEntity.picture_id)) {
            searchItemImage.setVisibility(View.GONE);
            searchItemImage_s.setVisibility(View.VISIBLE);
            searchItemImage_s.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
            searchItemImage2.setVisibility(View.GONE);
            searchItemImage_s2.setVisibility(View.VISIBLE);
            searchItemImage_s2.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
            try {
                // Glide downloads the file itself rather than a bitmap, and both views then load
                // it by file URI. Only exceptions thrown while starting the request reach this
                // catch.
                Glide.with(BaseApplication.getInstance()).load( dataEntity.image_url)
                        .downloadOnly(new com.bumptech.glide.request.target.SimpleTarget(){
                            @Override
                            public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
                                applyImage((File) resource, glideAnimation);
                            }

                            // Shows the downloaded file in both large image views
                            public void applyImage(final File image, com.bumptech.glide.request.animation.GlideAnimation<? super File> glideAnimation) {
                                // Initial state: scale 1, centered on source point (0,0),
                                // orientation 0.
                                searchItemImage_s.setImage(ImageSource.uri(Uri.fromFile(image)), new ImageViewState(1.0f,new PointF(0, 0), 0));
                                searchItemImage_s2.setImage(ImageSource.uri(Uri.fromFile(image)), new ImageViewState(1.0f,new PointF(0, 0), 0));
                            }
                        });
            }catch (Exception e){
                e.printStackTrace();
            }

        }else {
            searchItemImage.setVisibility(View.VISIBLE);
            searchItemImage_s.setVisibility(View.GONE);
            searchItemImage2.setVisibility(View.VISIBLE);
            searchItemImage_s2.setVisibility(View.GONE);
            // The placeholder color is applied only when image_ave is non-empty. The images load
            // either way.
            if (!TextUtils.isEmpty(dataEntity.image_ave)) {
                AppUtils.setPlaceholderColor(dataEntity.image_ave, searchItemImage);
                AppUtils.setPlaceholderColor(dataEntity.image_ave, searchItemImage2);
            }
            ImageLoader.loadImage(dataEntity.image_url, searchItemImage);
            ImageLoader.loadImage(dataEntity.image_url, searchItemImage2);
        }

        closeShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // Dismisses only a popup that is currently showing; a null popup makes this a
                    // no-op.
                    if (popup != null && popup.isShowing()) {
                        popup.dismiss();
                    }
            }
        });

        popw_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                //show share panel
                EldevelImageListBean.DataEntity picture = dataEntity;
                if (picture != null) {
                    StringBuilder protg_sb = new StringBuilder();
                    try {
                        // The tag list is url-decoded and split on commas. Blank entries are
                        // skipped, and each tag gets "#" with a full-width comma between tags. For
                        // example, "a, ,b" gives "#a，#b". If the last entry is blank, the previous
                        // tag keeps its trailing comma.
                        String pto_tag_split [] = StringCodec.urlDecode(picture.pro_tag_list).split(",");
                        for (int p = 0; p < pto_tag_split.length; p++) {
                            if (TextUtils.isEmpty(pto_tag_split[p]) || TextUtils.isEmpty(pto_tag_split[p].trim())) {
                                continue;
                            }
                            if (p == pto_tag_split.length - 1) {
                                protg_sb.append("#"+ pto_tag_split[p]);
                            } else {
                                protg_sb.append("#"+ pto_tag_split[p] +"，");
                            }
                        }
                    }catch (Exception e){e.printStackTrace();}
                    // Tags and a full-width colon, then the decoded intro. For example,
                    // "#a，#b：text". Either part may be empty. The intro comes from dataEntity, not
                    // from the edited fields.
                    String shareContent = (TextUtils.isEmpty(protg_sb.toString()) ? "" : (protg_sb.toString()+"：") ) + (TextUtils.isEmpty(picture.picture_intro) ? "" : StringCodec.urlDecode(picture.picture_intro));
                    if (!TextUtils.isEmpty(shareContent)) {
                        // The clipboard is written, and the toast shown, only when some share text
                        // exists.
                        clipboard.setText(shareContent);
                        showToast("图片信息已为你复制到剪贴板");
                    }

                    // The permission request is asynchronous, so the capture below runs in this
                    // same call whatever the user answers.
                    requestStoragePermission();
                    // Captures the hidden mirror, which carries the edited text and the same
                    // image. An empty path leaves the popup open and shares nothing.
                    String imagepath =  ViewCapture.capture(resizeLayout);
                    if (!TextUtils.isEmpty(imagepath)) {
                          SharePopView.showSharePopw_Imagepath(shareContent,picture.image_url,"",imagepath);
                          if (popup != null && popup.isShowing()) {
                              popup.dismiss();
                          }
                    }
                }
            }
        });
    }

    /**
     * Both permissions are requested together, but only WRITE_EXTERNAL_STORAGE is checked.
     */
    private static String storagePermissions[] = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static void requestStoragePermission() {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getTopActivity(), storagePermissions, 1);
        }
    }

    /**
     * Format the time in milliseconds as mm:ss ("ms") or mm’ss”
     */
    public static String formatTime(long time, String format){
        String result = "";
        SimpleDateFormat sdf;
        // format must not be null, because the string switch throws before any try. Any other
        // value returns "".
        switch (format) {
            case "ms":
                // Formats in UTC and keeps only the minutes and seconds within
                // the hour. For example, 65,000 ms gives "01:05", and 3,725,000 ms wraps to
                // "02:05". The device time zone has no effect.
                sdf = new SimpleDateFormat("mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    result = sdf.format(time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "mm’ss”":
                // The ’ and ” characters are not pattern letters, so they print literally. For
                // example, 65,000 ms gives 01’05”.
                sdf = new SimpleDateFormat("mm’ss”");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    result = sdf.format(time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return result;
    }

   public UiUtils(){}
}
