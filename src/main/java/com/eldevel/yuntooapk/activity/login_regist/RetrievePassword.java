/*
 * Lets the user set a new password and then signs them in with it. Submit validates the two
 * fields, posts the reset to the email or phone endpoint depending on which extra arrived, and
 * reads the reply in saveJson. On a good reset it hides the keyboard, shows the success panel with
 * a short countdown, and at once posts a sign-in. A good sign-in refills the shared current user
 * in AppUtils, caches it in preferences and closes the screen. The email and phone paths differ
 * only in URLs, parameter builders and the stored login style.
 */
package com.eldevel.yuntooapk.activity.login_regist;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.bean.UserBean;
import com.eldevel.yuntooapk.bean.parser.UserInfoParser;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.JsonUtil;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.Http.ResponseCallback;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.view.YT_EditText;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePassword extends BaseActivity {

	private YT_EditText loginPwd, checkLoginPwd;
	private FrameLayout successLayout;
	private TextView finishBtn, successTip;

	private ImageView backBtn;
	/**
	 * Both are read from the intent in initData, and RetrievePasswordCheck puts only one of them.
	 * A non-empty email selects the email path in submitReset; otherwise the phone path runs with
	 * phone, even if it is null.
	 */
	private String email, phone;
	/**
	 * Countdown for the success label. It is built on the first good reset and reused after that;
	 * each good reset adds a new update listener that removes itself when the value reaches 0.
	 */
	private ValueAnimator valueAnimator;
	/**
	 * Loaded on the first submit and then shared by every field that shakes on a validation error.
	 */
	private Animation shakeAnim;
	
	private final String postEmailUrl = AppConfig.BASE_URL + "api/setting/reset_password/";
	private final String postPhoneUrl = AppConfig.BASE_URL + "api/setting/reset_phone_password/";
	/**
	 * Both sign-in URLs are the same path; the email and phone sign-ins differ only in the
	 * parameters sent.
	 */
	private final String loginEmailUrl = AppConfig.BASE_URL + "api/signin/";
	private final String loginPhoneUrl = AppConfig.BASE_URL + "api/signin/";

	@Override
	protected void initData() {
		enterAnimEnabled = false;
		
		email = getIntent().getStringExtra("email");
		phone = getIntent().getStringExtra("phone");
	}

	@Override
	protected View createContentView() {
		return UiUtils.inflateView(R.layout.activity_retrievepwd);
	}

	@Override
	protected void initView() {
		backBtn = (ImageView) findViewById(R.id.backButton);
		bindClick(backBtn);
		loginPwd = (YT_EditText) findViewById(R.id.loginPwd);
		checkLoginPwd = (YT_EditText) findViewById(R.id.checkLoginPwd);
		finishBtn = (TextView) findViewById(R.id.finishButton);
		bindClick(finishBtn);
		successLayout = (FrameLayout) findViewById(R.id.successLayout);
		successTip = (TextView) findViewById(R.id.successTip);
	}

	private void bindClick(View v){
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.backButton:
					finishWithAnimation();
					break;
				case R.id.finishButton:
					submitReset();
					break;
				}
			}
		});
	}
	
	/**
	 * 提交修改密码
	 */
	private void submitReset() {
		if (shakeAnim == null) {
			shakeAnim = AnimationUtils.loadAnimation(UiUtils.getContext(),
					R.anim.shake_anim);
		}
		// 检验登录密码
		String pwd = loginPwd.getText().toString().trim();
		String pwdCheck = checkLoginPwd.getText().toString().trim();
		// The checks run in this order and stop at the first failure, so only one toast appears:
		// empty password, bad format, empty confirmation, mismatch. The confirmation is not
		// format-checked on its own, because a mismatch already covers it. Both values are trimmed
		// first, so leading or trailing spaces never count toward the length limit.
		if (TextUtils.isEmpty(pwd)) {
			UiUtils.showToast("请输入密码");
			loginPwd.startAnimation(shakeAnim);
		} else if (!isValidPassword(pwd)) {
			UiUtils.showToast(UiUtils.getString2(R.string.pwdErrorTip));
			loginPwd.startAnimation(shakeAnim);
		} else if (TextUtils.isEmpty(pwdCheck)) {
			UiUtils.showToast("请输入确认密码");
			checkLoginPwd.startAnimation(shakeAnim);
		} else if (!TextUtils.equals(pwd, pwdCheck)) {
			UiUtils.showToast(UiUtils.getString2(R.string.pwdCheckErrorTip));
			loginPwd.startAnimation(shakeAnim);
			checkLoginPwd.startAnimation(shakeAnim);
		} else if(!TextUtils.isEmpty(email)){
			Http.post(postEmailUrl, ApiParams.emailNewPasswordParams(email, pwd), null, new ResponseCallback() {
					@Override
					public void onSuccess(Object response) {
					
					}

					@Override
					public void onError(String error) {
						Logger.error(error);
						UiUtils.showToast("连接异常，重置失败");
					}

					@Override
					public void saveJson(String json) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							// getString coerces a numeric value to text, so both 1 and "1" match.
							// A missing key throws JSONException and lands in the reset-failure
							// toast below.
							String success = jsonObject.getString("success");
							if (TextUtils.equals(success, "1")) {//成功重置
								InputMethodManager imm = (InputMethodManager) 
										getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(checkLoginPwd.getWindowToken(), 0);
								successLayout.setVisibility(View.VISIBLE);
								if(valueAnimator == null){
									// ofInt(2, 0) over 3000 ms with linear timing truncates to
									// int, so 2 shows only on the first frame. The value is 1
									// until the halfway mark (1.5 s) and 0 after that, so the
									// label reads 1s for about 1.5 s, then 0s.
									valueAnimator = ValueAnimator.ofInt(2, 0).setDuration(3000);
							        valueAnimator.setInterpolator(new LinearInterpolator());
								}
								
						        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						            @Override
						            public void onAnimationUpdate(ValueAnimator animation) {
						            	 int currentValue = (Integer) animation.getAnimatedValue();
						            	 
						            	 successTip.setText(currentValue+"s后将自动登录");
						                 if(currentValue==0){
						                	  // Removing itself at the first 0 frame means later
						                	  // frames leave the label alone, and this listener is
						                	  // gone before the animator is reused.
						                	  valueAnimator.removeUpdateListener(this);
						                 }
						            }
						        });
						        valueAnimator.start();
						        
						        // The sign-in is sent right after the countdown starts, not when
						        // it ends. finish() runs as soon as sign-in succeeds, so the
						        // screen may close before the label reaches 0. The new password is
						        // the sign-in password.
						        Http.post(loginEmailUrl, ApiParams.emailLoginParams(email, pwd), new UserInfoParser(), new ResponseCallback() {
									public void onSuccess(Object response) {
										try {
											UserBean bean = (UserBean) response;
											String sign_success = bean.success;
											// Any exception here is caught below and shown as the
											// generic failure toast. Examples are a null success
											// or data field, or a response that is not a UserBean.
											if (sign_success.equals("1")) {
												// logout() runs before the copy, so the values set
												// below come after whatever it clears in the shared
												// user.
												AppUtils.logout();
												AppUtils.getCurrentUser().USER_ID = bean.data.user_id;
												AppUtils.getCurrentUser().SESSION_KEY = bean.data.session_key;
												AppUtils.getCurrentUser().AVATAR = bean.data.user_avatar;
												AppUtils.getCurrentUser().USER_INTRO = bean.data.user_intro;
												AppUtils.getCurrentUser().NICKNAME = bean.data.user_nickname;
												AppUtils.getCurrentUser().EMAIL = bean.data.user_email;
												AppUtils.getCurrentUser().PHONE = bean.data.phone;
												AppUtils.getCurrentUser().loginStyle = "email";
												AppUtils.getPrefs().edit().putString("LOGIN_STYLE", "email").commit();
												AppUtils.getCurrentUser().is_password_none = bean.data.is_password_none;
												// Written last, after every field including
												// is_password_none, so the cached Base64 JSON holds
												// the filled-in user. commit() writes synchronously.
												AppUtils.getPrefs().edit().putString("CACHE_SESSION_KEY", StringCodec.base64Encode(JsonUtil.toJson(AppUtils.getCurrentUser()))).commit();
												
												finish();
											} else {
												UiUtils.showToast("登录失败:  " + (TextUtils.isEmpty(bean.error_message) ? "" : bean.error_message));
											}
										} catch (Exception e) {
											e.printStackTrace();
											UiUtils.showToast("登录失败:  信息异常");
										}
									}

									public void onError(String error) {
										UiUtils.showToast("连接异常，登录失败");
									}

									@Override
									public void saveJson(String json) {
									}
								});
								
							} else {//重置异常
								UiUtils.showToast("重置异常");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							UiUtils.showToast("重置异常");
						} 
					}
				});
			
		} else {
			// The phone path follows the same flow as the email branch. The reset and the sign-in
			// both use phonePasswordParams, and the stored login style is "phone".
			Http.post(postPhoneUrl, ApiParams.phonePasswordParams(
					phone, pwd), null,
					new ResponseCallback() {
						
						@Override
						public void saveJson(String json) {
							try {
								JSONObject jsonObject = new JSONObject(json);
								String success = jsonObject.getString("success");
								if (TextUtils.equals(success, "1")) {//成功重置
									InputMethodManager imm = (InputMethodManager) 
											getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(checkLoginPwd.getWindowToken(), 0);
									successLayout.setVisibility(View.VISIBLE);
									if(valueAnimator == null){
										valueAnimator = ValueAnimator.ofInt(2, 0).setDuration(3000);
								        valueAnimator.setInterpolator(new LinearInterpolator());
									}
									
							        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							            @Override
							            public void onAnimationUpdate(ValueAnimator animation) {
							            	 int currentValue = (Integer) animation.getAnimatedValue();
							            	 
							            	 successTip.setText(currentValue+"s后将自动登录");
							                 if(currentValue==0){
							                	  valueAnimator.removeUpdateListener(this);
							                 }
							            }
							        });
							        valueAnimator.start();
							        
							        // Same URL as the email sign-in, and the body is built by the
							        // same call as the reset body.
							        Http.post(loginPhoneUrl, ApiParams.phonePasswordParams(phone, pwd), new UserInfoParser(), new ResponseCallback() {
										@Override
										public void onSuccess(Object response) {
											try {
												UserBean bean = (UserBean) response;
												String sign_success = bean.success;
												if (sign_success.equals("1")) {
													AppUtils.logout();
													AppUtils.getCurrentUser().USER_ID = bean.data.user_id;
													AppUtils.getCurrentUser().SESSION_KEY = bean.data.session_key;
													AppUtils.getCurrentUser().AVATAR = bean.data.user_avatar;
													AppUtils.getCurrentUser().USER_INTRO = bean.data.user_intro;
													AppUtils.getCurrentUser().NICKNAME = bean.data.user_nickname;
													AppUtils.getCurrentUser().EMAIL = bean.data.user_email;
													AppUtils.getCurrentUser().PHONE = bean.data.phone;
													AppUtils.getCurrentUser().loginStyle = "phone";
													AppUtils.getPrefs().edit().putString("LOGIN_STYLE", "phone").commit();
													AppUtils.getCurrentUser().is_password_none = bean.data.is_password_none;
													AppUtils.getPrefs().edit().putString("CACHE_SESSION_KEY", StringCodec.base64Encode(JsonUtil.toJson(AppUtils.getCurrentUser()))).commit();
													
													finish();
												} else {
													UiUtils.showToast("登录失败:  " + (TextUtils.isEmpty(bean.error_message) ? "" : bean.error_message));
												}
											} catch (Exception e) {
												e.printStackTrace();
												UiUtils.showToast("登录失败:  信息异常");
											}
										}

										@Override
										public void onError(String error) {
											UiUtils.showToast("连接异常，登录失败");
										}

										@Override
										public void saveJson(String json) {
										}
									});
									
								} else {//重置异常
									UiUtils.showToast("重置异常");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								UiUtils.showToast("重置异常");
							}
						}
						
						@Override
						public void onSuccess(Object response) {
							
						}
						
						@Override
						public void onError(String error) {
							Logger.error(error);
							UiUtils.showToast("连接异常，重置失败");
						}
					});
		}

	}
	/**
	 * Accepts only 6 to 16 word characters. For example, "abc_12" passes, "abc12" fails on length
	 * (5), and "abc-123" fails on the hyphen.
	 */
	private boolean isValidPassword(String val) {
		if (TextUtils.isEmpty(val) || !val.matches("\\w{6,16}")) {
			return false;
		}
		return true;
	}

}
