/*
 * Lets a logged-in user attach an email address to the account in two network steps. The first
 * step is a GET to the email check endpoint; only if the address is free does a POST to the update
 * endpoint follow, carrying the email and password. Both steps start from submitEmail, after local
 * checks of the email format and, when the password row is shown, of the password. The password
 * row is visible only when the current user's is_password_none equals "0", and the same test
 * decides whether the password is checked. On success the cached user's EMAIL is updated, result
 * code 998 is set and the screen closes; onDestroy then notifies listeners if a user is logged in.
 */
package com.eldevel.yuntooapk.activity.login_regist;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.event.ContinueEvent;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.bean.RegistCheckBean;
import com.eldevel.yuntooapk.bean.parser.RegistCheckBeanParser;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.request.ApiParams;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**绑定邮箱*/
public class BindEmailActivity extends BaseActivity {
    private static final String EMAIL_CHECK_URL = AppConfig.BASE_URL + "api/member/email/";
    private static final String UPDATE_EMAIL_URL = AppConfig.BASE_URL + "api/member/update_email/";
    private ImageView backButton;
    private EditText emailEdit, pwdEdit;
    private View pwdLine;
    private TextView bindButton;
    private Animation shakeAnim;
    /**
     * Read from the launching intent in initData and used only in onDestroy, where it becomes the
     * answer of the posted ContinueEvent.
     */
    private boolean continueFlag;

    @Override
    protected void initData() {
        // Defaults to true when the caller passes no "continueFlag" extra.
        continueFlag = getIntent().getBooleanExtra("continueFlag", true);
    }

    @Override
    protected View createContentView() {
        return UiUtils.inflateView(R.layout.activity_bind_email);
    }

    @Override
    protected void initView() {
        emailEdit = (EditText) findViewById(R.id.et_email);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        bindButton = (TextView) findViewById(R.id.tv_bind);
        backButton = (ImageView) findViewById(R.id.backButton);
        pwdLine=findViewById(R.id.line_pwd);
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEmail();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only the string "0" shows the password row; any other value hides it. submitEmail
        // repeats this test to decide whether the password must pass isPasswordValid.
        if(AppUtils.getCurrentUser().is_password_none.equals("0")){
            pwdEdit.setVisibility(View.VISIBLE);
            pwdLine.setVisibility(View.VISIBLE);
        }else{
            pwdEdit.setVisibility(View.GONE);
            pwdLine.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The broadcast and event fire only when AppUtils.isLoggedIn() holds at teardown,
        // whichever button or path closed the screen. The event carries continueFlag, so listeners
        // get true when no extra was passed.
        if(AppUtils.isLoggedIn()){
            UiUtils.getContext().sendBroadcast(new Intent("USER_INFO_STATE"));
            EventBus.getDefault().post(new ContinueEvent() {
                @Override
                public boolean shouldContinue() {
                    return continueFlag;
                }
            });
        }
    }

    /**
     * 验证邮箱
     */
    private boolean isEmailValid(TextView editText){
        String email=editText.getText().toString().trim();
        if(TextUtils.isEmpty(email)||!email.matches("[\\w.-]+@[\\w-]+(\\.[\\w-]+)+"))
            return false;
        else
            return true;
    }

    /**按钮提交*/
    private void submitEmail() {
        // Loaded on the first press and reused for every later invalid field.
        if (shakeAnim == null)
            shakeAnim = AnimationUtils.loadAnimation(UiUtils.getContext(),R.anim.shake_anim);
        String email = emailEdit.getText().toString().trim();
        // The email is checked before the password, so only the first failing field gets a toast
        // and shakes.
        if (!isEmailValid(emailEdit)) {
            UiUtils.showToast("请输入正确的邮箱格式");
            emailEdit.startAnimation(shakeAnim);
            return;
        }else if(AppUtils.getCurrentUser().is_password_none.equals("0")&&!isPasswordValid(pwdEdit)){
            UiUtils.showToast(UiUtils.getString2(R.string.pwdErrorTip));
            pwdEdit.startAnimation(shakeAnim);
            return;
        }

        // The check reply goes through RegistCheckBeanParser and is read in onSuccess; this
        // request's saveJson does nothing.
        Http.get(EMAIL_CHECK_URL, ApiParams.emailParams(emailEdit.getText().toString().trim()),
                new RegistCheckBeanParser(), new Http.ResponseCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        try {
                            RegistCheckBean data = (RegistCheckBean) o;
                            // The update is sent only when the check succeeds and reports exist ==
                            // 0. For any other exist value the user is told the email is taken.
                            if (1 == data.success) {//邮箱校验成功
                                if (0 == data.result.exist) {//该邮箱尚未被注册
                                    // No parser is passed, and this onSuccess is empty; the
                                    // update's outcome is read from the raw JSON handed to
                                    // saveJson. The email is read from the field again, so it is
                                    // whatever the field holds when the check answers.
                                    Http.post(UPDATE_EMAIL_URL,
                                            ApiParams.emailPasswordParams(emailEdit.getText().toString().trim(), pwdEdit.getText().toString().trim()), null, new Http.ResponseCallback() {
                                                @Override
                                                public void onSuccess(Object o) {

                                                }

                                                @Override
                                                public void onError(String ex) {
                                                    UiUtils.showToast("连接异常，请求失败");
                                                }

                                                @Override
                                                public void saveJson(String json) {
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(json);
                                                        // success is compared as the string "1"; a missing
                                                        // key or an unparsable body lands in the catch and
                                                        // shows the generic failure toast.
                                                        if ("1".equals(jsonObject.getString("success"))) {
                                                            UiUtils.showToast("修改成功");
                                                            AppUtils.getCurrentUser().EMAIL=emailEdit.getText().toString().trim();
                                                            // 998 is the result code the caller receives for a
                                                            // finished email bind; the in-memory user already
                                                            // holds the new EMAIL when the screen closes.
                                                            setResult(998);
                                                            finishWithAnimation();
                                                        }else{
                                                            UiUtils.showToast("修改失败："+jsonObject.getString("error_message"));
                                                        }
                                                    } catch (Exception e) {
                                                        UiUtils.showToast("修改失败，信息异常");
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                } else {
                                    UiUtils.showToast("该邮箱已被注册");
                                    emailEdit.startAnimation(shakeAnim);
                                }
                            } else {//报错信息返回
                                // An empty or missing server message falls back to a fixed text.
                                UiUtils.showToast(TextUtils.isEmpty(data.error_message) ? "邮箱校验异常" : data.error_message);
                            }
                        } catch (Exception e) {
                            // A failed cast, or a null result object while reading exist, ends
                            // here with a generic toast.
                            e.printStackTrace();
                            UiUtils.showToast("邮箱校验异常，获取信息错误");
                        }
                    }
                    @Override
                    public void onError(String e) {
                        UiUtils.showToast("连接异常，修改失败");
                    }
                    @Override
                    public void saveJson(String json) {

                    }
                });

    }

    /**
     * 验证密码
     */
    private boolean isPasswordValid(TextView editText){
        // Must be 6 to 16 word characters after trimming: "abc123" passes, while "abc12" (five
        // characters) and "abc 123" (inner space) fail.
        String pwd=editText.getText().toString().trim();
        if(TextUtils.isEmpty(pwd)||!pwd.matches("\\w{6,16}"))
            return false;
        else
            return true;
    }
}
