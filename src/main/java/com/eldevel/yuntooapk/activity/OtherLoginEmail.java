/*
 * Lets the user change the account email address. On start the field is prefilled from the current
 * user's stored email. Tapping save trims the input and rejects it if it is empty or fails a
 * simple address pattern, shaking the field. Otherwise two requests run in sequence: a GET that
 * checks whether the address is taken and, only if that reports success 1 and exist 0, a POST that
 * performs the update. The update outcome is read from the raw JSON in saveJson; on success the
 * in-memory user's email is replaced, result code 998 is set and the screen closes.
 */
package com.eldevel.yuntooapk.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.bean.RegistCheckBean;
import com.eldevel.yuntooapk.bean.parser.RegistCheckBeanParser;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.request.ApiParams;

import org.json.JSONObject;

public class OtherLoginEmail extends BaseActivity {

  private ImageView backButton;
  private TextView saveButton;
  private EditText emailEditText;

  /**
   * Loaded lazily on the first validation failure and reused for later shakes.
   */
  private Animation shakeAnimation;

  private static final String emailUrl = AppConfig.BASE_URL + "api/member/email/";
  private static final String updateEmailUrl = AppConfig.BASE_URL + "api/member/update_email/";

  @Override
  protected void initData() {

  }

  @Override
  protected View createContentView() {
    return UiUtils.inflateView(R.layout.activity_3email);
  }

  @Override
  protected void initView() {
    backButton = (ImageView) findViewById(R.id.backButton);
    setOnClickHandler(backButton);
    saveButton = (TextView) findViewById(R.id.saveButton);
    setOnClickHandler(saveButton);
    emailEditText = (EditText) findViewById(R.id.updateEmailEditText);

    // Any failure while reading the current user is swallowed, which leaves the field empty rather
    // than crashing the screen.
    try {
      @SuppressWarnings("ConstantConditions") String emailStr =
        AppUtils.getCurrentUser().EMAIL;
      emailEditText.setText(emailStr);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Back and save share one listener body, which dispatches on the clicked view's id.
   */
  private void setOnClickHandler(View view) {
    view.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        switch (v.getId()) {

          case R.id.backButton:
            finishWithAnimation();
            break;

          case R.id.saveButton:
            // Captured as final so both nested callbacks use exactly the value that was validated,
            // not whatever is typed later.
            final String email = emailEditText.getText().toString().trim();
            if (TextUtils.isEmpty(email)) {
              UiUtils.showToast("邮箱为空");
              if (shakeAnimation == null) {
                shakeAnimation =
                  AnimationUtils.loadAnimation(UiUtils.getContext(), R.anim.shake_anim);
              }
              emailEditText.startAnimation(shakeAnimation);
            } else if (!isValidEmail(emailEditText)) {
              UiUtils.showToast("邮箱格式错误");
              if (shakeAnimation == null) {
                shakeAnimation =
                  AnimationUtils.loadAnimation(UiUtils.getContext(), R.anim.shake_anim);
              }
              emailEditText.startAnimation(shakeAnimation);
            } else {
              // The existence check must finish first, because the update POST is issued only from
              // inside this success callback.
              Http.get(
                emailUrl,
                ApiParams.emailParams(email),
                new RegistCheckBeanParser(), new Http.ResponseCallback() {

                  @Override
                  public void onSuccess(Object result) {
                    try {
                      RegistCheckBean bean = (RegistCheckBean) result;
                      // A check reply whose success is not 1 shows the server's error_message, or
                      // a fixed message when that is empty.
                      if (1 == bean.success) {
                        // When exist is anything other than 0, no update request is sent and a
                        // message is shown.
                        if (0 == bean.result.exist) {
                          // No parser is passed, so onSuccess stays empty and the reply is handled
                          // as raw JSON in saveJson below.
                          Http.post(updateEmailUrl,
                            ApiParams.emailOnlyParams(email), null,
                            new Http.ResponseCallback() {
                              @Override
                              public void onSuccess(Object result) {

                              }

                              @Override
                              public void onError(String errorMessage) {
                                UiUtils.showToast("连接异常，请求失败");
                              }

                              @Override
                              public void saveJson(String json) {
                                try {
                                  JSONObject object = new JSONObject(json);
                                  // The success flag is compared as the string "1"; a missing key
                                  // throws and ends in the catch's failure toast.
                                  if ("1".equals(object.getString("success"))) {
                                    UiUtils.showToast("修改成功");
                                    AppUtils.getCurrentUser().EMAIL = email;
                                    // Result code 998 tells the calling screen that the email was
                                    // changed before this one finishes.
                                    setResult(998);
                                    finishWithAnimation();
                                  } else {
                                    UiUtils.showToast("修改失败：" + object.getString("error_message"));
                                  }
                                } catch (Exception e) {
                                  UiUtils.showToast("修改失败，信息异常");
                                  e.printStackTrace();
                                }
                              }
                            });
                        } else {
                          UiUtils.showToast("该邮箱已被注册");
                        }
                      } else {
                        UiUtils.showToast(TextUtils.isEmpty(bean.error_message) ? "邮箱校验异常" : bean.error_message);
                      }
                    } catch (Exception e) {
                      e.printStackTrace();
                      UiUtils.showToast("邮箱校验异常，获取信息错误");
                    }
                  }

                  @Override
                  public void onError(String errorMessage) {
                    // If the check request fails, the update is never sent.
                    UiUtils.showToast("连接异常，修改失败");
                  }

                  @Override
                  public void saveJson(String json) {

                  }
                });
            }
            break;

          default:
            break;
        }
      }
    });
  }

  /**
   * Requires word characters, dots or hyphens before the @, then a domain and one or more
   * ".suffix" parts.
   */
  private static boolean isValidEmail(EditText editText) {
    String content = editText.getText().toString().trim();
    return !TextUtils.isEmpty(content) && content.matches("[\\w.-]+@[\\w-]+(\\.[\\w-]+)+");
  }
}
