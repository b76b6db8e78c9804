/*
 * Shows the account settings screen: how the user signed in, and whether email, phone, Sina Weibo
 * and WeChat are bound. refreshBindings runs on every resume. It reads AppUtils.getCurrentUser(),
 * looks up the bind buttons, attaches their click listener and paints each row through
 * setBindState. Phone and email binding open their own screens. WeChat and Weibo binding run a
 * ShareSDK authorization whose result map submitBinding posts to the bind endpoint, appending the
 * returned entry to the user's BAND_INFO list. The selected state of the WeChat and Weibo buttons
 * doubles as the bound flag that isPlatformBound reads.
 */
package com.eldevel.yuntooapk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.login_regist.BindEmailActivity;
import com.eldevel.yuntooapk.activity.login_regist.BindPhoneActivity;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.base.ShareAuthListener;
import com.eldevel.yuntooapk.bean.UserInfo;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.JsonUtil;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.request.ApiParams;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class AccountSettingActivity extends BaseActivity {
    /**
     * Bind buttons for each platform. setBindState sets their text, colour, enabled and selected
     * state.
     */
    private TextView weiboBindButton, wechatBindButton, emailBindButton, phoneBindButton;
    /**
     * Labels beside the bind buttons. When bound, the email and phone labels show the actual
     * address or number.
     */
    private TextView weiboText, wechatText, emailText, phoneText;
    private final String unbindUrl = AppConfig.BASE_URL + "api/setting/de_band/";
    /**
     * Endpoint that submitBinding posts the authorization result to, with ApiParams' common
     * parameters added.
     */
    private final String bindUrl = AppConfig.BASE_URL + "api/setting/band";
    /**
     * Header pair describing the sign-in identity, for example 手机： followed by the decoded phone
     * number.
     */
    private TextView accountText, nameLabel;
    private String statusText = "";
    /**
     * Created on the first WeChat or Weibo bind click and reused for later ones. Its callback
     * forwards the authorization result map to submitBinding.
     */
    private ShareAuthListener authListener;
    private ImageView wechatIcon, emailIcon, phoneIcon, weiboIcon;
    /**
     * Rows that refreshBindings hides or shows according to the current user's login style.
     */
    private LinearLayout passwordLayout, phoneLayout, emailLayout, sinaLayout, wechatLayout;

    @Override
    protected void initData() {

    }

    @Override
    protected View createContentView() {
        return UiUtils.inflateView(R.layout.activity_accountsetting);
    }

    @Override
    protected void initView() {
        ImageView backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnimation();
            }
        });
        backButton.setImageResource(R.drawable.icon_back);
        findViewById(R.id.rightButton).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.titleName)).setText("账户设置");
        accountText = (TextView) findViewById(R.id.accountPhone);
        nameLabel = (TextView) findViewById(R.id.tv_name);

        //图标
        wechatIcon = (ImageView) findViewById(R.id.iv_wechat);
        emailIcon = (ImageView) findViewById(R.id.iv_email);
        phoneIcon = (ImageView) findViewById(R.id.iv_phone);
        weiboIcon = (ImageView) findViewById(R.id.iv_weibo);

        passwordLayout = (LinearLayout) findViewById(R.id.ll_change_pwd);
        phoneLayout = (LinearLayout) findViewById(R.id.ll_phone);
        emailLayout = (LinearLayout) findViewById(R.id.ll_email);
        sinaLayout = (LinearLayout) findViewById(R.id.ll_sina);
        wechatLayout = (LinearLayout) findViewById(R.id.ll_wechat);

        // Opens PwdUpdateActivity. Its row is shown only for phone or email logins.
        findViewById(R.id.accountUpdatePwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AccountSettingActivity.this, PwdUpdateActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the rows follow whatever the current user object holds after
        // returning from the binding screens. The social buttons are then re-enabled because a
        // bind click disables them while authorization runs.
        refreshBindings();
        if (weiboBindButton != null) {
            weiboBindButton.setEnabled(true);
        }
        if (wechatBindButton != null) {
            wechatBindButton.setEnabled(true);
        }
    }

    private void refreshBindings() {
        // Two passes follow. First, the login style decides which identity the header shows and
        // which row is hidden. Then every bind row is reset and set again from EMAIL, PHONE and
        // BAND_INFO.
        statusText = "";

        // The password row starts hidden, and only the phone and email branches show it again.
        passwordLayout.setVisibility(View.GONE);
            //1.手机
            if (AppUtils.getCurrentUser().loginStyle.equals("phone")) {
                // Each branch hides the row of the platform used to sign in and shows that
                // identity in the header text instead.
                phoneLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.VISIBLE);
                accountText.setText(StringCodec.urlDecode(AppUtils.getCurrentUser().PHONE));
                nameLabel.setText("手机：");
            } else if (AppUtils.getCurrentUser().loginStyle.equals("email")) { //2.邮箱
                emailLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.VISIBLE);
                accountText.setText(StringCodec.urlDecode(AppUtils.getCurrentUser().EMAIL));
                nameLabel.setText("邮箱：");
            } else if (AppUtils.getCurrentUser().loginStyle.equals("sina")) {//3.新浪微博绑定
                sinaLayout.setVisibility(View.GONE);
                // For social logins, the header takes the user name of the BAND_INFO entry whose
                // mapped platform matches the login. When several entries match, the last one
                // wins.
                if (AppUtils.getCurrentUser().BAND_INFO != null) {
                    for (int i = 0; i < AppUtils.getCurrentUser().BAND_INFO.size(); i++) {
                        String platform = AppUtils.getCurrentUser().BAND_INFO.get(i).band_info_platformname;
                        if (TextUtils.isEmpty(platform)) {
                            return;
                        }
                        if (platformNameOf(platform).equals(SinaWeibo.NAME)) {
                            accountText.setText(StringCodec.urlDecode(AppUtils.getCurrentUser().BAND_INFO.get(i).band_info_username));
                            nameLabel.setText("新浪微博：");
                        }
                    }
                }
            } else if (AppUtils.getCurrentUser().loginStyle.equals("wechat")) {//4.微信绑定
                wechatLayout.setVisibility(View.GONE);
                if (AppUtils.getCurrentUser().BAND_INFO != null) {
                    for (int i = 0; i < AppUtils.getCurrentUser().BAND_INFO.size(); i++) {
                        String platform = AppUtils.getCurrentUser().BAND_INFO.get(i).band_info_platformname;
                        if (TextUtils.isEmpty(platform)) {
                            return;
                        }
                        if (platformNameOf(platform).equals(Wechat.NAME)) {
                            accountText.setText(StringCodec.urlDecode(AppUtils.getCurrentUser().BAND_INFO.get(i).band_info_username));
                            nameLabel.setText("微信：");
                        }
                    }
                }
            } else {
                // Any other login style clears the header and hides no platform row.
                passwordLayout.setVisibility(View.GONE);
                accountText.setText("");
                nameLabel.setText("");
            }




        //找到各种控件
        weiboText            = (TextView) findViewById(R.id.text_weibo);
        // Views are looked up and listeners attached on each refresh. setOnClickListener replaces
        // the previous listener, so repeated resumes do not stack them.
        weiboBindButton      = (TextView) findViewById(R.id.bind_weibo);
        phoneText            = (TextView) findViewById(R.id.text_phone);
        bindClickListener(weiboBindButton);
        emailText            = (TextView) findViewById(R.id.text_email);
        emailBindButton      = (TextView) findViewById(R.id.bind_email);
        bindClickListener(emailText);
        bindClickListener(emailBindButton);
        wechatText           = (TextView) findViewById(R.id.text_wechat);
        wechatBindButton     = (TextView) findViewById(R.id.bind_wechat);
        bindClickListener(wechatBindButton);
        phoneBindButton      = (TextView) findViewById(R.id.bind_phone);
        bindClickListener(phoneBindButton);

        //默认都是未绑定
        setBindState(SinaWeibo.NAME, false);
        setBindState(Wechat.NAME, false);

        //1.邮箱
        if (TextUtils.isEmpty(AppUtils.getCurrentUser().EMAIL)) {
            setBindState("email",false);
        } else {
            setBindState("email",true);
        }
        //2.手机
        if (TextUtils.isEmpty(AppUtils.getCurrentUser().PHONE)) {
            setBindState("phone",false);
        } else {
            setBindState("phone",true);
        }

        if (AppUtils.getCurrentUser().BAND_INFO != null) {
            // Each entry's platform name goes through platformNameOf. The loop stops at the first
            // empty name, so later entries are ignored. Names that map to an empty string are
            // ignored by setBindState.
            for (int i = 0; i < AppUtils.getCurrentUser().BAND_INFO.size(); i++) {
                String platform = AppUtils.getCurrentUser().BAND_INFO.get(i).band_info_platformname;
                if (TextUtils.isEmpty(platform)) {
                    break;
                }
                setBindState(platformNameOf(platform),true);
            }
        }
    }

    /**
     * @param bind 是否已绑定,true,则为已绑定
     */
    private void setBindState(String platform,boolean bind) {
        // Paints one row. Bound shows 已绑, disables the button, greys it and uses the _no icon.
        // Unbound shows 绑定 on the teal colour with the normal icon. The button's and label's
        // selected state records the choice. An empty platform does nothing. Any non-empty name
        // other than the Weibo name, the WeChat name or "email" takes the phone branch.
        if (!TextUtils.isEmpty(platform)) {
            if (platform.equals(SinaWeibo.NAME)) {
                if (bind) {
                    weiboBindButton.setText("已绑");
                    weiboBindButton.setEnabled(false);
                    weiboBindButton.setBackgroundColor(Color.parseColor("#a8a8a8"));//灰色
                    weiboIcon.setImageResource(R.drawable.bind_sina_no);
                } else {
                    weiboBindButton.setText("绑定");
                    weiboBindButton.setBackgroundColor(Color.parseColor("#349b99"));
                    weiboIcon.setImageResource(R.drawable.bind_sina);
                }
                weiboBindButton.setSelected(bind);
                weiboText.setSelected(bind);
            } else if (platform.equals(Wechat.NAME)) {
                if (bind) {
                    wechatBindButton.setText("已绑");
                    wechatBindButton.setEnabled(false);
                    wechatBindButton.setBackgroundColor(Color.parseColor("#a8a8a8"));//灰色
                    wechatIcon.setImageResource(R.drawable.bind_wechat_no);
                } else {
                    wechatBindButton.setText("绑定");
                    wechatBindButton.setBackgroundColor(Color.parseColor("#349b99"));
                    wechatIcon.setImageResource(R.drawable.bind_wechat);
                }
                wechatBindButton.setSelected(bind);
                wechatText.setSelected(bind);
            } else if (platform.equals("email")) {
                if (bind) {
                    emailBindButton.setText("已绑");
                    emailBindButton.setEnabled(false);
                    emailBindButton.setBackgroundColor(Color.parseColor("#a8a8a8"));//灰色
                    emailIcon.setImageResource(R.drawable.bind_email_no);
                    // The email and phone labels show the bound value, and fall back to their
                    // plain captions when unbound.
                    emailText.setText(AppUtils.getCurrentUser().EMAIL);//邮箱值
                } else {
                    emailBindButton.setText("绑定");
                    emailBindButton.setBackgroundColor(Color.parseColor("#349b99"));
                    emailIcon.setImageResource(R.drawable.bind_email);
                    emailText.setText("邮箱");
                }
                emailBindButton.setSelected(bind);
                emailText.setSelected(bind);
            } else {//phone
                if (bind) {
                    phoneBindButton.setText("已绑");
                    phoneBindButton.setEnabled(false);
                    phoneBindButton.setBackgroundColor(Color.parseColor("#a8a8a8"));//灰色
                    phoneIcon.setImageResource(R.drawable.bind_phone_no);
                    phoneText.setText(AppUtils.getCurrentUser().PHONE);//电话值
                } else {
                    phoneBindButton.setText("绑定");
                    phoneBindButton.setBackgroundColor(Color.parseColor("#349b99"));
                    phoneIcon.setImageResource(R.drawable.bind_phone);
                    phoneText.setText("手机");
                }
                phoneBindButton.setSelected(bind);
                phoneText.setSelected(bind);
            }

        }

    }



    private boolean isPlatformBound(String platform) {
        // The bound flag is read from the button's selected state that setBindState keeps. Only
        // Weibo and WeChat are tracked; every other name reports unbound.
        if (!TextUtils.isEmpty(platform)) {
            if (platform.equals(SinaWeibo.NAME)) {
                return weiboBindButton.isSelected();
            }
            if (platform.equals(Wechat.NAME)) {
                return wechatBindButton.isSelected();
            }
        }
        return false;
    }

    private void bindClickListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Email and phone open their binding screens only while the matching user field is
                // empty. Phone uses request code 100 so that onActivityResult can mark it bound.
                switch (v.getId()) {
                    case R.id.bind_phone:
                        if (TextUtils.isEmpty(AppUtils.getCurrentUser().PHONE)) {
                            startActivityForResult(new Intent(AccountSettingActivity.this, BindPhoneActivity.class), 100);
                        }
                        break;
                    case R.id.bind_email:
                        if (TextUtils.isEmpty(AppUtils.getCurrentUser().EMAIL)) {
                            // Started without a result, so the email row updates only through
                            // refreshBindings on the next resume.
                            UiUtils.startActivity(BindEmailActivity.class, new Intent());
                        }
                        break;
                    case R.id.bind_wechat:
                        //微信绑定
                        if (isPlatformBound(Wechat.NAME)) {
                        } else {

                            // For unbound WeChat, the code checks that the client is installed,
                            // then disables the button until the screen pauses. It removes any
                            // stored authorization so that a new one is requested, and authorizes
                            // with the shared authListener.
                            UiUtils.showToast("正在打开请求授权信息页面，请稍后...");
                            Platform platform = ShareSDK.getPlatform(UiUtils.getTopActivity(), Wechat.NAME);
                            if (!platform.isClientValid()) {
                                UiUtils.showToast("没有找到微信客户端，请检查");
                                return;
                            }
                            v.setEnabled(false);
                            if (platform.isValid()) {
                                platform.removeAccount();
                            }
                            platform.showUser(null);
                            if (authListener == null) {
                                authListener = new ShareAuthListener(new ShareAuthListener.LoginResultCallback() {
                                    @Override
                                    public void onResult(Map<String, String> params) {
                                        submitBinding(params);
                                    }
                                });
                            }
                            platform.setPlatformActionListener(authListener);
                            platform.authorize();
                        }
                        break;
                    case R.id.bind_weibo:
                        //新浪绑定
                        if (isPlatformBound(SinaWeibo.NAME)) {
                        } else {

                            // Same flow as WeChat, using the Sina Weibo platform. Both share one
                            // listener, so the row that gets repainted depends on the platform
                            // name in the server's reply.
                            UiUtils.showToast("正在打开请求授权信息页面，请稍后...");
                            Platform platform = ShareSDK.getPlatform(UiUtils.getTopActivity(), SinaWeibo.NAME);
                            if (!platform.isClientValid()) {
                                UiUtils.showToast("没有找到新浪微博客户端，请检查");
                                return;
                            }
                            v.setEnabled(false);
                            if (platform.isValid()) {
                                platform.removeAccount();
                            }
                            platform.showUser(null);
                            if (authListener == null) {
                                authListener = new ShareAuthListener(new ShareAuthListener.LoginResultCallback() {
                                    @Override
                                    public void onResult(Map<String, String> params) {
                                        submitBinding(params);
                                    }
                                });
                            }
                            platform.setPlatformActionListener(authListener);
                            platform.authorize();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is the phone binding started above. Only RESULT_OK marks phone as
        // bound, and the returned data is not read.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            setBindState("phone",true);
        }
    }

    private void submitBinding(final Map<String, String> params) {
        // The reply is handled in saveJson from the raw JSON text. Network errors are logged and
        // shown as a toast.
        Http.post(bindUrl, ApiParams.withCommonParams(params), null, new Http.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
            }



            @Override
            public void onError(String error) {
                Logger.error(error);
                UiUtils.showToast("请求异常，绑定失败");
            }

            @Override
            public void saveJson(String json) {
                try {
                    // A success field equal to "1" means bound. data is parsed as a
                    // BandInfoEntity, appended to BAND_INFO (which is created if null), and its
                    // row is repainted; for example, platformname wxsession marks the WeChat row.
                    // Otherwise error_message is shown. Parse errors show a generic failure.
                    JSONObject result = new JSONObject(json);
                    if ("1".equals(result.getString("success"))) {
                        if (AppUtils.getCurrentUser().BAND_INFO == null) {
                            AppUtils.getCurrentUser().BAND_INFO = new ArrayList<>();
                        }
                        UserInfo.MyInfo.BandInfoEntity band_info_entity = JsonUtil.fromJson(
                                result.getString("data"),
                                UserInfo.MyInfo.BandInfoEntity.class);
                        if (band_info_entity != null) {
                            AppUtils.getCurrentUser().BAND_INFO.add(
                                    band_info_entity);
                            setBindState(platformNameOf(band_info_entity.band_info_platformname), true);

                            UiUtils.showToast("绑定成功");
                        }
                    } else {
                        UiUtils.showToast("绑定失败：" + result.getString("error_message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UiUtils.showToast("信息异常，绑定失败");
                }
            }
        });
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Re-enables the WeChat and Weibo buttons that a bind click disabled. The null checks
        // cover a pause before refreshBindings has looked them up.
        if (wechatBindButton != null) {
            wechatBindButton.setEnabled(true);
        }
        if (weiboBindButton != null) {
            weiboBindButton.setEnabled(true);
        }
    }

    /**
     * Maps server platform names to ShareSDK names: wxsession becomes Wechat.NAME and sina becomes
     * SinaWeibo.NAME. Null, empty or any other value gives an empty string, which setBindState
     * ignores.
     */
    private String platformNameOf(String band_info_platformname) {
        return TextUtils.isEmpty(band_info_platformname) ? "" : ("wxsession".equals(band_info_platformname) ? Wechat.NAME
                : ("sina".equals(band_info_platformname) ? SinaWeibo.NAME : ""));
    }
}
