/*
 * Static helpers shared across the app: session and preference access, a detail-page URL builder,
 * and toggles for following users or tags, liking or collecting stories, and collecting pictures.
 * Each toggle posts through Http.fetchRaw and reports through a ResultCallback. It reads the
 * outcome from the raw JSON handed to saveJson, not from onSuccess, and reports false on network
 * errors or unparsable replies. The set* dispatchers pick the add or remove request from a
 * boolean. The remaining helpers format dates and strings, run fade and palette-driven view
 * effects, wire a long-press save panel, show a bottom dialog, and open search or topic screens by
 * passing string maps to UiUtils.startActivity.
 */
package com.eldevel.yuntooapk.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.SearchActivity;
import com.eldevel.yuntooapk.activity.TopicActivity;
import com.eldevel.yuntooapk.base.AnimationEndListener;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.base.BaseApplication;
import com.eldevel.yuntooapk.base.Continuable;
import com.eldevel.yuntooapk.bean.UserInfo;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.request.ApiParams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 程序内常用的方法工具类
 */
public class AppUtils {

    // 是否登录
    public static boolean isLoggedIn() {
        // Logs only whether the session key is present, never its value; an empty or null key
        // counts as logged out.
        Logger.debug("sessionKey  --> " + (TextUtils.isEmpty(BaseApplication.getUserInfo().SESSION_KEY) ? "empty" : "set"));
        return !TextUtils.isEmpty(BaseApplication.getUserInfo().SESSION_KEY);
    }

    // 获取当前用户信息
    public static UserInfo.MyInfo getCurrentUser() {
        // Thin delegations to BaseApplication, which owns the session state these helpers read.
        return BaseApplication.getUserInfo();
    }

    // 获取用户信息
    public static UserInfo.MyInfo getUserInfo(String userId) {
        return BaseApplication.loadUserInfo(userId);
    }

    // 注销
    public static void logout() {
        BaseApplication.logout();
    }

    /**
     * Cached on first use by getPrefs and shared by every caller; buildDetailUrl keeps the
     * persistent client UUID here.
     */
    private static SharedPreferences prefs;

    /**
     * Lazily opens the private preferences file the first time it is asked for, so
     * UiUtils.getContext() must already return a usable context by then.
     */
    public static SharedPreferences getPrefs() {
        if (prefs == null)
            prefs = UiUtils.getContext().getSharedPreferences("eldevelArt",
                    Context.MODE_PRIVATE);
        return prefs;
    }

    /**
     * 构建URL.
     */
    public static String buildDetailUrl(String id, String galleryId) {
        // An empty session key or version name becomes an empty query value rather than the text
        // "null", so a logged-out user still gets a well-formed URL.
        String sessionKey = AppUtils.getCurrentUser().SESSION_KEY;
        String uuid = AppUtils.getPrefs().getString("ytart_UUID", "");
        // The UUID is created once, then persisted with commit, which writes synchronously. Every
        // later call reuses it, so all detail URLs from this install carry the same uuid.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            AppUtils.getPrefs().edit().putString("ytart_UUID", uuid).commit();
        }

