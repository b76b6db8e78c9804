/*
 * Shows a full-screen comment box over the top activity and posts the typed text to the comment
 * endpoint. showCommentEditPopView checks login, builds whatever is missing, and has initView bind
 * the dismiss and send listeners to this call's arguments. The send path goes through sendComment.
 * On success it closes the window and then runs the caller's continuation. The dismiss listener
 * clears all three static fields, so the show after a dismiss rebuilds against the activity that
 * is then on top.
 */
package com.eldevel.yuntooapk.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.login_regist.LoginActivity;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.base.Continuable;
import com.eldevel.yuntooapk.bean.CreateCommentInfoBean;
import com.eldevel.yuntooapk.bean.parser.CreateCommentInfoBeanParser;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.request.ApiParams;

/**
 * One shared comment-input popup. The view and window are static; they are built on the first
 * show and dropped when the window is dismissed.
 */
public class CommentEditPopView {

    /**
     * The view is dropped together with the window and mPopwCommentET in the dismiss listener, so
     * the next show inflates it again.
     */
    private static View commentEditView;
    private static PopupWindow commentEditWindow;

    /**
     * Built once, when the class loads, from AppConfig.BASE_URL.
     */
    private static final String requestCreateCommentUrl = AppConfig.BASE_URL + "api/comment/";

    /**
     * This is null after a dismiss, which is why the send listener checks it before reading text.
     */
    private static EditText mPopwCommentET;

    /**
     * Requires login: otherwise it opens the login screen and shows nothing. The view and window
     * are built when none is kept, and listeners are rebound with the new arguments on every call.
     */
    public static void showCommentEditPopView(final String commentType, final String storyId,
                                         final String targetCommentId, final String resourceId,
                                         final Continuable onContinueRunnable) {
        if (!AppUtils.isLoggedIn()) {
            // Returns before anything is built, so a logged-out user never reaches the
            // continuation.
            UiUtils.startActivity(LoginActivity.class, new Intent());
            return;
        }
        if (commentEditView == null) {
            commentEditView = UiUtils.inflateView(R.layout.popw_comment_et);
        }
        if (commentEditWindow == null) {
            // The window is tied to the activity on top at creation. Because dismissal clears it,
            // each show after a dismiss uses the current top activity.
            commentEditWindow = new PopupWindow(UiUtils.getTopActivity());
            commentEditWindow.setOutsideTouchable(true);
            commentEditWindow.setFocusable(true);
            commentEditWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            // Full-screen size plus a translucent black background (alpha 0x88 of 0xFF) turns
            // everything around the input into a dimmed overlay. Being focusable lets the EditText
            // receive typing.
            commentEditWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            ColorDrawable cd = new ColorDrawable(0x88000000);
            commentEditWindow.setBackgroundDrawable(cd);
            commentEditWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clearing these makes a later closeWindow do nothing and forces the next show
                    // to rebuild with fresh listeners.
                    commentEditWindow = null;
                    commentEditView = null;
                    mPopwCommentET = null;
                }
            });
        }
        // Listeners are rebound on every call, before the content is set, because they capture
        // this call's ids and continuation rather than those of an earlier show.
        initView(commentEditView, commentType, storyId, targetCommentId, resourceId, onContinueRunnable);
        commentEditWindow.setContentView(commentEditView);
        // The cast requires the top activity to be a BaseActivity; any other activity raises
        // ClassCastException. Since the window fills the screen, BOTTOM gravity does not change
        // where it appears.
        commentEditWindow.showAtLocation(((BaseActivity) UiUtils.getTopActivity()).getContentView(), Gravity.BOTTOM, 0, 0);
    }

    private static void initView(View view, final String commentType, final String storyId,
                                 final String targetCommentId, final String resourceId,
                                 final Continuable onContinueRunnable) {
        view.findViewById(R.id.commentEditLayout).setBackgroundColor(UiUtils.getColor2(R.color.colorWhiteS));
        // Clicks that reach the root view, outside the input row, close the window.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWindow();
            }
        });
        InputMethodManager imm = (InputMethodManager) UiUtils.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        mPopwCommentET = (EditText) view.findViewById(R.id.commentEditText);
        mPopwCommentET.requestFocus();
        // The same view may be reused while the window is kept, so old text is cleared first.
        mPopwCommentET.setText("");
        // toggleSoftInput flips the keyboard state rather than forcing it open. If the keyboard is
        // already shown, this call hides it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);


        view.findViewById(R.id.commentButton_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopwCommentET != null) {
                    // Input is trimmed first. Empty or whitespace-only text sends nothing and
                    // leaves the window open.
                    String commentText = mPopwCommentET.getText().toString().trim();
                    if (!TextUtils.isEmpty(commentText)) {
                        sendComment(commentType, storyId, targetCommentId, resourceId, commentText, onContinueRunnable);
                    }
                }
            }
        });
    }

    private static void sendComment(String commentType, String storyId, String targetCommentId,
                                    String resoureId, String newCommentText,
                                    final Continuable onContinueRunnable) {
        // success 1 runs the continuation with null. success 0 shows the server message if it is
        // non-empty. Other values do nothing; network errors are logged and shown.
        Http.post(requestCreateCommentUrl, ApiParams.commentParams(commentType, storyId, targetCommentId, resoureId, newCommentText), new CreateCommentInfoBeanParser(), new Http.ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                // Guards against the parser yielding another type (ClassCastException) or null
                // (NullPointerException); either is only printed.
                try {
                    CreateCommentInfoBean commentInfoBean = (CreateCommentInfoBean) o;
                    if (1 == commentInfoBean.success) {
                        // Closes only once the comment has been created, so the typed text is kept otherwise.
                        closeWindow();
                        if (onContinueRunnable != null) {
                            onContinueRunnable.continueRunnable(null);
                        }
                    } else if (0 == commentInfoBean.success) {
                        String error_message = commentInfoBean.error_message;
                        if (!TextUtils.isEmpty(error_message)) {
                            UiUtils.showToast(error_message);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String s) {
                Logger.error(s);
                // The toast ignores the error text, and the window stays open with the typed
                // comment so the user can send again.
                UiUtils.showToast("评论失败");
            }

            @Override
            public void saveJson(String s) {

            }
        });
    }

    public static void closeWindow() {
        // Does nothing when no window exists or it is already hidden, so it can be called
        // whenever.
        if (commentEditWindow != null && commentEditWindow.isShowing()) {
            commentEditWindow.dismiss();
        }
    }
}
