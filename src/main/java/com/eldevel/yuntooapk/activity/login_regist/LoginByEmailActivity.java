/*
 * Signs a user in with a password and either a phone number or an email typed into the same field.
 * login checks the field and the password locally, then posts to one sign-in endpoint with
 * phone-shaped or email-shaped parameters. A digits-only entry takes the phone route and an
 * email-shaped entry takes the email route. On a reply with success "1", the shared current-user
 * object is reset and refilled from the response, the login style is saved to preferences, the
 * whole user is cached as Base64-encoded JSON, and the screen finishes. Other buttons close the
 * screen, open LoginActivity, or open RetrievePasswordCheck, finishing this screen in the last two
 * cases.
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
import com.eldevel.yuntooapk.bean.UserBean;
import com.eldevel.yuntooapk.bean.parser.UserInfoParser;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.JsonUtil;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.request.ApiParams;

import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * 邮箱登录页面
 */
public class LoginByEmailActivity extends BaseActivity {
    private final String SIGNIN_URL = AppConfig.BASE_URL + "api/signin/";
    private ImageView closeButton;
    private EditText emailEdit, pwdEdit;
    private TextView loginButton, forgetPwdButton,enterLoginButton;
    private Animation shakeAnim;
    /**
     * Read from the launching intent, defaulting to true, and returned by the ContinueEvent posted
     * in onDestroy.
     */
    private boolean continueFlag;

    @Override
    protected void initData() {
        continueFlag = getIntent().getBooleanExtra("continueFlag", true);
    }

    @Override
    protected View createContentView() {
        return UiUtils.inflateView(R.layout.activity_loginby_email);
    }

