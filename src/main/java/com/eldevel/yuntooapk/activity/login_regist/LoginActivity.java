/*
 * Runs a phone-based sign-in screen with two panels: a login panel (phone number plus a six-digit
 * SMS code) and a registration panel (phone, code, nickname, password and a terms checkbox). It
 * also offers Sina Weibo and WeChat authorization through ShareSDK. Every widget sends its clicks
 * to one listener installed by bindClickListeners, which switches between the panels or starts a
 * chain of requests. Successful login or registration writes the server's user fields into the
 * current-user object, stores the login style and a Base64-encoded JSON copy of that user in
 * preferences, then finishes the activity. onDestroy then announces the login by a broadcast and a
 * ContinueEvent.
 */
package com.eldevel.yuntooapk.activity.login_regist;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.event.ContinueEvent;
import com.eldevel.yuntooapk.activity.OtherLoginNickname;
import com.eldevel.yuntooapk.activity.TermActivity;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.base.BaseApplication;
import com.eldevel.yuntooapk.base.ShareAuthListener;
import com.eldevel.yuntooapk.bean.RegistCheckBean;
import com.eldevel.yuntooapk.bean.UserBean;
import com.eldevel.yuntooapk.bean.parser.RegistCheckBeanParser;
import com.eldevel.yuntooapk.bean.parser.UserInfoParser;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.JsonUtil;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.view.CheckButton;
import com.eldevel.yuntooapk.view.YT_EditText;

import java.io.Serializable;
import java.util.Map;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 *
 * @function: 登陆界面
 *
 */
public class LoginActivity extends BaseActivity {
    /**
     * Read once in initData, defaulting to true when the launching intent has no such extra. It is
     * handed out later through the ContinueEvent that onDestroy posts.
     */
    private boolean continueFlag;

    /**
     * Receives the user map from a Sina Weibo or WeChat authorization, via loginByThirdParty.
     */
    private final String otherLoginUrl = AppConfig.BASE_URL + "api/other_login/";
    private final String signPhoneInUrl = AppConfig.BASE_URL + "api/signphonein/";// 手机登录
    private final String signPhoneUpUrl = AppConfig.BASE_URL + "api/signphoneup/";// 手机注册
    private final String phoneCheckUrl = AppConfig.BASE_URL + "api/member/phone_check/";// 手机号码检验
    private final String nicknameCheckUrl = AppConfig.BASE_URL + "api/member/nickname/";
    /**
     * Both verify-code URLs are the same endpoint. Login and registration differ only in which
     * phone field supplies the number to ApiParams.bindPhoneParams.
     */
    private final String registVerifyCodeUrl = AppConfig.BASE_URL + "api/verify_code";
    private final String loginVerifyCodeUrl = AppConfig.BASE_URL + "api/verify_code";


    // 登录界面
    private YT_EditText loginPhoneInput;
    private TextView loginSendCodeButton;
    private YT_EditText loginCodeInput;

    // 注册界面
    private YT_EditText registPhoneInput;
    private YT_EditText registPasswordInput;
    private YT_EditText registNicknameInput;
    private YT_EditText registCodeInput;
    private TextView registSendCodeButton;
    private CheckButton agreeCheckButton; // 同意按钮
    /**
     * Disabled just before the sign-up POST. Only that request's onError and saveJson callbacks
     * enable it again.
     */
    private TextView registSubmitButton;
    /**
     * Each holds a running 60-second resend countdown so that onDestroy can cancel it. Each is
     * assigned only after the server confirms a code was sent, so it stays null until then.
     */
    private ValueAnimator loginCountdown, registCountdown;
    /**
     * Its selected state records whether the registration password is currently shown as plain
     * text.
     */
    private ImageView togglePasswordIcon;

    /**
     * The click handlers and the phone-check reply switch panels by setting one of these GONE and
     * the other VISIBLE in the same step.
     */
    private LinearLayout loginLayout;
    private LinearLayout registLayout;

    @Override
    protected void initData() {
        continueFlag = getIntent().getBooleanExtra("continueFlag", true);
    }

    @Override
    protected View createContentView() {
        // Inflates the layout that holds both panels. Every widget that initView looks up must
        // exist in it, or the cast or the listener binding fails.
        return UiUtils.inflateView(R.layout.activity_login_new);
    }

