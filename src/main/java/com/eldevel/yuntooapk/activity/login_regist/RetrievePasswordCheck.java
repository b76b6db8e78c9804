/*
 * Checks that the user controls an email address or phone number before the password reset. One
 * input holds either. The resend button asks the server to send a code and starts a countdown that
 * keeps the button disabled, and the finish button sends the entered code for checking. A
 * confirmed code opens RetrievePassword with the address under "email" or the number under
 * "phone", and this screen closes. onDestroy cancels the countdown animators.
 */
package com.eldevel.yuntooapk.activity.login_regist;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.bean.parser.RegistCheckBeanParser;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.Http.ResponseCallback;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.view.YT_EditText;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class RetrievePasswordCheck extends BaseActivity {
	
	/**
	 * emailInput holds either an email or a phone number; isValidEmail and isNumericPhone decide
	 * which path each button takes.
	 */
	private YT_EditText emailInput, codeInput;
	private TextView resendButton, finishButton;
	private ImageView backButton;
	
	private Animation shakeAnim;
	/**
	 * valueAnimator drives the email countdown and is created once and reused. phoneAnimator is
	 * rebuilt on every successful phone send, so onDestroy cancels the latest one.
	 */
	private ValueAnimator valueAnimator, phoneAnimator;
	
	private final String emailCheckUrl = AppConfig.BASE_URL + "api/member/email/"; //校验邮箱
	private final String emailPostUrl = AppConfig.BASE_URL + "api/setting/post_email/";//发送邮箱
	private final String postCodeUrl = AppConfig.BASE_URL + "api/setting/check_code/";
	private final String postPhoneCodeUrl = AppConfig.BASE_URL + "api/setting/check_phone_code/";
	private final String phoneCheckUrl = AppConfig.BASE_URL + "api/verify_code";//发送手机验证码

	@Override
	protected void initData() {
	}

	@Override
	protected void onDestroy() {
		// Cancelled before super.onDestroy so no further update frames reach the button of a
		// closed screen.
		if (valueAnimator != null) valueAnimator.cancel();
		if (phoneAnimator != null) phoneAnimator.cancel();
		super.onDestroy();
	}

	@Override
	protected View createContentView() {
		return UiUtils.inflateView(R.layout.activity_retrievepwd_check);
	}

	@Override
	protected void initView() {
		backButton = (ImageView) findViewById(R.id.backButton);
		bindClick(backButton);
		emailInput = (YT_EditText) findViewById(R.id.loginEmail);
		codeInput = (YT_EditText) findViewById(R.id.loginCheck);
		resendButton = (TextView) findViewById(R.id.checkButton);
		bindClick(resendButton);
		finishButton = (TextView) findViewById(R.id.finishButton);
		bindClick(finishButton);
	}
	
	private void bindClick(View v){
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.backButton:
					finishWithAnimation();
					// Back both closes this screen and opens the email login screen with an empty
					// intent.
					UiUtils.startActivity(LoginByEmailActivity.class, new Intent());
					break;
				case R.id.checkButton:
					//发验证码
					//验证邮箱或者手机号
					if (shakeAnim == null) {
						shakeAnim = AnimationUtils.loadAnimation(UiUtils.getContext(),
								R.anim.shake_anim);
					}
					String postEmail = emailInput.getText().toString().trim();
					if (TextUtils.isEmpty(postEmail)) {
						UiUtils.showToast("请输入邮箱或手机号");
						emailInput.startAnimation(shakeAnim);
					} else if (!isValidEmail(emailInput) && !isNumericPhone(emailInput)) {
						UiUtils.showToast("请输入正确的邮箱或手机号");
						emailInput.startAnimation(shakeAnim);
					} else if (isValidEmail(emailInput)) {
						//邮箱校验
						Http.fetchRaw(emailPostUrl, ApiParams.emailParams(postEmail), new ResponseCallback() {
							@Override
							public void onSuccess(Object response) {

							}

							@Override
							public void onError(String error) {
								UiUtils.showToast(UiUtils.getString2(R.string.requestError));
							}

							@Override
							public void saveJson(String json) {
								JSONObject jsonObject;
								String success;
								try {
									jsonObject = new JSONObject(
											json);
									success = jsonObject.getString("success");
									if (TextUtils.equals(success, "1")) {//已经注册
										UiUtils.showToast("已经把验证码发送到你的邮箱");
										// Disabled before the countdown starts and re-enabled only
										// by the listener when the value reaches 0.
										resendButton.setEnabled(false);
										if(valueAnimator == null){
											// ofInt(59, 0) over 60000 ms, linear and truncated to
											// int. 59 shows only on the first frame, and 0 is
											// reached only after 58/59 of the run, so the button
											// comes back at about 59 s.
											valueAnimator = ValueAnimator.ofInt(59, 0).setDuration(60000);
								            valueAnimator.setInterpolator(new LinearInterpolator());
										}
									
										// A new listener is added on each successful send; it
										// removes itself at 0 so it does not act on a later run of
										// the reused animator.
										valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
								            @Override
								            public void onAnimationUpdate(ValueAnimator animation) {
								            	 int currentValue = (Integer) animation.getAnimatedValue();
								                 resendButton.setText(currentValue+"秒后重发");
								                 if(currentValue==0){
								                	  valueAnimator.removeUpdateListener(this);
								                	  resendButton.setEnabled(true);
								                	  resendButton.setText("重新发送");
								                 }
								            }
								        });
										valueAnimator.start();
									} else {
										UiUtils.showToast("该邮箱未注册");
									}
								} catch (Exception e) {
									UiUtils.showToast("发送验证码失败");
									e.printStackTrace();
								}
							}
						});
					} else if (isNumericPhone(emailInput)) {
						//手机号校验
						Http.get(phoneCheckUrl, ApiParams.phoneParams(emailInput.getText().toString().trim()), 
								new RegistCheckBeanParser(), new ResponseCallback() {
							@Override
							public void onSuccess(Object response) {
								
							}
							
							@Override
							public void onError(String error) {
								UiUtils.showToast("验证码发送失败");
							}
							
							@Override
							public void saveJson(String json) {
								JSONObject jsonObject;
								int success;
								try {
									jsonObject = new JSONObject(
											json);
									success = jsonObject.getInt("success");
									if (success == 1) {//手机校验成功
										UiUtils.showToast("验证码发送成功");
										resendButton.setEnabled(false);
										
										// ofInt(60, 0) over 60000 ms gives one step per second, so
										// after the first frame the label reads 59.
										phoneAnimator = ValueAnimator.ofInt(60, 0).setDuration(60000);
								        phoneAnimator.setInterpolator(new LinearInterpolator());
								        
								        phoneAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
								            @Override
								            public void onAnimationUpdate(ValueAnimator animation) {
								            	 int currentValue = (Integer) animation.getAnimatedValue();
								            	 resendButton.setText(currentValue + "秒后重发");
								            	 // The button re-enables at 1, about 58 s in. The
								            	 // listener then removes itself, so later frames of
								            	 // this animator leave the button and label alone.
								            	 if (currentValue <= 1) {
								            		 animation.removeUpdateListener(this);
								            		 resendButton.setText("重新获取验证码");
								            		 resendButton.setEnabled(true);
								            	 }
								            }
								        });
								        phoneAnimator.start();
									} else {
										try {
											UiUtils.showToast(jsonObject.getString("error_message"));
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
					break;
				case R.id.finishButton:
				
					// Any exception thrown while validating or issuing the request lands in the
					// catch at the end and shows the generic check failure. Reply errors are
					// handled inside the callbacks.
					try {
						if (shakeAnim == null) {
							shakeAnim = AnimationUtils.loadAnimation(UiUtils.getContext(),
									R.anim.shake_anim);
						}
						//校验邮箱和邮箱验证码
						String email = emailInput.getText().toString().trim();
						if(TextUtils.isEmpty(email)){
							UiUtils.showToast("请输入注册邮箱");
							emailInput.startAnimation(shakeAnim);
						} else if ((!isValidEmail(emailInput)) && !isNumericPhone(emailInput)){
							UiUtils.showToast(UiUtils.getString2(R.string.emailErrorTip));
							emailInput.startAnimation(shakeAnim);
						} else {
							//校验验证码
							String code = codeInput.getText().toString().trim();
							// Only emptiness is checked locally; the server decides whether the
							// code is right.
							if(TextUtils.isEmpty(code)){
								UiUtils.showToast("请输入正确的验证码");
								codeInput.startAnimation(shakeAnim);
							} else if (isValidEmail(emailInput)){
								// The reply is read in saveJson, and a success of "1" moves on to
								// RetrievePassword.
								Http.getWithBody(postCodeUrl, RetrievePasswordCheck.this, ApiParams.emailHashKeyParams
										(email, code), null, new ResponseCallback() {
									@Override
									public void onSuccess(Object response) {
										
									}

									@Override
									public void onError(String error) {
										UiUtils.showToast(UiUtils.getString2(R.string.requestError));
									}

									@Override
									public void saveJson(String json) {
										JSONObject jsonObject;
										String success;
										try {
											jsonObject = new JSONObject(json);
											success = jsonObject.getString("success");
											if (TextUtils.equals(success, "1")){
												Intent intent = new Intent(RetrievePasswordCheck.this, RetrievePassword.class);
												intent.putExtra("email",email);
												// Only the "email" extra is set, so RetrievePassword
												// takes its email path. finish() removes this screen
												// from the back stack.
												startActivity(intent);
												finish();
											} else {
												UiUtils.showToast(UiUtils.getString2(R.string.checkCodeErrorTip));
											}
										} catch (Exception e) {
											UiUtils.showToast("校验失败");
											e.printStackTrace();
										}
									}
								});
							} else if (isNumericPhone(emailInput)){
								Http.getWithBody(postPhoneCodeUrl,  RetrievePasswordCheck.this, ApiParams.phoneVerifyLogoutParams
										(email, code), null, new ResponseCallback() {
									@Override
									public void onSuccess(Object response) {
										
									}

									@Override
									public void onError(String error) {
										UiUtils.showToast(UiUtils.getString2(R.string.requestError));
									}

									@Override
									public void saveJson(String json) {
										JSONObject jsonObject;
										String success;
										try {
											jsonObject = new JSONObject(json);
											success = jsonObject.getString("success");
											if (TextUtils.equals(success, "1")){
												Intent intent = new Intent(RetrievePasswordCheck.this, RetrievePassword.class);
												// The number goes under "phone" and no "email" extra
												// is set, so RetrievePassword's empty-email test
												// routes it to the phone path.
												intent.putExtra("phone",email);
												startActivity(intent);
												finish();
											} else {
												UiUtils.showToast(UiUtils.getString2(R.string.checkCodeErrorTip));
											}
										} catch (Exception e) {
											UiUtils.showToast("校验失败");
											e.printStackTrace();
										}
									}
								});
								
							}
							
						}
					} catch (Exception e) {
						UiUtils.showToast("校验失败");
						e.printStackTrace();
					}
					
					break;
				}
			}
		});
	}
	
	/**
	 * 校验邮箱是否合法
	 */
	private boolean isValidEmail(TextView mailbox) {
		String email = mailbox.getText().toString().trim();
		if (TextUtils.isEmpty(email)
				|| !email.matches("[\\w.-]+@[\\w-]+(\\.[\\w-]+)+")) {
			return false;
		}
		return true;
	}
	
	/**
	 * 校验手机号是否只含数字
	 */
	private boolean isNumericPhone(TextView phone) {
		// Empty text is rejected first, so the [0-9]* pattern in effect needs one or more digits.
		// There is no length check: "123" passes, while "+123" fails on the plus sign.
		if (TextUtils.isEmpty(phone.getText().toString().trim())) {
			return false;
		}
		String str = phone.getText().toString().trim();
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

}