    @Override
    protected void initView() {
        closeButton = (ImageView) findViewById(R.id.iv_close);
        emailEdit = (EditText) findViewById(R.id.et_email);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        enterLoginButton=(TextView)findViewById(R.id.tv_enter_login);
        loginButton = (TextView) findViewById(R.id.tv_login);
        forgetPwdButton = (TextView) findViewById(R.id.tv_forget_pwd);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnimation();
            }
        });
        enterLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the other login screen with an empty Intent, then closes this one with
                // finish rather than the animated close used by the close icon.
                UiUtils.startActivity(LoginActivity.class,new Intent());
                finish();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(emailEdit, pwdEdit);
            }
        });
        forgetPwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginByEmailActivity.this, RetrievePasswordCheck.class));
                finish();
            }
        });


    }

    @Override
    protected void onDestroy() {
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
     * The first parameter receives emailEdit and may hold either an email or a phone number; the
     * parameter names stand as written.
     */
    private void login(final EditText phoneEdit, final EditText pwdEdit) {
        if (shakeAnim == null) {
            shakeAnim = AnimationUtils.loadAnimation(UiUtils.getContext(), R.anim.shake_anim);
        }
        String phone = phoneEdit.getText().toString().trim();
        // An empty field and a field that is neither email-shaped nor digits-only get different
        // toasts; in both cases the field shakes and no request is sent.
        if (!TextUtils.isEmpty(phone)) {
            if (!isEmailValid(phoneEdit) && !isPhoneValid(phoneEdit)) {
                UiUtils.showToast("请输入正确的邮箱或手机号");
                phoneEdit.startAnimation(shakeAnim);
                return;
            }
        } else {
            UiUtils.showToast("请输入邮箱或手机号");
            phoneEdit.startAnimation(shakeAnim);
            return;
        }
        final String pwd = pwdEdit.getText().toString().trim();
        // The password must be 6 to 16 word characters after trimming, so "abc123" passes and
        // "abc12" fails.
        if (!isPasswordValid(pwdEdit)) {
            UiUtils.showToast(UiUtils.getString2(R.string.pwdErrorTip));
            pwdEdit.startAnimation(shakeAnim);
            return;
        }
        if (isPhoneValid(phoneEdit)) {
            Http.post(SIGNIN_URL, ApiParams.phonePasswordParams(phone, pwd), new UserInfoParser(), new Http.ResponseCallback() {
                @Override
                public void onSuccess(Object o) {
                    try {
                        UserBean data = (UserBean) o;
                        if (data.success.equals("1")) {//手机号码登录成功
                            // logout runs before any field is assigned, so nothing it resets can
                            // overwrite the values copied from the response.
                            AppUtils.logout();
                            AppUtils.getCurrentUser().USER_ID = data.data.user_id;//存储用户信息
                            AppUtils.getCurrentUser().SESSION_KEY = data.data.session_key;
                            AppUtils.getCurrentUser().AVATAR = data.data.user_avatar;
                            AppUtils.getCurrentUser().USER_INTRO = data.data.user_intro;
                            AppUtils.getCurrentUser().NICKNAME = data.data.user_nickname;
                            AppUtils.getCurrentUser().EMAIL = data.data.user_email;
                            AppUtils.getCurrentUser().PHONE = data.data.phone;
                            AppUtils.getCurrentUser().loginStyle = "phone";
                            // commit writes synchronously, so LOGIN_STYLE is stored before the
                            // cache entry and before finish.
                            AppUtils.getPrefs().edit().putString("LOGIN_STYLE", "phone").commit();
                            AppUtils.getCurrentUser().is_password_none=data.data.is_password_none;
                            // is_password_none is assigned just before this line, so it is part of
                            // the cached copy. The cache holds the full current-user object,
                            // serialized to JSON and then Base64-encoded.
                            AppUtils.getPrefs().edit().putString("CACHE_SESSION_KEY", StringCodec.base64Encode(JsonUtil.toJson(AppUtils.getCurrentUser()))).commit();//将解析并序列化后的字符串存入sp中进行缓存
                            finish();
                        } else {//手机号登录失败
                            UiUtils.showToast("登录失败:  " + (TextUtils.isEmpty(data.error_message) ? "" : data.error_message));
                        }
                    } catch (Exception e) {
                        // A result that is not a UserBean, or a null success or data field, lands
                        // here.
                        UiUtils.showToast("登录失败:  信息异常");
                    }
                }

                @Override
                public void onError(String ex) {
                    UiUtils.showToast("连接异常，登录失败");
                }

                @Override
                public void saveJson(String json) {

                }
            });
        } else if (isEmailValid(phoneEdit)) {
            Http.post(SIGNIN_URL, ApiParams.emailLoginParams(phone, pwd), new UserInfoParser(), new Http.ResponseCallback() {
                @Override
                public void onSuccess(Object o) {
                    try {
                        UserBean data = (UserBean) o;
                        // The same steps as the phone branch; only the request parameters and the
                        // stored "email" login style differ.
                        if (data.success.equals("1")) {//邮箱登录成功
                            AppUtils.logout();
                            AppUtils.getCurrentUser().USER_ID = data.data.user_id;//存储用户信息
                            AppUtils.getCurrentUser().SESSION_KEY = data.data.session_key;
                            AppUtils.getCurrentUser().AVATAR = data.data.user_avatar;
                            AppUtils.getCurrentUser().USER_INTRO = data.data.user_intro;
                            AppUtils.getCurrentUser().NICKNAME = data.data.user_nickname;
                            AppUtils.getCurrentUser().EMAIL = data.data.user_email;
                            AppUtils.getCurrentUser().PHONE = data.data.phone;
                            AppUtils.getCurrentUser().loginStyle = "email";
                            AppUtils.getPrefs().edit().putString("LOGIN_STYLE", "email").commit();
                            AppUtils.getCurrentUser().is_password_none=data.data.is_password_none;
                            AppUtils.getPrefs().edit().putString("CACHE_SESSION_KEY", StringCodec.base64Encode(JsonUtil.toJson(AppUtils.getCurrentUser()))).commit();//将解析并序列化后的字符串存入sp中进行缓存
                            finish();
                        } else {//邮箱登录失败
                            UiUtils.showToast("登录失败:  " + (TextUtils.isEmpty(data.error_message) ? "" : data.error_message));
                        }
                    } catch (Exception e) {
                        UiUtils.showToast("登录失败:  信息异常");
                    }
                }

                @Override
                public void onError(String ex) {
                    UiUtils.showToast("连接异常，登录失败");
                }

                @Override
                public void saveJson(String json) {

                }
            });

        }
    }

    /**
     * 验证邮箱
     */
    private boolean isEmailValid(TextView editText) {
        String number = editText.getText().toString().trim();
        if (TextUtils.isEmpty(number) || !number.matches("[\\w.-]+@[\\w-]+(\\.[\\w-]+)+"))
            return false;
        else
            return true;
    }

    /**
     * 验证手机号
     */
    private boolean isPhoneValid(TextView editText) {
        // Empty text fails; otherwise only digits are allowed, of any length, so "13800000000"
        // passes and "+86 138" fails.
        if (TextUtils.isEmpty(editText.getText().toString().trim()))
            return false;
        String number = editText.getText().toString().trim();
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(number).matches();
    }

    /**
     * 验证密码
     */
    private boolean isPasswordValid(TextView editText) {
        // Must be 6 to 16 word characters after trimming: "abc123" passes, while "abc 123" fails
        // because of the inner space.
        String pwd = editText.getText().toString().trim();
        if (TextUtils.isEmpty(pwd) || !pwd.matches("\\w{6,16}"))
            return false;
        else
            return true;
    }
}