    @Override
    protected void initView() {
        // 关闭登录界面
        ImageView closeLoginButton = (ImageView) findViewById(R.id.loginViewClose);
        bindClickListeners(closeLoginButton);

        registCodeInput = (YT_EditText) findViewById(R.id.et_regist_yzm);
        loginCodeInput = (YT_EditText) findViewById(R.id.et_login_yzm);

        loginPhoneInput = (YT_EditText) findViewById(R.id.loginEmail);

        loginLayout = (LinearLayout) findViewById(R.id.ll_login);
        registLayout = (LinearLayout) findViewById(R.id.ll_regist);

        // 忘记密码
        bindClickListeners(findViewById(R.id.forgetPwd));

        TextView loginButton = (TextView) findViewById(R.id.login);// 登录按钮
        bindClickListeners(loginButton);

        // 新浪微博登录
        ImageView sinaLoginButton = (ImageView) findViewById(R.id.sinaLogin);
        bindClickListeners(sinaLoginButton);

        // 微信登录
        ImageView wechatLoginButton = (ImageView) findViewById(R.id.wechatLogin);
        bindClickListeners(wechatLoginButton);

        TextView toRegistButton = (TextView) findViewById(R.id.login2Regist);// 立即注册
        bindClickListeners(toRegistButton);

        TextView toLoginButton = (TextView) findViewById(R.id.tv);// 已有账号
        bindClickListeners(toLoginButton);

        View closeRegistView = findViewById(R.id.registViewClose);
        bindClickListeners(closeRegistView);

        registPhoneInput = (YT_EditText) findViewById(R.id.registEmail);
        registPasswordInput = (YT_EditText) findViewById(R.id.registPwd);
        registNicknameInput = (YT_EditText) findViewById(R.id.registNickname);

        agreeCheckButton = (CheckButton) findViewById(R.id.checkLayout);
        // The checkbox starts selected, so registration passes the terms check unless the user
        // deselects it.
        agreeCheckButton.setSelected(true);
        bindClickListeners(agreeCheckButton);

        registSubmitButton = (TextView) findViewById(R.id.registOver);
        bindClickListeners(registSubmitButton);

        togglePasswordIcon = (ImageView) findViewById(R.id.iv_see_pwd);
        bindClickListeners(togglePasswordIcon);

        loginSendCodeButton = (TextView) findViewById(R.id.checkButton);
        bindClickListeners(loginSendCodeButton);

        registSendCodeButton = (TextView) findViewById(R.id.checkButton_regist);
        bindClickListeners(registSendCodeButton);

        View termTvView = findViewById(R.id.tv_term);
        bindClickListeners(termTvView);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the countdowns first stops their update listeners from changing the resend
        // buttons after the screen is gone.
        if (loginCountdown != null) loginCountdown.cancel();
        if (registCountdown != null) registCountdown.cancel();
        super.onDestroy();
        // AppUtils.isLoggedIn() is checked at destroy time. The broadcast and the event therefore
        // go out whenever the screen closes while a session exists, whichever button closed it.
        if (AppUtils.isLoggedIn()) { // 发送登录成功广播
            UiUtils.getContext().sendBroadcast(new Intent("USER_INFO_STATE"));

            // The anonymous event reads continueFlag when shouldContinue() is called, so a
            // receiver sees the value taken from the launching intent.
            EventBus.getDefault().post(new ContinueEvent() {
                @Override
                public boolean shouldContinue() {
                    return continueFlag;
                }
            });
        }
    }

