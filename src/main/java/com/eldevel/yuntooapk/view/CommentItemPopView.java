/*
 * Lays an action overlay exactly over a tapped comment row, offering inspire, reply and report.
 * showCommentItemPopView checks login, builds the view and window once, and sizes the window to
 * the clicked view. initView binds each action to this call's comment id and continuation. Results
 * reach the caller through Continuable as a map whose "buttonName" tells which action fired;
 * inspire also adds the new update time and count. No dismiss listener is set, so the view and
 * window are kept and reused for later rows.
 */
package com.eldevel.yuntooapk.view;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.login_regist.LoginActivity;
import com.eldevel.yuntooapk.base.Continuable;
import com.eldevel.yuntooapk.bean.CommentInspireInfoBean;
import com.eldevel.yuntooapk.bean.parser.CommentInspireInfoBeanParser;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.request.ApiParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommentItemPopView {

    private static View commentItemView;
    private static PopupWindow commentItemWindow;

    /**
     * The id is appended unencoded, so "17" gives BASE_URL + "api/comment/17/inspire/" and an
     * empty id gives "api/comment//inspire/".
     */
    private static String requestCommentInspireUrl(String inspire_id) {
        String url = AppConfig.BASE_URL + "api/comment/" + inspire_id + "/inspire/";
        return url;
    }

    /**
     * Follows the same pattern: "17" gives BASE_URL + "api/comment/17/bad_report/".
     */
    private static String requestCommentReportUrl(String report_id) {
        String url = AppConfig.BASE_URL + "api/comment/" + report_id + "/bad_report/";
        return url;
    }


    public static void showCommentItemPopView(View clickedView, boolean isHideInspire, boolean isInspired,
                                         final String inspire_id,
                                         final Continuable onContinueRunnable) {
        // A null anchor returns even before the login check, so nothing opens.
        if (clickedView == null) {
            return;
        }
        if (!AppUtils.isLoggedIn()) {
            UiUtils.startActivity(LoginActivity.class, new Intent());
            return;
        }
        if (commentItemView == null) {
            commentItemView = UiUtils.inflateView(R.layout.popw_comment_item);
        }
        if (commentItemWindow == null) {
            // No context is passed; the window takes its window token from clickedView when it is
            // shown as a drop-down.
            commentItemWindow = new PopupWindow();
            commentItemWindow.setOutsideTouchable(true);
            // Unlike the edit popup, this window is not focusable. With a background set, touches
            // outside it dismiss it.
            ColorDrawable cd = new ColorDrawable(UiUtils.getColor2(R.color.colorWhiteST90));
            commentItemWindow.setBackgroundDrawable(cd);
        } else {
            // The existing window is hidden first so it can be resized and shown over the new row.
            closeWindow();
        }

        // Measured sizes are used, so a view that has not been measured yet gives a zero-sized
        // window.
        commentItemWindow.setWidth(clickedView.getMeasuredWidth());
        commentItemWindow.setHeight(clickedView.getMeasuredHeight());
        initView(commentItemView, isHideInspire, isInspired, inspire_id, onContinueRunnable);
        commentItemWindow.setContentView(commentItemView);
        // The negative y offset lifts the window by the row's own height so it covers the row
        // instead of hanging below it. A 120px row, for example, gives a 120px window shifted up
        // 120px.
        commentItemWindow.showAsDropDown(clickedView, 0, -clickedView.getMeasuredHeight());
    }

    private static void initView(View view, boolean isHideInspire, final boolean isInspired,
                                 final String commentId, final Continuable onContinueRunnable) {
        // Tapping the overlay outside the three actions closes it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWindow();
            }
        });
        YT_TextView mPopwCommentInspire = (YT_TextView) view.findViewById(R.id.popwComment_inspire);
        YT_TextView mPopwCommentReply = (YT_TextView) view.findViewById(R.id.popwComment_reply);
        YT_TextView mPopwCommentAccusal = (YT_TextView) view.findViewById(R.id.popwComment_accusal);

        // This only hides the inspire action; its click listener below is still bound.
        if (isHideInspire) {
            mPopwCommentInspire.setVisibility(View.GONE);
        } else {
            mPopwCommentInspire.setVisibility(View.VISIBLE);
        }
        mPopwCommentInspire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no comment id, no request is made and the window just closes.
                if (TextUtils.isEmpty(commentId)) {
                    closeWindow();
                } else {
                    // isInspired is the value captured at show time, not refreshed from the
                    // server.
                    if (isInspired) {
                        UiUtils.showToast("已经点亮了");
                    } else {
                        Http.post(requestCommentInspireUrl(commentId), ApiParams.commonParams(), new CommentInspireInfoBeanParser(), new Http.ResponseCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                try {
                                    CommentInspireInfoBean commentInspireInfoBean = (CommentInspireInfoBean) o;
                                    // Success 1 passes buttonName, updateTime and inspiredCount to
                                    // the continuation. Any other value shows error_message in a
                                    // toast.
                                    if (1 == commentInspireInfoBean.success) {

                                        if (onContinueRunnable != null) {
                                            Map<String, String> map = new HashMap<String, String>();
                                            map.put("buttonName", "点亮");
                                            map.put("updateTime", commentInspireInfoBean.data.update_time);
                                            // The count becomes a string by concatenation, for
                                            // example 5 becomes "5", since the map holds only
                                            // strings.
                                            map.put("inspiredCount", commentInspireInfoBean.data.inspired_count + "");
                                            onContinueRunnable.continueRunnable(map);
                                        }
                                    } else {
                                        UiUtils.showToast(commentInspireInfoBean.error_message);
                                    }
                                } catch (Exception e) {
                                    // Catches a failed cast, or a null data object when success is
                                    // 1.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(String s) {
                                Logger.error(s);
                            }

                            @Override
                            public void saveJson(String s) {

                            }
                        });
                    }

                    // Closes immediately without waiting for the response, including after the
                    // already-inspired toast. The continuation may therefore run after the overlay
                    // is gone.
                    closeWindow();
                }
            }
        });
        mPopwCommentAccusal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No empty-id check is made here, and an empty string is passed to
                // ApiParams.infoTextParams. onSuccess ignores the parsed bean, and the outcome is
                // read in saveJson instead.
                Http.post(requestCommentReportUrl(commentId), ApiParams.infoTextParams(""), new CommentInspireInfoBeanParser(), new Http.ResponseCallback() {
                    @Override
                    public void onSuccess(Object o) {

                    }

                    @Override
                    public void onError(String s) {
                        Logger.error(s);
                    }

                    @Override
                    public void saveJson(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // getInt throws JSONException when "success" is missing; it is caught
                            // below. The success toast is shown only when a continuation was
                            // given.
                            if (1 == jsonObject.getInt("success")) {
                                if (onContinueRunnable != null) {
                                    UiUtils.showToast("举报成功");
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("buttonName", "举报");
                                    onContinueRunnable.continueRunnable(map);
                                }
                            } else {
                                UiUtils.showToast(jsonObject.getString("error_message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                closeWindow();
            }
        });
        mPopwCommentReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reply makes no request; the caller acts on buttonName, for example by opening
                // its own input.
                if (onContinueRunnable != null) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("buttonName", "回复");
                    onContinueRunnable.continueRunnable(map);
                }
                closeWindow();
            }
        });
    }

    public static void closeWindow() {
        // Does nothing when the window was never built or is already hidden.
        if (commentItemWindow != null && commentItemWindow.isShowing()) {
            commentItemWindow.dismiss();
        }
    }
}
