/*
 * Binds a phone number to the logged-in account. The user first asks for an SMS code: the get-code
 * button validates the number and sends a GET. On a success reply it disables itself for a
 * 60-second countdown, which is held in countdownAnimator. Pressing bind validates the code, the
 * number and, when the password row is shown, the password. It then sends a GET to the phone check
 * endpoint and, if that reports success, a POST to the update endpoint with phone, code and
 * password. A successful update stores the phone on the cached user, sets RESULT_OK and finishes;
 * onDestroy stops the countdown and notifies listeners if a user is logged in.
 */
package com.eldevel.yuntooapk.activity.login_regist;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.event.ContinueEvent;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.bean.RegistCheckBean;
import com.eldevel.yuntooapk.bean.parser.RegistCheckBeanParser;
import com.eldevel.yuntooapk.bean.parser.UserInfoParser;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.request.ApiParams;

import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**绑定手机号*/
public class BindPhoneActivity extends BaseActivity {
    private final String VERIFY_CODE_URL = AppConfig.BASE_URL + "api/verify_code";
    private final String UPDATE_PHONE_URL = AppConfig.BASE_URL + "api/member/update_phone";
    private final String PHONE_CHECK_URL=AppConfig.BASE_URL + "api/member/phone_check/";
    private ImageView backButton;
    private EditText phoneEdit, codeEdit,pwdEdit;
    private TextView getCodeButton;
    private TextView bindButton;
    private Animation shakeAnim;
    private View pwdLine;
    /**
     * Taken from the launching intent and returned by the ContinueEvent posted in onDestroy.
     */
    private boolean continueFlag;
    /**
     * Holds the running countdown so onDestroy can cancel it; it stays null until a code has been
     * sent successfully.
     */
    private ValueAnimator countdownAnimator;

    @Override
    protected void initData() {
        // Defaults to true when the caller passes no "continueFlag" extra.
        continueFlag = getIntent().getBooleanExtra("continueFlag", true);
    }

    @Override
    protected View createContentView() {
        return UiUtils.inflateView(R.layout.activity_bind_phone);
    }