    /**
     * Registers the shared click handler of this screen on the given view.
     *
     * @param v The widget to listen on.
     */
    private void bindClickListeners(View v) {
        // The listener dispatches on the clicked view's id. A view bound here whose id is not
        // listed below falls to the default branch and the click does nothing.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.loginViewClose:
                        finishWithAnimation();
                        break;
                    case R.id.forgetPwd:
                        // Opening the email screen and finishing this one means the user returns
                        // there, not here.
                        UiUtils.startActivity(LoginByEmailActivity.class, new Intent());
                        finish();
                        break;
                    case R.id.login2Regist: // 点击立即注册
                        loginLayout.setVisibility(View.GONE);
                        registLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.login: // 登录按钮
                        // The code field is passed, but loginByPhone also reads loginCodeInput
                        // directly when it builds the request. With this caller both refer to the
                        // same view.
                        loginByPhone(loginPhoneInput, loginCodeInput);
                        break;
                    case R.id.sinaLogin: // 点击新浪登录

                        UiUtils.showToast("正在打开请求授权信息页面，请稍后...");
                        final Platform sinaApi = ShareSDK.getPlatform(SinaWeibo.NAME);

                        // The button stays disabled for 3000 ms so repeated taps cannot start
                        // several authorizations while the authorization page opens. The Handler
                        // re-enables it on the thread that created it, here the UI thread.
                        v.setEnabled(false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                v.setEnabled(true);
                            }
                        }, 3000L);

                        // Any stored authorization is removed before authorize() runs, so each tap
                        // starts a new authorization for the platform.
                        if (sinaApi.isValid())
                            sinaApi.removeAccount();
                        sinaApi.SSOSetting(false);
                        sinaApi.showUser(null);
                        // The listener wraps the result in a map and passes it to
                        // loginByThirdParty with the tag "sina". The same tag is later stored as
                        // the login style.
                        sinaApi.setPlatformActionListener(new ShareAuthListener(new ShareAuthListener.LoginResultCallback() {
                            @Override
                            public void onResult(Map<String, String> params) {
                                loginByThirdParty(params, "sina");
                            }
                        }));
                        sinaApi.authorize();
                        break;
                    case R.id.wechatLogin: // 点击微信登录

                        UiUtils.showToast("正在打开请求授权信息页面，请稍后...");
                        final Platform wechatApi = ShareSDK.getPlatform(Wechat.NAME);
                        // WeChat authorization needs the installed client. Without it, onClick
                        // returns before the button is disabled or a listener is set.
                        if (!wechatApi.isClientValid()) {
                            UiUtils.showToast("没有找到微信客户端，请检查");
                            return;
                        }

                        v.setEnabled(false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                v.setEnabled(true);
                            }
                        }, 3000L);

                        if (wechatApi.isValid())
                            wechatApi.removeAccount();
                        wechatApi.SSOSetting(false);
                        wechatApi.showUser(null);
                        wechatApi.setPlatformActionListener(new ShareAuthListener(new ShareAuthListener.LoginResultCallback() {
                            @Override
                            public void onResult(Map<String, String> params) {
                                // The same flow as Sina Weibo, except that the tag "wechat"
                                // becomes the login style.
                                loginByThirdParty(params, "wechat");
                            }
                        }));
                        wechatApi.authorize();
                        break;
                    case R.id.checkButton: // 登陆界面获取验证码
                        // The login panel does not send a code directly. checkPhoneRegistered
                        // first asks whether the number is registered and may redirect to the
                        // registration panel instead.
                        checkPhoneRegistered();
                        break;
                    case R.id.registViewClose: // 注册界面关闭
                        finishWithAnimation();
                        break;
                    case R.id.tv: // 注册界面已经注册到登陆界面
                        loginLayout.setVisibility(View.VISIBLE);
                        registLayout.setVisibility(View.GONE);
                        break;
                    case R.id.checkButton_regist: // 注册界面获取验证码
                        sendRegistCode();
                        break;
                    case R.id.iv_see_pwd:
                        // The icon state and the transformation change together. Selected means
                        // the password is shown through HideReturnsTransformationMethod;
                        // deselected means it is masked again.
                        if (togglePasswordIcon.isSelected()) {

                            togglePasswordIcon.setSelected(false);
                            registPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        } else {
                            togglePasswordIcon.setSelected(true);
                            registPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        }
                        break;
                    case R.id.registOver: // 提交注册
                        // The code field is not passed here. registerByPhone reads registCodeInput
                        // itself.
                        registerByPhone(registPhoneInput, registPasswordInput, registNicknameInput);
                        break;
                    case R.id.checkLayout: // 同意按钮
                        // registerByPhone only checks agreeCheckButton.isSelected(), so the state
                        // this call leaves decides whether registration can go on.
                        agreeCheckButton.changeSelectState();
                        break;
                    case R.id.tv_term:
                        UiUtils.startActivity(TermActivity.class, new Intent());
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private boolean loginInProgress = false;

    /**
     * Loaded lazily by whichever validating method runs first: loginByPhone, registerByPhone,
     * checkPhoneRegistered or sendRegistCode. All of them then share it to shake the field that
     * failed.
     */
    private Animation shakeAnimation;

    /**
     * 登录
     */
    private void loginByPhone(TextView phoneInputView, TextView codeInputView) {
        if (shakeAnimation == null) {
            shakeAnimation = AnimationUtils.loadAnimation(UiUtils.getContext(), R.anim.shake_anim);
        }
        String loginEmail = phoneInputView.getText().toString().trim();
        // This is read from the field, not from codeInputView. isCodeValid below checks
        // codeInputView, and the only caller passes the same view for both.
        String loginCode = loginCodeInput.getText().toString().trim();
        // The phone is checked first, so when both inputs are wrong only the phone message shows.
        // For example, "abc" fails because isPhoneValid accepts digits only.
        if (!isPhoneValid(phoneInputView)) {
            UiUtils.showToast("请输入正确的手机号");
            phoneInputView.startAnimation(shakeAnimation);
            return;
        }
        if (!isCodeValid(codeInputView)) {
            UiUtils.showToast("请输入正确的验证码");
            codeInputView.startAnimation(shakeAnimation);
            return;
        }

        Http.post(signPhoneInUrl, ApiParams.phoneVerifyParams(loginEmail, loginCode), new UserInfoParser(), new Http.ResponseCallback() { // 正常登录

            @Override
            public void onSuccess(Object result) {

                try {

                    UserBean userInfoBean = (UserBean) result;
                    // success is a string compared with "1". A null success or data field throws a
                    // NullPointerException, which the catch below turns into the "信息异常" toast
                    // without closing the screen.
                    if (userInfoBean.success.equals("1")) {
                        // logout runs before any field is written, so the assignments below are
                        // applied on top of whatever state it leaves. Only these listed fields
                        // come from this reply.
                        AppUtils.logout();

                        AppUtils.getCurrentUser().USER_ID = userInfoBean.data.user_id;
                        AppUtils.getCurrentUser().SESSION_KEY = userInfoBean.data.session_key;
                        AppUtils.getCurrentUser().AVATAR = userInfoBean.data.user_avatar;
                        AppUtils.getCurrentUser().USER_INTRO = userInfoBean.data.user_intro;
                        AppUtils.getCurrentUser().NICKNAME = userInfoBean.data.user_nickname;
                        AppUtils.getCurrentUser().EMAIL = userInfoBean.data.user_email;
                        AppUtils.getCurrentUser().PHONE = userInfoBean.data.phone;
                        AppUtils.getCurrentUser().loginStyle = "phone";
                        AppUtils.getPrefs().edit().putString("LOGIN_STYLE", "phone").commit();
                        AppUtils.getCurrentUser().is_password_none = userInfoBean.data.is_password_none;

                        // The cache holds the whole current-user object serialized to JSON and
                        // then Base64-encoded. It is written after every field, including
                        // is_password_none, so it captures the finished state.
                        AppUtils.getPrefs().edit().putString("CACHE_SESSION_KEY", StringCodec.base64Encode(JsonUtil.toJson(AppUtils.getCurrentUser()))).commit();

                        // Finishing leads to onDestroy, which sees the new session and sends the
                        // broadcast and the ContinueEvent.
                        LoginActivity.this.finish();

                    } else {

                        // An empty or missing server message leaves only the "登录失败:" prefix in the
                        // toast.
                        UiUtils.showToast("登录失败:  " + (TextUtils.isEmpty(userInfoBean.error_message) ? "" : userInfoBean.error_message));
                    }

                } catch (Exception e) {
                    UiUtils.showToast("登录失败:  信息异常");
                }
            }

            @Override
            public void onError(String errMsg) {
                UiUtils.showToast("连接异常，登录失败");
            }

            @Override
            public void saveJson(String json) {
            }
        });
    }

    /**
     * 第三方登录
     *
     * @param params  授权返回的用户信息
     * @param loginBy 登录方式
     */
    private void loginByThirdParty(final Map<String, String> params, final String loginBy) {

        // The authorization map goes out with the common parameters that ApiParams adds, and the
        // reply is parsed into a UserBean as in phone login.
        Http.post(otherLoginUrl, ApiParams.withCommonParams(params), new UserInfoParser(), new Http.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                // Any exception while reading the response shows a failure toast and does not
                // navigate.
                try {
                    UserBean userInfoBean = (UserBean) result;

                    if (userInfoBean.success.equals("1")) {

                        BaseApplication.logout();

                        BaseApplication.getUserInfo().USER_ID = userInfoBean.data.user_id;
                        BaseApplication.getUserInfo().SESSION_KEY = userInfoBean.data.session_key;
                        BaseApplication.getUserInfo().IS_BAND = userInfoBean.data.is_band;
                        // Unlike phone login, the avatar comes from the authorization map's
                        // "avatar" key, not the server reply. Nickname, intro and email are not
                        // set on this path.
                        BaseApplication.getUserInfo().AVATAR = params.get("avatar");
                        BaseApplication.getUserInfo().PHONE = userInfoBean.data.phone;
                        BaseApplication.getUserInfo().loginStyle = loginBy;
                        AppUtils.getPrefs().edit().putString("LOGIN_STYLE", loginBy).commit();
                        // The cached copy is serialized from AppUtils.getCurrentUser(), while the
                        // fields above are written through BaseApplication.getUserInfo().
                        AppUtils.getPrefs().edit().putString("CACHE_SESSION_KEY", StringCodec.base64Encode(JsonUtil.toJson(AppUtils.getCurrentUser()))).commit();

                        LoginActivity.this.finish();
                    } else {

                        UiUtils.showToast("登录失败:  " + (TextUtils.isEmpty(userInfoBean.error_message) ? "" : userInfoBean.error_message));

                        // A reply without success "1" shows the server message and also opens
                        // OtherLoginNickname with the original map and platform tag. This activity
                        // stays open behind it.
                        Intent incomplete = new Intent();
                        // The cast succeeds only if the map passed in is Serializable. Otherwise
                        // the exception lands in the catch, which shows a toast, and nothing opens.
                        incomplete.putExtra("otherLoginParams", (Serializable) params);
                        incomplete.putExtra("loginstyle", loginBy);

                        UiUtils.startActivity(OtherLoginNickname.class, incomplete);
                    }
                } catch (Exception ignored) {
                    UiUtils.showToast("登录失败:  信息异常");
                }
            }

            @Override
            public void onError(String errMsg) {
                UiUtils.showToast("连接异常，登录失败");
            }

            @Override
            public void saveJson(String json) {

            }
        });
    }

    /**
     * 密码有效性
     */
    private boolean isPasswordValid(TextView passwordInput) {

        String registerPassword = passwordInput.getText().toString().trim();
        // After trimming, the password must be 6 to 16 characters from \w, which in Java is ASCII
        // letters, digits and underscore. For example, "abc_12" passes, "abc-12" fails on the
        // hyphen, and "abc12" fails with only 5 characters. The same trimmed value is what gets
        // sent.
        return !TextUtils.isEmpty(registerPassword) && registerPassword.matches("\\w{6,16}");
    }

    private boolean registInProgress = false;

    /**
     * 注册
     */
    private void registerByPhone(TextView phoneInputView, final TextView passwordInputView, final TextView nicknameInput) {
        if (shakeAnimation == null) {
            shakeAnimation = AnimationUtils.loadAnimation(UiUtils.getContext(), R.anim.shake_anim);
        }
        final String registerPhone = phoneInputView.getText().toString().trim();

        // The code is validated first, so a wrong code is reported even when the phone field is
        // also wrong.
        if (!isCodeValid(registCodeInput)) {
            UiUtils.showToast("请输入正确的验证码");
            registCodeInput.startAnimation(shakeAnimation);
            return;
        }
        if (!isPhoneValid(phoneInputView)) {
            UiUtils.showToast("请输入正确的手机号");
            phoneInputView.startAnimation(shakeAnimation);
            return;
        }

        // The nickname only has to be non-empty after trimming. Whether it is free is asked of the
        // server later.
        final String nickname = nicknameInput.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            UiUtils.showToast("请输入昵称");
            nicknameInput.startAnimation(shakeAnimation);
            return;
        }

        final String registerPassword = passwordInputView.getText().toString().trim();
        final String registCode = registCodeInput.getText().toString().trim();

        if (!isPasswordValid(passwordInputView)) {
            UiUtils.showToast(UiUtils.getString2(R.string.pwdErrorTip));
            passwordInputView.startAnimation(shakeAnimation);
            return;
        }

        if (!agreeCheckButton.isSelected()) {
            UiUtils.showToast("请先同意服务条款");
            return;
        }

        // Asks the server whether the number already has an account before anything is created.
        Http.get(phoneCheckUrl, ApiParams.phoneParams(registerPhone), new RegistCheckBeanParser(), new Http.ResponseCallback() {

            @Override
            public void onSuccess(Object phoneCheckReply) {
                try {
                    RegistCheckBean phoneCheck = (RegistCheckBean) phoneCheckReply;

                    // Here success is an int, unlike the string field in UserBean. A null result
                    // or success other than 1 shows the server message or a fallback.
                    if (1 == phoneCheck.success) {

                        // Only exist == 0 continues. Any other value ends the flow here with a
                        // message.
                        if (phoneCheck.result.exist == 0) { // 0: 表示可以注册
                            // 校验昵称
                            Http.get(nicknameCheckUrl, ApiParams.nicknameParams(StringCodec.urlEncode(nickname)), new RegistCheckBeanParser(), new Http.ResponseCallback() {
                                @Override
                                public void onSuccess(Object nicknameCheckReply) {
                                    try {
                                        RegistCheckBean nicknameCheck = (RegistCheckBean) nicknameCheckReply;

                                        if (1 == nicknameCheck.success) {

                                            // exist == 0 means the nickname is free. Any other
                                            // value stops with the "已被使用" toast.
                                            if (nicknameCheck.result.exist == 0) {
                                                // Disabling the button here blocks a second sign-up
                                                // POST while this one is in flight.
                                                registSubmitButton.setEnabled(false);

                                                Http.post(signPhoneUpUrl, ApiParams.registerParams(registerPhone, registCode, registerPassword, nickname), new UserInfoParser(), new Http.ResponseCallback() {
                                                    @Override
                                                    public void onSuccess(Object result) {
                                                        try {

                                                            UserBean userInfoBean = (UserBean) result;

                                                            if (userInfoBean.success.equals("1")) {

                                                                UiUtils.showToast("注册成功");
                                                                // The same user-filling steps as phone login follow,
                                                                // so a new account starts a logged-in session
                                                                // straight away.
                                                                AppUtils.logout();

                                                                AppUtils.getCurrentUser().USER_ID = userInfoBean.data.user_id;
                                                                AppUtils.getCurrentUser().SESSION_KEY = userInfoBean.data.session_key;
                                                                AppUtils.getCurrentUser().AVATAR = userInfoBean.data.user_avatar;
                                                                AppUtils.getCurrentUser().USER_INTRO = userInfoBean.data.user_intro;
                                                                AppUtils.getCurrentUser().NICKNAME = userInfoBean.data.user_nickname;
                                                                AppUtils.getCurrentUser().EMAIL = userInfoBean.data.user_email;
                                                                AppUtils.getCurrentUser().PHONE = userInfoBean.data.phone;
                                                                AppUtils.getCurrentUser().loginStyle = "phone";
                                                                AppUtils.getPrefs().edit().putString("LOGIN_STYLE", "phone").commit();
                                                                AppUtils.getCurrentUser().is_password_none = userInfoBean.data.is_password_none;

                                                                AppUtils.getPrefs().edit().putString("CACHE_SESSION_KEY", StringCodec.base64Encode(JsonUtil.toJson(AppUtils.getCurrentUser()))).commit();

                                                                // Finishing waits 500 ms so the "注册成功" toast stays
                                                                // visible briefly. The isFinishing() check skips
                                                                // finish() if the activity is already finishing by
                                                                // then.
                                                                UiUtils.postDelayed2(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        UiUtils.cancelToast();
                                                                        if (!LoginActivity.this.isFinishing()) finish();

                                                                    }
                                                                }, 500L);
                                                            } else {

                                                                UiUtils.showToast("注册失败:  " + (TextUtils.isEmpty(userInfoBean.error_message) ? "" : userInfoBean.error_message));
                                                            }

                                                        } catch (Exception e) {
                                                            // A malformed sign-up reply lands here. The button
                                                            // is re-enabled only by onError or saveJson, not by
                                                            // this catch.
                                                            e.printStackTrace();
                                                            UiUtils.showToast("注册失败:  信息异常");
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(String errMsg) {
                                                        registSubmitButton.setEnabled(true);
                                                        UiUtils.showToast("连接异常，注册失败");
                                                    }

                                                    @Override
                                                    public void saveJson(String json) {
                                                        // saveJson receives the raw response text (the
                                                        // verify-code methods below parse it). Enabling the
                                                        // button here restores it whenever a reply arrives,
                                                        // whatever its content.
                                                        registSubmitButton.setEnabled(true);
                                                    }
                                                });

                                            } else {
                                                UiUtils.showToast("该昵称已被使用");
                                            }

                                        } else {

                                            // When the server gives no error_message, the fixed
                                            // text "昵称校验异常" is shown instead.
                                            UiUtils.showToast(TextUtils.isEmpty(nicknameCheck.error_message) ? "昵称校验异常" : nicknameCheck.error_message);
                                        }
                                    } catch (Exception e) {
                                        UiUtils.showToast("昵称校验异常，获取信息错误");
                                    }
                                }

                                @Override
                                public void onError(String errMsg) {
                                    UiUtils.showToast("连接异常，注册失败");
                                }

                                @Override
                                public void saveJson(String json) {
                                }
                            });
                        } else {
                            // Any exist value other than 0 is treated as an already registered
                            // number.
                            UiUtils.showToast("该手机号已注册");
                        }
                    } else {

                        UiUtils.showToast(TextUtils.isEmpty(phoneCheck.error_message) ? "手机号码校验异常" : phoneCheck.error_message);
                    }

                } catch (Exception e) {
                    // Also reached when the reply's result is null, through the
                    // NullPointerException on result.exist.
                    UiUtils.showToast("手机号码异常，获取信息错误");

                }

            }

            @Override
            public void onError(String errMsg) {
                UiUtils.showToast("连接异常，注册失败");
            }

            @Override
            public void saveJson(String json) {
            }
        });

    }

    // 判断手机号是否合法
    private boolean isPhoneValid(TextView text) {
        // Returns false for empty or blank input. Otherwise the trimmed text must be digits only,
        // with no length limit. For example, "138" and "13800138000" pass, while "+8613800138000"
        // and "138 0013" fail.
        if (!TextUtils.isEmpty(text.getText().toString().trim())) {

            String phoneNumber = text.getText().toString().trim();

            boolean matches = Pattern.compile("[0-9]*").matcher(phoneNumber).matches();
            return matches;
        } else {
            return false;
        }
    }

    /**
     * 登录界面检验手机号
     */
    private void checkPhoneRegistered() {
        if (shakeAnimation == null) {
            shakeAnimation = AnimationUtils.loadAnimation(UiUtils.getContext(), R.anim.shake_anim);
        }
        String phoneNum = loginPhoneInput.getText().toString().trim();

        // An empty number is rejected here, before isPhoneValid, with the same toast and shake.
        if (TextUtils.isEmpty(phoneNum)) {
            UiUtils.showToast("请输入正确的手机号");
            loginPhoneInput.startAnimation(shakeAnimation);
            return;
        }
        if (!isPhoneValid(loginPhoneInput)) {
            UiUtils.showToast("请输入正确的手机号");
            loginPhoneInput.startAnimation(shakeAnimation);
            return;
        }

        Http.get(phoneCheckUrl, ApiParams.phoneParams(loginPhoneInput.getText().toString().trim()), new RegistCheckBeanParser(), new Http.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                try {

                    RegistCheckBean temp = (RegistCheckBean) result;

                    // Only a non-null reply with exist == 0 counts as unregistered. The panels
                    // switch and the number is copied into the registration phone field. Any other
                    // exist value, an exception such as a null result, or a network error all end
                    // in sendLoginCode.
                    if (temp != null && temp.result.exist == 0) {

                        UiUtils.showToast("该手机号尚未注册，请注册该账号");
                        loginLayout.setVisibility(View.GONE);
                        registLayout.setVisibility(View.VISIBLE);
                        registPhoneInput.setText(loginPhoneInput.getText().toString().trim());

                    } else {

                        sendLoginCode();
                    }
                } catch (Exception e) {
                    // A reply that cannot be read still sends the code, so a failed check does not
                    // block login.
                    sendLoginCode();
                }
            }

            @Override
            public void onError(String errMsg) {
                sendLoginCode();
            }

            @Override
            public void saveJson(String json) {
            }
        });
    }

    /**
     * 登录界面发送验证码
     */
    private void sendLoginCode() {

        Http.get(loginVerifyCodeUrl, ApiParams.bindPhoneParams(loginPhoneInput.getText().toString().trim()), new RegistCheckBeanParser(), new Http.ResponseCallback() {

            @Override
            public void onSuccess(Object resultSendCode) {

            }

            @Override
            public void onError(String errMsg) {
                UiUtils.showToast("验证码发送失败");
            }

            @Override
            public void saveJson(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // getInt throws when "success" is missing or not numeric. The outer catch then
                    // shows the generic failure toast.
                    int success = jsonObject.getInt("success");

                    if (success == 1) {
                        UiUtils.showToast("验证码发送成功");

                        loginSendCodeButton.setEnabled(false);
                        // The value falls linearly from 60 to 0 over 60 000 ms, so after 30 s the
                        // label reads "30秒后重发". Once the value drops to 1 or below, the listener
                        // removes itself, restores the label and enables the button, so about one
                        // second before the animator ends.
                        ValueAnimator valueAnimator = ValueAnimator.ofInt(60, 0).setDuration(60 * 1000);
                        valueAnimator.setInterpolator(new LinearInterpolator());
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int intValue = (int) animation.getAnimatedValue();

                                loginSendCodeButton.setText(intValue + "秒后重发");
                                if (intValue <= 1) {
                                    animation.removeUpdateListener(this);
                                    loginSendCodeButton.setText("重新获取验证码");
                                    loginSendCodeButton.setEnabled(true);

                                }
                            }
                        });
                        valueAnimator.start();
                        // Kept so that onDestroy can cancel a countdown that is still running.
                        loginCountdown = valueAnimator;
                    } else {
                        try {
                            // When error_message is missing, getString throws and the generic
                            // failure toast is shown instead.
                            String s = jsonObject.getString("error_message");
                            UiUtils.showToast(s);
                        } catch (Exception e) {
                            UiUtils.showToast("验证码发送失败");
                        }
                    }
                } catch (Exception e) {
                    UiUtils.showToast("验证码发送失败");
                }
            }
        });
    }

    /**
     * 注册界面发送验证码
     */
    private void sendRegistCode() {
        if (shakeAnimation == null) {
            shakeAnimation = AnimationUtils.loadAnimation(UiUtils.getContext(), R.anim.shake_anim);
        }
        String phoneNum = registPhoneInput.getText().toString().trim();

        if (TextUtils.isEmpty(phoneNum)) {
            UiUtils.showToast("请输入正确的手机号");
            registPhoneInput.startAnimation(shakeAnimation);
            return;
        }
        if (!isPhoneValid(registPhoneInput)) {
            UiUtils.showToast("请输入正确的手机号");
            registPhoneInput.startAnimation(shakeAnimation);
            return;
        }

        // Uses the same endpoint and parameter builder as the login code. Only the phone field and
        // the button that counts down differ.
        Http.get(registVerifyCodeUrl, ApiParams.bindPhoneParams(registPhoneInput.getText().toString().trim()), new RegistCheckBeanParser(), new Http.ResponseCallback() {
            @Override
            public void onSuccess(Object resultSendCode) {

            }

            @Override
            public void onError(String errMsg) {
                UiUtils.showToast("验证码发送失败");
            }

            @Override
            public void saveJson(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int success = jsonObject.getInt("success");

                    if (success == 1) {
                        UiUtils.showToast("验证码发送成功");

                        registSendCodeButton.setEnabled(false);
                        // The same countdown as the login panel: 60 to 0 over 60 s, with the
                        // button enabled again once the value reaches 1 or less.
                        ValueAnimator valueAnimator = ValueAnimator.ofInt(60, 0).setDuration(60 * 1000);
                        valueAnimator.setInterpolator(new LinearInterpolator());
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int intValue = (int) animation.getAnimatedValue();

                                registSendCodeButton.setText(intValue + "秒后重发");
                                if (intValue <= 1) {
                                    animation.removeUpdateListener(this);
                                    registSendCodeButton.setText("重新获取验证码");
                                    registSendCodeButton.setEnabled(true);

                                }
                            }
                        });
                        valueAnimator.start();
                        // Kept so that onDestroy can cancel a countdown that is still running.
                        registCountdown = valueAnimator;
                    } else {
                        try {
                            String s = jsonObject.getString("error_message");
                            UiUtils.showToast(s);
                        } catch (Exception e) {
                            UiUtils.showToast("验证码发送失败");
                        }
                    }
                } catch (Exception e) {
                    UiUtils.showToast("验证码发送失败");
                }
            }
        });
    }

    //判断验证码是否合法
    private boolean isCodeValid(TextView yzm_editText) {

        // After trimming, the code must be exactly six ASCII digits. For example, "123456" passes,
        // while "12345" (too short) and "12a456" (a letter) fail. Empty input returns false before
        // any length check.
        if (!TextUtils.isEmpty(yzm_editText.getText().toString().trim())) {
            String string = yzm_editText.getText().toString().trim();
            if (string.length() == 6) {
                boolean matches = Pattern.compile("[0-9]*").matcher(string).matches();
                return matches;
            } else {
                return false;
            }
        }
        return false;
    }
}
