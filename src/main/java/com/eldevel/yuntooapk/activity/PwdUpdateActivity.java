/*
 * Changes the account password using old, new and repeat fields. On save, each field is checked in
 * that order against a 6–16 word-character rule, then the new and repeat values must match. The
 * first failing check shows a toast, shakes the offending field and stops. Otherwise all three
 * values are posted, and the outcome is read from the raw JSON reply in saveJson; the screen stays
 * open after a success.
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
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.request.ApiParams;

import org.json.JSONException;
import org.json.JSONObject;

public class PwdUpdateActivity extends BaseActivity {
  private EditText oldPasswordEditText;
  private EditText newPasswordEditText;
  private EditText rePasswordEditText;
  private TextView saveButton;
  private Animation shakeAnimation;

  /**
   * Unlike the other screens, this URL is an instance constant rather than a static one.
   */
  private final String updatePasswordUrl = AppConfig.BASE_URL +
    "api/setting/password/";

  @Override
  protected void initData() {    }

  @Override
  protected View createContentView() {
    return UiUtils.inflateView(R.layout.activity_pwdupdate);
  }

  @Override
  protected void initView() {
    findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finishWithAnimation();
      }
    });
    saveButton = (TextView) findViewById(R.id.saveButton);
    oldPasswordEditText = (EditText) findViewById(R.id.oldPwd);
    newPasswordEditText = (EditText) findViewById(R.id.newPwd);
    rePasswordEditText = (EditText) findViewById(R.id.rePwd);
    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String oldPwd = oldPasswordEditText.getText().toString().trim();
        String newPwd = newPasswordEditText.getText().toString().trim();
        String rePwd = rePasswordEditText.getText().toString().trim();
        // Only the first invalid field is reported; for example an empty old password stops here
        // even if the new fields are also wrong.
        if (!isValidPassword(oldPwd)) {
          UiUtils.showToast("密码至少6位");
          if (shakeAnimation == null) {
            shakeAnimation =
              AnimationUtils.loadAnimation(UiUtils.getContext(), R.anim.shake_anim);
          }
          oldPasswordEditText.startAnimation(shakeAnimation);
        } else if (!isValidPassword(newPwd)) {
          UiUtils.showToast("密码至少6位");
          if (shakeAnimation == null) {
            shakeAnimation =
              AnimationUtils.loadAnimation(UiUtils.getContext(), R.anim.shake_anim);
          }
          newPasswordEditText.startAnimation(shakeAnimation);
        } else if (!isValidPassword(rePwd)) {
          UiUtils.showToast("密码至少6位");
          if (shakeAnimation == null) {
            shakeAnimation =
              AnimationUtils.loadAnimation(UiUtils.getContext(), R.anim.shake_anim);
          }
          rePasswordEditText.startAnimation(shakeAnimation);
        } else if (!TextUtils.equals(newPwd, rePwd)) {
          UiUtils.showToast("两次密码不一致");
          if (shakeAnimation == null) {
            shakeAnimation =
              AnimationUtils.loadAnimation(UiUtils.getContext(), R.anim.shake_anim);
          }
          // A mismatch shakes both fields with the same shared animation object.
          newPasswordEditText.startAnimation(shakeAnimation);
          rePasswordEditText.startAnimation(shakeAnimation);
        } else {
          // No parser is given, so onSuccess does nothing and the reply is handled in saveJson;
          // the repeat value is sent along with the old and new ones.
          Http.post(updatePasswordUrl, ApiParams.changePasswordParams(oldPwd, newPwd, rePwd),
            null, new Http.ResponseCallback() {
              @Override
              public void onSuccess(Object result) {

              }

              @Override
              public void onError(String errorMessage) {
                // Request failures are logged and reported to the user.
                Logger.error(errorMessage);
                UiUtils.showToast("连接异常，修改失败");
              }

              @Override
              public void saveJson(String json) {
                try {
                  JSONObject object = new JSONObject(json);
                  // getInt throws JSONException when success is missing or not numeric, which
                  // leads to the failure toast in the catch.
                  if (1 == object.getInt("success")) {
                    // Only a toast is shown, and the activity stays open.
                    UiUtils.showToast("修改成功");
                  } else {
                    UiUtils.showToast("修改异常");
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                  UiUtils.showToast("修改异常");
                }
              }
            }
          );
        }
      }
    });
  }


  /**
   * Allows only letters, digits and underscore, with a length of 6 to 16: "abc123" passes, while
   * "abc12" and "abc-123" fail.
   */
  private boolean isValidPassword(String password) {
    return !TextUtils.isEmpty(password) && password.matches("\\w{6,16}");
  }
}
