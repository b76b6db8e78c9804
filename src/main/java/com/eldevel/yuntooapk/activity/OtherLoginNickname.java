/*
 * Completes a third-party login once the user picks a nickname. The login parameters arrive in the
 * intent as a serializable map, and the field is prefilled from its "user_name". On save the
 * nickname is URL-encoded and checked with a GET. If it is free, it is written back into the same
 * map, and the whole map plus the common parameters is posted to the other-login endpoint. A
 * successful login logs out the previous session, copies the returned fields into the current
 * user, stores the login style and a Base64-encoded JSON snapshot of the user in preferences, and
 * finishes.
 */
package com.eldevel.yuntooapk.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.base.BaseApplication;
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

import java.util.Map;

public class OtherLoginNickname extends BaseActivity {

  private EditText nicknameEditText;
  private TextView saveButton;
  private Animation shakeAnimation;

  /**
   * Shared by the prefill, the check and the login post; the save handler mutates it, so a later
   * retry sends the latest nickname.
   */
  private Map<String, String> loginParams;

  private static final String nicknameUrl = AppConfig.BASE_URL + "api/member/nickname/";
  private static final String otherLoginUrl = AppConfig.BASE_URL + "api/other_login/";

  @SuppressWarnings("unchecked")
  @Override
  protected void initData() {
    enterAnimEnabled = false;
    // Unchecked cast of the intent extra; this is null when the extra is absent, and the try
    // blocks below then catch the resulting exceptions.
    loginParams = (Map<String, String>) getIntent().getSerializableExtra("otherLoginParams");
  }

  @Override
  protected View createContentView() {
    return UiUtils.inflateView(R.layout.activity_3nickname);
  }

  @Override
  protected void initView() {
    findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finishWithAnimation();
      }
    });

    nicknameEditText = (EditText) findViewById(R.id.updateNicknameEditText);
    // Guards against a null map, leaving the field empty.
    try {
      @SuppressWarnings("ConstantConditions") String nicknameStr =
        loginParams.get("user_name");
      nicknameEditText.setText(nicknameStr);
    } catch (Exception e) {
      e.printStackTrace();
    }
    saveButton = (TextView) findViewById(R.id.saveButton);
    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        final String nickname = nicknameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
          UiUtils.showToast("昵称为空");
          if (shakeAnimation == null) {
            shakeAnimation =
              AnimationUtils.loadAnimation(UiUtils.getContext(), R.anim.shake_anim);
          }
          nicknameEditText.startAnimation(shakeAnimation);
        } else {
          // Only the check query gets the URL-encoded form; the raw trimmed nickname is the value
          // put into the login map.
          Http.get(nicknameUrl,
            ApiParams.nicknameParams(StringCodec.urlEncode(nickname)),
            new RegistCheckBeanParser(), new Http.ResponseCallback() {
              @Override
              public void onSuccess(Object result) {
                try {
                  RegistCheckBean bean = (RegistCheckBean) result;
                  if (1 == bean.success) {
                    // Only a free nickname (exist 0) continues to login. Otherwise the nickname is
                    // reported as a duplicate.
                    if (0 == bean.result.exist) {
                      // The accepted nickname replaces the third-party name before the map is
                      // posted.
                      loginParams.put("user_name", nickname);
                      Http.post(otherLoginUrl, ApiParams.withCommonParams(loginParams),
                        new UserInfoParser(), new Http.ResponseCallback() {
                          @Override
                          public void onSuccess(Object result) {
                            try {
                              UserBean bean = (UserBean) result;
                              // A null success string throws here and is only logged by the catch
                              // below, with no toast.
                              if (bean.success.equals("1")) {
                                // The previous session is logged out first; the fields below are
                                // then filled from the login response.
                                BaseApplication.logout();
                                AppUtils.getCurrentUser().USER_ID =
                                  bean.data.user_id;
                                AppUtils.getCurrentUser().SESSION_KEY =
                                  bean.data.session_key;
                                // The avatar comes from the original third-party parameters, not
                                // from the server response.
                                AppUtils.getCurrentUser().AVATAR =
                                  loginParams.get("avatar");
                                AppUtils.getCurrentUser().USER_INTRO =
                                  bean.data.user_intro;
                                AppUtils.getCurrentUser().NICKNAME =
                                  bean.data.user_nickname;
                                AppUtils.getCurrentUser().EMAIL =
                                  bean.data.user_email;
                                AppUtils.getCurrentUser().PHONE =
                                  bean.data.phone;
                                AppUtils.getCurrentUser().loginStyle = getIntent().getStringExtra("loginstyle");
                                // commit writes synchronously, so the stored style is on disk
                                // before the screen finishes.
                                AppUtils.getPrefs().edit()
                                  .putString("LOGIN_STYLE", getIntent().getStringExtra("loginstyle"))
                                  .commit();
                                AppUtils.getCurrentUser().is_password_none = bean.data.is_password_none;
                                // This runs after every field is set, so the cached snapshot
                                // serialized to JSON and Base64-encoded includes the new session
                                // key and profile.
                                AppUtils.getPrefs().edit()
                                  .putString("CACHE_SESSION_KEY",
                                    StringCodec.base64Encode(JsonUtil.toJson(AppUtils.getCurrentUser())))
                                  .commit();
                                finish();
                              } else {
                                // A rejected login is reported to the user as a duplicate
                                // nickname, and the field shakes.
                                UiUtils.showToast("昵称重复");
                                if (shakeAnimation == null) {
                                  shakeAnimation =
                                    AnimationUtils.loadAnimation(
                                      UiUtils.getContext(),
                                      R.anim.shake_anim);
                                }
                                nicknameEditText.startAnimation(shakeAnimation);
                              }
                            } catch (Exception e) {
                              e.printStackTrace();
                            }
                          }

                          @Override
                          public void onError(String errorMessage) {
                            UiUtils.showToast("连接异常，登录失败");
                          }

                          @Override
                          public void saveJson(String json) {

                          }
                        }
                      );
                    } else {
                      // A non-zero exist value means the nickname is already taken, so no login is
                      // attempted.
                      UiUtils.showToast("昵称重复");
                    }
                  } else {
                    UiUtils.showToast(TextUtils.isEmpty(bean.error_message) ? "昵称校验异常" : bean.error_message);
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                  UiUtils.showToast("昵称校验异常，获取信息错误");
                }

              }

              @Override
              public void onError(String errorMessage) {
                // A failed nickname check leaves the map unchanged and sends no login request.
                UiUtils.showToast("请求错误");
              }

              @Override
              public void saveJson(String json) {
              }
            });
        }
      }
    });
  }
}