        // A version code of 0 is sent as an empty build_version value instead of "0".
        int versionCode = PackageUtil.getVersionCode();
        String versionName = PackageUtil.getVersionName();
        StringBuilder result = new StringBuilder();
        result.append("https://h5.artapp.example/h5_index/detail.html?").append("id=").append(id).append("&gallery_id=").append(galleryId)
                .append("&session_key=").append(TextUtils.isEmpty(sessionKey) ? "" : sessionKey)
                .append("&uuid=").append(TextUtils.isEmpty(uuid) ? "" : uuid)
                .append("&client_version=").append(TextUtils.isEmpty(versionName) ? "" : versionName)
                .append("&build_version=").append(versionCode == 0 ? "" : versionCode)
                .append("&client_type=").append(5);
        return result.toString();
    }

    public static String intToString(int num) {
        return num + "";
    }

    /**
     * 关注
     */
    public static void subscribe(String id, final ResultCallback callback) {
        // All five fields of the response go through saveJson. onSuccess is left empty, so callers
        // receive exactly one onSuccessResult, from saveJson or onError.
        Http.fetchRaw(AppConfig.BASE_URL + "api/member/subscribe/", ApiParams.followParams(id), new Http.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(String msg) {
                Logger.error(msg);
                if (null != callback) callback.onSuccessResult(false);
            }

            @Override
            public void saveJson(String cacheStr) {
                // Callers may pass a null callback for this path; onError makes the same
                // check.
                if (null != callback) {
                    try {
                        JSONObject obj = new JSONObject(cacheStr);
                        // A reply without an integer "success" field throws JSONException and
                        // falls into the catch, which reports false.
                        if (obj.getInt("success") == 1)
                            callback.onSuccessResult(true);
                        else
                            callback.onSuccessResult(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onSuccessResult(false);
                    }
                }
            }
        });
    }

    /**
     * 取消关注
     */
    public static void unsubscribe(String id, final ResultCallback callback) {
        // Mirrors subscribe against the de_subscribe endpoint with the same parameters. A success
        // value of 1 means the unfollow went through, and the callback receives true.
        Http.fetchRaw(AppConfig.BASE_URL + "api/member/de_subscribe/", ApiParams.followParams(id), new Http.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(String msg) {
                Logger.error(msg);
                if (null != callback) callback.onSuccessResult(false);
            }

            @Override
            public void saveJson(String cacheStr) {
                if (null != callback) {
                    try {
                        JSONObject obj = new JSONObject(cacheStr);
                        if (obj.getInt("success") == 1)
                            callback.onSuccessResult(true);
                        else
                            callback.onSuccessResult(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onSuccessResult(false);
                    }
                }
            }
        });
    }

    /**
     * 关注或取消关注
     */
    public synchronized static void setSubscribed(String id, final boolean follow,
                                                  final ResultCallback callback) {
        // The class lock covers only choosing and starting the request; it does not wait for the
        // reply or order the callbacks that follow.
        if (follow)
            subscribe(id, callback);
        else
            unsubscribe(id, callback);
    }

    /**
     * 赞一个图集动态
     */
    public static void inspireStory(String id, final ResultCallback callback) {
        // On success, the callback receives true and then the updated "total" count from the same
        // reply, in that order; failures report only false and never call successTotal.
        Http.fetchRaw(AppConfig.BASE_URL + "api/story/" + id + "/inspire", ApiParams.commonParams(), new Http.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(String msg) {
                Logger.error(msg);
                if (null != callback) callback.onSuccessResult(false);
            }

            @Override
            public void saveJson(String cacheStr) {
                if (null != callback) {
                    try {
                        JSONObject obj = new JSONObject(cacheStr);
                        // The reply is parsed a second time just to read "total", so both reads
                        // see the same JSON text.
                        if (obj.getInt("success") == 1) {
                            callback.onSuccessResult(true);
                            callback.successTotal(new JSONObject(cacheStr).getInt("total"));
                        } else
                            callback.onSuccessResult(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onSuccessResult(false);
                    }
                }
            }
        });
    }

    /**
     * 取消赞图集动态
     */
    public static void deinspireStory(String id, final ResultCallback callback) {
        // Same reply handling as inspireStory, including the follow-up successTotal call, against
        // the deinspire endpoint.
        Http.fetchRaw(AppConfig.BASE_URL + "api/story/" + id + "/deinspire/", ApiParams.commonParams(), new Http.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(String msg) {
                Logger.error(msg);
                if (null != callback) callback.onSuccessResult(false);
            }

            @Override
            public void saveJson(String cacheStr) {
                if (null != callback) {
                    try {
                        JSONObject obj = new JSONObject(cacheStr);
                        if (obj.getInt("success") == 1) {
                            callback.onSuccessResult(true);
                            callback.successTotal(new JSONObject(cacheStr).getInt("total"));
                        } else
                            callback.onSuccessResult(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onSuccessResult(false);
                    }
                }
            }
        });
    }

    /**
     * 赞或取消赞图集动态
     */
    public synchronized static void setInspired(String id, final boolean collect,
                                                final ResultCallback callback) {
        // The collect flag picks between like and unlike; as with setSubscribed, the lock is held
        // only while the request starts.
        if (collect)
            inspireStory(id, callback);
        else
            deinspireStory(id, callback);
    }

    /**
     * 收藏图集动态
     */
    public synchronized static void setCollected(String id, final boolean collect,
                                                 final ResultCallback callback) {
        // Both directions hit the same collect endpoint and differ only in the cancel flag:
        // collect=true sends "0" and collect=false sends "1".
        String isCancel = collect ? "0" : "1" + "";
        Http.fetchRaw(AppConfig.BASE_URL + "api/story/" + id + "/collect/", ApiParams.cancelParams(isCancel), new Http.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(String msg) {
                Logger.error(msg);
                if (null != callback) callback.onSuccessResult(false);
            }

            @Override
            public void saveJson(String cacheStr) {
                if (null != callback) {
                    try {
                        JSONObject obj = new JSONObject(cacheStr);
                        if (obj.getInt("success") == 1) {
                            callback.onSuccessResult(true);
                            // The updated count goes to successTotal only after true has been
                            // reported.
                            callback.successTotal(new JSONObject(cacheStr).getInt("total"));
                        } else
                            callback.onSuccessResult(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onSuccessResult(false);
                    }
                }
            }
        });
    }

    // 格式化发布时间
    public static String formatTimeAgo(String publishTime) {
        // The server's current time is used as the reference clock, and the device clock is the
        // fallback when that string is missing or unparsable.
        String current = BaseApplication.getCurrentDate(); // 服务器当前时间
        String formatTime = "";
        if (TextUtils.isEmpty(publishTime)) {
            return "";
        }
        // The pattern uses kk, hours 1 to 24. Both the server time and publishTime must match it,
        // or parsing fails.
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd kk:mm:ss");
        Date serverDate = null;
        try {
            serverDate = sdf.parse(current);
            Logger.debug("服务器时间: --> " + serverDate.toString());

        } catch (ParseException e2) {
            e2.printStackTrace();
        }
        // From here on serverDate is never null, so the "uncertain time" branch below is reached
        // only when publishTime fails to parse.
        if (serverDate == null) {
            serverDate = new Date();
        }

        Date publicDate = null;
        try {
            publicDate = sdf.parse(publishTime);
            Logger.debug("更新时间: --> " + publicDate.toString());
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        if (serverDate != null && publicDate != null) {
            GregorianCalendar publishGC = new GregorianCalendar();
            GregorianCalendar currentGC = new GregorianCalendar();
            publishGC.setTime(serverDate);
            currentGC.setTime(publicDate);
            long day2 = publishGC.getTimeInMillis();
            long day1 = currentGC.getTimeInMillis();
            // Millisecond difference divided by 3.6e6 ms per hour, then by 24, gives fractional
            // days. A gap of 1.8e8 ms gives 50 hours, about 2.083 days.
            double d = (day2 - day1) / 3.6E06 / 24.0;
            Logger.debug("天数 --> " + d);

            SimpleDateFormat sdf2 = new SimpleDateFormat(
                    "yyyy年MM月dd日");
            // The returned text is the publish date in year-month-day form with Chinese unit
            // characters, whatever the difference computed above.
            formatTime = sdf2.format(publicDate);

            if (TextUtils.isEmpty(formatTime)) {
                formatTime = "";
            }
        } else {
            // Shown when publishTime cannot be parsed; the text means "uncertain point in time".
            formatTime = "不确定的时间点";

        }
        return formatTime;
    }

    public static int daysBetween(long publishTime, long currentTime) {
        // Converts the millisecond difference to hours, then truncates days toward zero. A 36-hour
        // gap returns 1, a 23-hour gap returns 0, and a gap of minus 36 hours returns -1.
        double d = (publishTime - currentTime) / (60 * 60 * 1000d);
        if (d == 0) {
            return 0;
        }
        return (int) (d / 24);
    }

    public static String formatChineseDate(String date) {
        String chineseDate = null;
        if (date != null) {
            // Expects at least three dash-separated parts, and a third part of two or more
            // characters. Only its first two characters, the day digits, are kept, so any trailing
            // time text is dropped. A null date returns null.
            String dateTemp[] = date.split("-");
            chineseDate = dateTemp[0] + "年" + dateTemp[1] + "月" + dateTemp[2].substring(0, 2) + "日";
        }
        return chineseDate;
    }

    // 设置占位图颜色
    public static void setPlaceholderColor(String backgroundColor, SimpleDraweeView draweeView) {
        try {
            // Empty values, the literal "null" and "0" fall to the default color branch. Strings
            // without a 0x or 0X prefix also keep the default color, because only prefixed hex is
            // parsed.
            if (!TextUtils.isEmpty(backgroundColor) && !"null".equals(backgroundColor) && !"0".equals(backgroundColor)) {
                int color = UiUtils.getColor2(R.color.colorWhiteS);
                if (backgroundColor.startsWith("0x") || backgroundColor.startsWith("0X")) {
                    try {
                        String colorString = backgroundColor.substring(2);
                        // Six-digit hex values have no alpha byte, so subtracting 0x1000000 wraps
                        // them to opaque ARGB: "0xFFFFFF" parses to 0x00FFFFFF, and 0x00FFFFFF -
                        // 0x01000000 = -1 = 0xFFFFFFFF, opaque white.
                        color = Integer.parseInt(colorString, 16) - 0x1000000;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // A prefix followed by non-hex text hits the NumberFormatException above and still
                // sets the default color here.
                draweeView.getHierarchy().setPlaceholderImage(new ColorDrawable(color));
            } else {
                draweeView.getHierarchy().setPlaceholderImage(new ColorDrawable(UiUtils.getColor2(R.color.colorWhiteS)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    // 设置关注按钮样式
    public static void setSubscribeButton(TextView subscribeButton, boolean followState) {
        // Both states use the same text color. They differ in label and in the selected flag,
        // which lets state-list drawables on the button change its look.
        if (followState) {
            subscribeButton.setText(UiUtils.getString2(R.string.subscribeText));
            subscribeButton.setTextColor(UiUtils.getColor2(R.color.colorBlack4));
            subscribeButton.setSelected(true);
        } else {
            subscribeButton.setText(UiUtils.getString2(R.string.subscribeText_add));
            subscribeButton.setTextColor(UiUtils.getColor2(R.color.colorBlack4));
            subscribeButton.setSelected(false);
        }

    }

    /**
     * An empty search key opens nothing. The page index is passed as a string under the key
     * "pagerIndex", which the search screen must read by that name.
     */
    public static void openSearch(String key, int pageIndex) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        try {
            Map<String, String> params = new HashMap<>();
            params.put("key", key);
            params.put("pagerIndex", pageIndex + "");
            // 跳转到结果页
            UiUtils.startActivity(SearchActivity.class, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    // 消失动画
    public static void fadeOut(final View fadeOutView) {
        // Starts from the view's current alpha, so a fade that interrupts another one continues
        // from where it is rather than jumping.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(fadeOutView, "alpha", fadeOutView.getAlpha(), 0);
        final ObjectAnimator finalAlphaAnim = alphaAnim;
        alphaAnim.addListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is set to GONE only after the animation ends, so it keeps taking layout
                // space during the 300 ms fade. Removing the listeners afterwards leaves the
                // animator holding no callback to the view.
                fadeOutView.setVisibility(View.GONE);
                finalAlphaAnim.removeAllListeners();
            }
        });
        alphaAnim.setDuration(300).start();

    }

    public static String getDayOfMonth() {
        String day = "";
        try {
            Calendar now = Calendar.getInstance();
            int num = now.get(Calendar.DAY_OF_MONTH);
            // Zero-pads single-digit days so the result is always two characters: day 7 gives "07"
            // and day 23 gives "23".
            if (num < 10) {
                day = 0 + "" + num;
            } else {
                day = num + "";
            }
        } catch (Exception e) {

        }
        return day;
    }

    // 显示动画
    public static void fadeIn(final View fadeInView) {
        // Counterpart of fadeOut: animates alpha from its current value to 1 over 300 ms and
        // applies VISIBLE when the animation ends.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(fadeInView, "alpha", fadeInView.getAlpha(), 1);
        final ObjectAnimator finalAlphaAnim = alphaAnim;
        alphaAnim.addListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fadeInView.setVisibility(View.VISIBLE);
                finalAlphaAnim.removeAllListeners();
            }
        });
        alphaAnim.setDuration(300).start();

    }


    /**
     * 关注标签
     */
    public static void subscribeTag(String id,
                                    final ResultCallback callback) {
        // The reply's "data" text is parsed as its own object. An is_cancel value of 0 means the
        // tag is now followed and is reported as true.
        Http.fetchRaw(AppConfig.BASE_URL + "api/picture/tag/" + id + "/subscribe/",
                ApiParams.commonParams(), new Http.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(String msg) {
                Logger.error(msg);
                if (null != callback) callback.onSuccessResult(false);
            }

            @Override
            public void saveJson(String cacheStr) {
                if (null != callback) {
                    try {
                        JSONObject obj = new JSONObject(cacheStr);
                        if (obj.getInt("success") == 1) {
                            JSONObject data = new JSONObject(new JSONObject(cacheStr).getString("data"));
                            callback.onSuccessResult(data.getInt("is_cancel") == 0);
                        } else
                            callback.onSuccessResult(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onSuccessResult(false);
                    }
                }
            }
        });
    }

    /**
     * 取消关注标签
     */
    public static void unsubscribeTag(String id,
                                      final ResultCallback callback) {
        // The reverse check of subscribeTag: true is reported when is_cancel is non-zero, meaning
        // the follow was removed.
        Http.fetchRaw(AppConfig.BASE_URL + "api/picture/tag/" + id + "/de_subscribe/",
                ApiParams.commonParams(), new Http.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(String msg) {
                Logger.error(msg);
                if (null != callback) callback.onSuccessResult(false);
            }

            @Override
            public void saveJson(String cacheStr) {
                if (null != callback) {
                    try {
                        JSONObject obj = new JSONObject(cacheStr);
                        if (obj.getInt("success") == 1) {
                            JSONObject data = new JSONObject(new JSONObject(cacheStr).getString("data"));
                            // A success reply whose data says is_cancel == 0 reports false, so
                            // true always means the tag is no longer followed.
                            callback.onSuccessResult(data.getInt("is_cancel") != 0);
                        } else
                            callback.onSuccessResult(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onSuccessResult(false);
                    }
                }
            }
        });
    }

    /**
     * 关注标签
     */
    public static void setTagSubscribed(String id, final boolean follow,
                                        final ResultCallback callback) {
        // The callback's boolean means "this request took effect" in both branches, not "the tag
        // is now followed".
        if (follow)
            subscribeTag(id, callback);
        else
            unsubscribeTag(id, callback);
    }

    /**
     * 收藏作品
     */
    public static void collectPicture(String id, String dbRef,
                                      final ResultCallback callback) {
        // The dbRef value is sent with both collect and de_collect, so the caller must pass the
        // same reference for a picture in both directions.
        Http.fetchRaw(AppConfig.BASE_URL + "api/picture/" + id + "/collect/", ApiParams.dbRefParams(dbRef),
                new Http.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(String msg) {
                Logger.error(msg);
                if (null != callback) callback.onSuccessResult(false);
            }

            @Override
            public void saveJson(String cacheStr) {
                if (null != callback) {
                    try {
                        JSONObject obj = new JSONObject(cacheStr);
                        if (obj.getInt("success") == 1) {
                            JSONObject data = new JSONObject(new JSONObject(cacheStr).getString("data"));
                            // An is_cancel of 0 means the picture is now collected and reports
                            // true.
                            callback.onSuccessResult(data.getInt("is_cancel") == 0);
                        } else
                            callback.onSuccessResult(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onSuccessResult(false);
                    }
                }
            }
        });
    }

    /**
     * 取消收藏作品
     */
    public static void uncollectPicture(String id, String dbRef,
                                        final ResultCallback callback) {
        Http.fetchRaw(AppConfig.BASE_URL + "api/picture/" + id + "/de_collect/", ApiParams.dbRefParams(dbRef),
                new Http.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(String msg) {
                Logger.error(msg);
                if (null != callback) callback.onSuccessResult(false);
            }

            @Override
            public void saveJson(String cacheStr) {
                if (null != callback) {
                    try {
                        JSONObject obj = new JSONObject(cacheStr);
                        if (obj.getInt("success") == 1) {
                            JSONObject data = new JSONObject(new JSONObject(cacheStr).getString("data"));
                            // True here means the collection was removed (is_cancel non-zero),
                            // matching unsubscribeTag's convention.
                            callback.onSuccessResult(data.getInt("is_cancel") != 0);
                        } else
                            callback.onSuccessResult(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onSuccessResult(false);
                    }
                }
            }
        });
    }

    /**
     * 收藏作品
     */
    public static void setPictureCollected(String id, String dbRef, final boolean collect,
                                           final ResultCallback callback) {
        if (collect) {
            collectPicture(id, dbRef, callback);
        } else {
            uncollectPicture(id, dbRef, callback);
        }
    }

    // 设置图片长按保存按钮层
    public static void bindImageButtons(View rootView, final View imageView, final String imgurl) {

        // rootView must contain all four of these ids; a missing one makes the later listener
        // setup fail with a null reference. The panel starts hidden.
        final FrameLayout btnLl = (FrameLayout) rootView.findViewById(R.id.imagevp_btn_ll);
        final LinearLayout btnGroup = (LinearLayout) rootView.findViewById(R.id.imagevp_btngroup);
        final View saveButton = rootView.findViewById(R.id.imagevp_save);
        final View cancelButton = rootView.findViewById(R.id.imagevp_cancel);
        btnLl.setVisibility(View.GONE);

        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                saveButton.setBackgroundResource(R.drawable.shape_button_bg);
                cancelButton.setBackgroundResource(R.drawable.shape_button_bg);
                // 设置拦截事件
                ((BaseActivity) UiUtils.getTopActivity()).setPendingCallback(new Continuable() {
                    @Override
                    public void continueRunnable(Map<String, String> params) {
                        if (btnLl.getVisibility() == View.VISIBLE) {
                            btnLl.setVisibility(View.GONE);
                        }
                    }
                });
                btnLl.setVisibility(View.VISIBLE);
                // Slides the button group up from one full height of itself below its resting
                // place to its place over 300 ms.
                TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
                animation.setDuration(300);
                btnGroup.startAnimation(animation);
                // Returning true consumes the long press, so no click event on the image follows
                // it.
                return true;
            }
        });

        // Tapping the overlay outside the buttons dismisses the panel.
        btnLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnLl.setVisibility(View.GONE);
            }
        });
        // 保存到本地,直接用网络图片路径

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Http.download(imgurl, new com.vincestyling.netroid.Listener<byte[]>() {
                    @Override
                    public void onSuccess(byte[] data) {
                        // The extension is the four characters starting at the last dot:
                        // ".../pic.jpg" gives ".jpg". The URL therefore needs at least three
                        // characters after its last dot, or substring throws.
                        String imagePathStr = FileUtils.getRootPath() + "image" + File.separator + FileUtils.getFileName(imgurl) +
                                imgurl.substring(imgurl.lastIndexOf("."), imgurl.lastIndexOf(".") + 4);
                        FileUtils.saveStream(new ByteArrayInputStream(data), imagePathStr, true);
                        // The toast tells the user the image was saved under the app's image
                        // folder.
                        UiUtils.showColoredToast("图片已经保存在：“ artapp/image/ ” 目录下", R.color.colorGray);
                    }
                });
                // The panel hides right away, before the download finishes; the toast appears
                // later, only if the download succeeds.
                btnLl.setVisibility(View.GONE);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnLl.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Never returns null. A null argument becomes "null" through String.valueOf and is then mapped
     * to "", as is the literal string "null".
     */
    public static String toSafeString(Object obj) {
        String value = null;
        if (obj instanceof String) {
            value = (String) obj;
        } else {
            value = String.valueOf(obj);
        }
        if (value != null && value.equals("null")) {
            value = "";
        }
        return (TextUtils.isEmpty(value) ? "" : value);
    }

    /**
     * 回调接口
     */
    public interface ResultCallback {
        /**
         * Called once per request with the toggle outcome. Parse failures and network errors also
         * arrive here as false.
         */
        void onSuccessResult(boolean value);

        /**
         * Called only by the story like, unlike and collect calls, right after
         * onSuccessResult(true), with the count the server returned.
         */
        void successTotal(int total);
    }

    // 底部弹出菜单
    public static void showBottomDialog(
            String positiveTxt,
            final View.OnClickListener positiveListener,
            String negativeTxt,
            final View.OnClickListener negativeListener) {
        View view = UiUtils.inflateView(R.layout.dialog_bottom_view);
        final TextView confirm = (TextView) view.findViewById(R.id.confirmButton);
        // Empty button texts fall back to "确认" (confirm) and "取消" (cancel).
        confirm.setText(TextUtils.isEmpty(positiveTxt) ? "确认" : positiveTxt);
        final TextView cancel = (TextView) view.findViewById(R.id.cancelButton);
        cancel.setText(TextUtils.isEmpty(negativeTxt) ? "取消" : negativeTxt);
        // Both buttons get a fixed width of 95% of the screen width, with height wrapped to their
        // content.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (UiUtils.getScreenWidth() * 0.95),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        confirm.setLayoutParams(lp);
        cancel.setLayoutParams(lp);
        // Built on the current top activity with a transparent style, so it must be called while
        // an activity is in the foreground.
        final AlertDialog dialog = new AlertDialog.Builder(UiUtils.getTopActivity(), R.style.transparentDialog).create();
        dialog.setView(view, 0, 0, 0, 0);
        // 点击回调
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs before dismiss and receives the button that was
                // tapped. A null listener just closes the dialog.
                if (positiveListener != null) {
                    positiveListener.onClick(confirm);
                }

                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // 点击回调
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(cancel);
                }


                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Gravity and the window animation are set before show(), so the dialog opens anchored to
        // the bottom with that animation.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialogAnimation);
        dialog.show();
    }


    public static void applyPaletteBackground(String imagePath, final View... views) {
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(imagePath))
                .setProgressiveRenderingEnabled(true)
                .build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // The decoded image is delivered through CallerThreadExecutor, so onNewResultImpl runs on
        // whichever thread the pipeline finishes on.
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(request, UiUtils.getContext());
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(final Bitmap bitmap) {
                // Palette runs asynchronously, after this callback has returned, so it works on an
                // independent ARGB_8888 copy of the bitmap rather than on the pipeline's own
                // bitmap.
                Palette.from(bitmap.copy(Bitmap.Config.ARGB_8888, false)).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(@NonNull Palette palette) {
                        // Used when the image has no dark vibrant swatch. Adding 0xff000000 gives
                        // it full alpha, so the fallback background is opaque gray 0xFF6C6C6C.
                        int defaultColor = 0x6C6C6C;
                        int color = 0xff000000 + palette.getDarkVibrantColor(defaultColor);
                        Logger.debug(Integer.toHexString(color));
                        // Every view passed in gets the same color; with no views given, nothing
                        // is changed.
                        for (int i = 0; i < views.length; i++) {
                            views[i].setBackgroundColor(color);
                        }

                    }
                });
            }

            // Load failures are ignored and leave the views' backgrounds as they were.
            @Override
            public void onFailureImpl(DataSource dataSource) {
            }
        }, CallerThreadExecutor.getInstance());
    }

    /**
     * Nothing opens without a load URL. Title and topic id are URL-decoded before being passed on;
     * the load URL and cover are passed unchanged.
     */
    public static void openTopic(String loadUrl, String title, String cover, String topicId) {
        if (!TextUtils.isEmpty(loadUrl)) {
            Map<String, String> params = new HashMap<>();
            params.put("loadUrl", loadUrl);
            params.put("title", StringCodec.urlDecode(title));
            params.put("cover", cover);
            params.put("id", StringCodec.urlDecode(topicId));
            UiUtils.startActivity(TopicActivity.class, params);
        }

    }

    /**
     * -1 is the default, so any exception from FileUtils.getExhibitionStatus is shown as not
     * started.
     */
    public static String getExhibitionStatus(String startTime, String endTime, String currentDate) {
        int status = -1;
        try {
            status = FileUtils.getExhibitionStatus(startTime, endTime, currentDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String result = "";
        // 0 maps to "进行中" (in progress), negative values to "未开始" (not started), and positive
        // values to "已结束" (ended).
        if (status == 0) {
            result = "进行中";
        } else if (status < 0) {
            result = "未开始";
        } else {
            result = "已结束";
        }
        return result;
    }
}