    @Override
    protected void initView() {
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        codeEdit = (EditText) findViewById(R.id.et_yzm);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        bindButton = (TextView) findViewById(R.id.tv_bind);
        getCodeButton = (TextView) findViewById(R.id.tv_get_yzm);
        backButton = (ImageView) findViewById(R.id.backButton);
        pwdLine=findViewById(R.id.line_pwd);

        // Only "0" shows the password row, and submitBind uses the same test to decide whether the
        // password is validated.
        if(AppUtils.getCurrentUser().is_password_none.equals("0")){
            pwdEdit.setVisibility(View.VISIBLE);
            pwdLine.setVisibility(View.VISIBLE);
        }else{
            pwdEdit.setVisibility(View.GONE);
            pwdLine.setVisibility(View.GONE);
        }

        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitBind();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either this handler or submitBind may load the shake animation first; both check
                // for null, so it is loaded once and shared.
                if (shakeAnim == null)
                    shakeAnim = AnimationUtils.loadAnimation(UiUtils.getContext(), R.anim.shake_anim);
                // Only the number is checked before a code is requested; the code and password
                // fields play no part here.
                if (!isPhoneValid(phoneEdit)) {
                    UiUtils.showToast("请输入正确的手机号码");
                    phoneEdit.startAnimation(shakeAnim);
                    return;
                }
                // The parsed object passed to onSuccess is ignored; the reply is judged in
                // saveJson, which needs an integer success equal to 1.
                Http.get(VERIFY_CODE_URL, ApiParams.bindPhoneParams(phoneEdit.getText().toString().trim()), new RegistCheckBeanParser(), new Http.ResponseCallback() {
                    @Override
                    public void onSuccess(Object o) {
                    }
                    @Override
                    public void onError(String ex) {
                        UiUtils.showToast("验证码发送失败");
                    }
                    @Override
                    public void saveJson(String json) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            if (1 == jsonObject.getInt("success")) {
                                UiUtils.showToast("验证码发送成功");
                                // The button is disabled before the countdown starts, so another
                                // tap cannot request a second code while the timer runs.
                                getCodeButton.setEnabled(false);
                                // Linear interpolation from 60 to 0 over 60000 ms gives about one
                                // step per second, so after 15 s the label reads 45. Several
                                // frames can yield the same integer, so the same text may be set
                                // more than once.
                                ValueAnimator valueAnimator = ValueAnimator.ofInt(60, 0).setDuration(60000);
                                valueAnimator.setInterpolator(new LinearInterpolator());
                                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        int num = (int) animation.getAnimatedValue();
                                        getCodeButton.setText(num + "秒后重发");
                                        // The button comes back once the value is 1 or less, about
                                        // 59 s in, without waiting for 0. The listener removes
                                        // itself so that the remaining frames, ending at 0, do not
                                        // overwrite the restored label.
                                        if (num <= 1) {
                                            animation.removeUpdateListener(this);
                                            getCodeButton.setText("重新获取验证码");
                                            getCodeButton.setEnabled(true);
                                        }
                                    }
                                });
                                valueAnimator.start();
                                // Assigned after start; a new countdown can only begin once the
                                // previous one has re-enabled the button and dropped its listener.
                                countdownAnimator = valueAnimator;
                            } else {
                                UiUtils.showToast("验证码发送失败");
                            }
                        } catch (Exception e) {
                            UiUtils.showToast("验证码发送失败");
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy so that no further frames update getCodeButton during
        // teardown; clearing the field makes a repeat call do nothing.
        if (countdownAnimator != null) {
            countdownAnimator.cancel();
            countdownAnimator = null;
        }
        super.onDestroy();
        // Nothing is broadcast or posted unless AppUtils.isLoggedIn() holds at teardown; the
        // event's answer is continueFlag.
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
     * 验证手机号
     */
    private boolean isPhoneValid(TextView editText) {
        // Empty text fails; otherwise the trimmed text must be digits only, of any length:
        // "13800000000" passes, while "+8613800000000" and "138 0000" fail.
        if (TextUtils.isEmpty(editText.getText().toString().trim()))
            return false;
        String number = editText.getText().toString().trim();
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(number).matches();
    }

    /**
     * 按钮提交
     */
    private void submitBind() {
        // The fields are checked in the order code, phone, then password; the first failure shows
        // a toast, shakes its field and stops the submit.
        if (shakeAnim == null)
            shakeAnim = AnimationUtils.loadAnimation(UiUtils.getContext(), R.anim.shake_anim);
        // Read once at press time; this value, not the field's later contents, is what gets stored
        // as the user's PHONE on success.
        final String phone = phoneEdit.getText().toString().trim();
        if (!isCodeValid(codeEdit)) {
            UiUtils.showToast("请输入正确的验证码");
            codeEdit.startAnimation(shakeAnim);
            return;
        } else if (!isPhoneValid(phoneEdit)) {
            UiUtils.showToast("请输入正确的手机号");
            phoneEdit.startAnimation(shakeAnim);
            return;
        }else if(AppUtils.getCurrentUser().is_password_none.equals("0")&&!isPasswordValid(pwdEdit)){
            UiUtils.showToast(UiUtils.getString2(R.string.pwdErrorTip));
            pwdEdit.startAnimation(shakeAnim);
            return;
        }

        // The check's onSuccess reads only success. A value of 1 leads straight to the bind POST;
        // any other value shows the server's message or a fixed fallback.
        Http.get(PHONE_CHECK_URL, ApiParams.phoneParams(phone),
                new RegistCheckBeanParser(), new Http.ResponseCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        try {
                            RegistCheckBean data= (RegistCheckBean) o;
                            if (1 == data.success) {//手机号校验成功
                                //绑定
                                Http.post(UPDATE_PHONE_URL,
                                        ApiParams.phoneResetPasswordParams(phoneEdit.getText().toString().trim(), codeEdit.getText().toString().trim(),pwdEdit.getText().toString().trim()), new UserInfoParser(),
                                        new Http.ResponseCallback() {
                                            // The UserInfoParser result passed here is not read;
                                            // saveJson decides the outcome from the raw JSON.
                                            @Override
                                            public void onSuccess(Object o) {

                                            }

                                            @Override
                                            public void onError(String ex) {
                                                UiUtils.showToast("绑定失败");
                                            }

                                            @Override
                                            public void saveJson(String json) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(json);
                                                    // getInt needs success to be numeric 1 or a string
                                                    // that parses to 1; anything else goes to the error
                                                    // branch, whose inner try shows a fixed toast when
                                                    // error_message is absent.
                                                    if (jsonObject.getInt("success") == 1) {
                                                        UiUtils.showToast("绑定成功");
                                                        AppUtils.getCurrentUser().PHONE = phone;
                                                        // RESULT_OK tells the caller the bind finished; the
                                                        // new PHONE is already set on the cached user
                                                        // object.
                                                        setResult(RESULT_OK);
                                                        finish();

                                                    } else {
                                                        try {
                                                            UiUtils.showToast(jsonObject.getString("error_message"));
                                                        } catch (Exception e) {
                                                            UiUtils.showToast("绑定失败");
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    // An unparsable body or a missing success key ends
                                                    // here.
                                                    UiUtils.showToast("绑定失败");
                                                }
                                            }
                                        });
                            } else {//报错信息返回
                                UiUtils.showToast(TextUtils.isEmpty(data.error_message) ? "手机号码校验异常" : data.error_message);
                            }
                        } catch (Exception e) {
                            UiUtils.showToast("手机号码异常，获取信息错误");
                        }
                    }
                    @Override
                    public void onError(String e) {
                        UiUtils.showToast("连接异常，注册失败");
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
        // Must be 6 to 16 word characters after trimming: "abc123" passes, while "abc12" and "abc
        // 123" fail.
        String pwd=editText.getText().toString().trim();
        if(TextUtils.isEmpty(pwd)||!pwd.matches("\\w{6,16}"))
            return false;
        else
            return true;
    }

    /**
     * 验证码
     */
    private boolean isCodeValid(TextView editText) {
        // Needs exactly six digits after trimming: "012345" passes, while "12345" (too short) and
        // "12a456" (a letter) fail.
        if (TextUtils.isEmpty(editText.getText().toString().trim()))
            return false;
        String number = editText.getText().toString().trim();
        if (number.length() != 6)
            return false;
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(number).matches();
    }
}
