/*
 * Drives the account settings screens against the test server's store: binding a phone, an email
 * or a Weibo account, changing the password, and the toasts each form shows for bad input. Each
 * test signs in first, by WeChat, by phone and password, or by login with no arguments, and then
 * reaches account settings through main, the my tab and settings. It then acts on a form and reads
 * the store under its lock to confirm what the server kept or refused. Platform sign-ins take
 * their ids from system properties, which are set before the tap that uses them.
 */
package com.eldevel.yuntooapk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.login_regist.BindEmailActivity;
import com.eldevel.yuntooapk.activity.login_regist.BindPhoneActivity;
import com.eldevel.yuntooapk.activity.login_regist.LoginActivity;
import com.eldevel.yuntooapk.bean.UserInfo;
import com.eldevel.yuntooapk.server.Store;
import com.eldevel.yuntooapk.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class AccountSettingActivityTest extends AppTestBase {

    /** a WeChat-only account (no phone, no password) binds a phone from the account settings. */
    @Test
    public void bindAPhone() {
        // Set before the tap so the WeChat sign-in uses this id; the store account it reaches is
        // user 5, as the check on user(5) below shows.
        System.setProperty("sharesdk.Wechat.userId", "oWxUnion0005");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.wechatLogin).performClick();
        // The login screen closes only once sign-in is done, so the settings below open with this
        // account current.
        waitFor(login::isFinishing);
        ActivityController<AccountSettingActivity> ctl = accountSetting();
        AccountSettingActivity account = ctl.get();
        // A WeChat-only account shows the WeChat label with its nickname in the phone field,
        // offers binding, and hides the change-password row.
        assertEquals("微信：", text(account, R.id.tv_name));
        assertEquals("何一舟", text(account, R.id.accountPhone));
        assertEquals("绑定", text(account, R.id.bind_phone));
        assertEquals(View.GONE, account.findViewById(R.id.ll_change_pwd).getVisibility());

        account.findViewById(R.id.bind_phone).performClick();
        // The phone form is started for a result with request code 100; the test builds it from
        // that same intent.
        ShadowActivity.IntentForResult started = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, started.intent).setup().get();
        // The password field is hidden for this account.
        assertEquals(View.GONE, bind.findViewById(R.id.et_pwd).getVisibility());
        type(bind, R.id.et_phone, "13900000005");
        bind.findViewById(R.id.tv_get_yzm).performClick();
        waitForToast("验证码发送成功");
        // The code is read from the server for the number just requested, so it must follow the
        // get-code tap.
        type(bind, R.id.et_yzm, server.lastCode("13900000005"));
        bind.findViewById(R.id.tv_bind).performClick();
        waitFor(bind::isFinishing);
        assertEquals("绑定成功", lastToast());
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // The result is handed back by hand; only then does the screen show the phone as bound,
        // with its number.
        shadowOf(account).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("已绑", text(account, R.id.bind_phone));
        assertEquals("13900000005", text(account, R.id.text_phone));
        synchronized (server.store()) {
            assertEquals("13900000005", server.store().user(5).phone);
        }
    }

    /** a phone account with a password binds an email; the password is checked by the server. */
    @Test
    public void bindAnEmail() {
        // A phone and password account, stored as user 4.
        login("13800000004", "zhouye2017");
        ActivityController<AccountSettingActivity> ctl = accountSetting();
        AccountSettingActivity account = ctl.get();
        assertEquals("手机：", text(account, R.id.tv_name));
        assertEquals("13800000004", text(account, R.id.accountPhone));
        account.findViewById(R.id.bind_email).performClick();
        // Not started for a result; the screen is brought up to date by the pause and resume
        // further down.
        BindEmailActivity bind = next(BindEmailActivity.class);
        assertEquals(View.VISIBLE, bind.findViewById(R.id.et_pwd).getVisibility());
        type(bind, R.id.et_email, "zhouye@demo.cn");
        type(bind, R.id.et_pwd, "zhouye2017");
        bind.findViewById(R.id.tv_bind).performClick();
        waitFor(bind::isFinishing);
        assertEquals("修改成功", lastToast());
        // On success the email form closes with result code 998, not RESULT_OK.
        assertEquals(998, shadowOf(bind).getResultCode());
        // The bound state and the address asserted next appear only after this pause and resume.
        ctl.pause().resume();
        assertEquals("已绑", text(account, R.id.bind_email));
        assertEquals("zhouye@demo.cn", text(account, R.id.text_email));
        synchronized (server.store()) {
            assertEquals("zhouye@demo.cn", server.store().user(4).email);
        }
    }

    /** bind a Weibo account; it shows in BAND_INFO and on the bindings screen. */
    @Test
    public void bindWeibo() {
        login();
        AccountSettingActivity account = accountSetting().get();
        // The default login is an email account.
        assertEquals("邮箱：", text(account, R.id.tv_name));
        assertEquals("绑定", text(account, R.id.bind_weibo));
        // These properties give the Weibo sign-in its id and nickname, which then appear in
        // BAND_INFO and in the store's bands.
        System.setProperty("sharesdk.SinaWeibo.userId", "5500077777");
        System.setProperty("sharesdk.SinaWeibo.nickname", "小画的微博");
        account.findViewById(R.id.bind_weibo).performClick();
        waitForToast("绑定成功");
        assertEquals("已绑", text(account, R.id.bind_weibo));
        // The first entry, since this account has no bindings before the tap.
        UserInfo.MyInfo.BandInfoEntity band = AppUtils.getCurrentUser().BAND_INFO.get(0);
        assertEquals("sina", band.band_info_platformname);
        assertEquals("5500077777", band.band_info_user_id);
        synchronized (server.store()) {
            Store.User u = server.store().byBand("sina", "5500077777");
            // The id maps back to user 1, the default login account.
            assertEquals(1, u.id);
            assertEquals("小画的微博", u.bands.get(0).name);
        }
    }

    /** account settings -> change password; the server checks the old one. */
    @Test
    public void changePassword() {
        login();
        AccountSettingActivity account = accountSetting().get();
        assertEquals(View.VISIBLE, account.findViewById(R.id.ll_change_pwd).getVisibility());
        account.findViewById(R.id.accountUpdatePwd).performClick();
        PwdUpdateActivity pwd = next(PwdUpdateActivity.class);
        type(pwd, R.id.oldPwd, "yuntoo123");
        type(pwd, R.id.newPwd, "yuntoo_456");
        type(pwd, R.id.rePwd, "yuntoo_456");
        pwd.findViewById(R.id.saveButton).performClick();
        waitForToast("修改成功");
        // The password page stays open after a successful change.
        assertFalse(pwd.isFinishing());
        synchronized (server.store()) {
            assertEquals("yuntoo_456", server.store().user(1).password);
        }
    }

    /** BindPhone checks in order, a phone bound to another account, and a wrong code. */
    @Test
    public void bindPhoneChecks() {
        login();
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        // A malformed number is refused on the get-code tap, before any code is sent.
        type(bind, R.id.et_phone, "138-0000");
        bind.findViewById(R.id.tv_get_yzm).performClick();
        assertEquals("请输入正确的手机号码", lastToast());
        // With no code typed, the code check comes first; with a code present, the bad phone is
        // reported next.
        bind.findViewById(R.id.tv_bind).performClick();
        assertEquals("请输入正确的验证码", lastToast());
        type(bind, R.id.et_yzm, "123456");
        bind.findViewById(R.id.tv_bind).performClick();
        assertEquals("请输入正确的手机号", lastToast());
        // A well-formed number, but the password "abc" fails the local password rule.
        type(bind, R.id.et_phone, "13800000002");
        type(bind, R.id.et_pwd, "abc");
        bind.findViewById(R.id.tv_bind).performClick();
        assertEquals(bind.getString(R.string.pwdErrorTip), lastToast());
        // With a valid password the server runs; this number already belongs to another account.
        type(bind, R.id.et_pwd, "yuntoo123");
        bind.findViewById(R.id.tv_bind).performClick();
        waitForToast("该手机号已被绑定");
        // A free number, but "123456" was never sent to it, so the server rejects the code.
        type(bind, R.id.et_phone, "13900000001");
        bind.findViewById(R.id.tv_bind).performClick();
        waitForToast("验证码错误");
        assertFalse(bind.isFinishing());
        synchronized (server.store()) {
            // After every failure, user 1 keeps its original phone.
            assertEquals("13800000001", server.store().user(1).phone);
        }
    }

    /** BindEmail checks: the email format, the password rule, a wrong password, an email in use (a toast, nothing sent). */
    @Test
    public void bindEmailChecks() {
        login("13800000004", "zhouye2017");
        BindEmailActivity bind = Robolectric.buildActivity(BindEmailActivity.class).setup().get();
        // An incomplete address is refused locally.
        type(bind, R.id.et_email, "zhouye@");
        bind.findViewById(R.id.tv_bind).performClick();
        assertEquals("请输入正确的邮箱格式", lastToast());
        type(bind, R.id.et_email, "zhouye@demo.cn");
        // "zy" fails the password rule before any request.
        type(bind, R.id.et_pwd, "zy");
        bind.findViewById(R.id.tv_bind).performClick();
        assertEquals(bind.getString(R.string.pwdErrorTip), lastToast());
        // A well-formed password that differs from the stored one is refused by the server.
        type(bind, R.id.et_pwd, "zhouye2018");
        bind.findViewById(R.id.tv_bind).performClick();
        waitForToast("修改失败：密码错误");
        // The right password, but an address that another account already has.
        type(bind, R.id.et_email, "linxh@demo.cn");
        type(bind, R.id.et_pwd, "zhouye2017");
        bind.findViewById(R.id.tv_bind).performClick();
        waitForToast("该邮箱已被注册");
        assertFalse(bind.isFinishing());
        synchronized (server.store()) {
            // The email stays empty after all four refusals.
            assertEquals("", server.store().user(4).email);
        }
    }

    /** Binding a Weibo account that belongs to another user, and a sign-in that fails. */
    @Test
    public void bindPlatformFailures() {
        login();
        AccountSettingActivity account = accountSetting().get();
        // The WeChat authorisation fails here, so nothing is bound.
        account.findViewById(R.id.bind_wechat).performClick();
        waitForToast("授权错误");
        // This Weibo id is already bound to another user in the store.
        System.setProperty("sharesdk.SinaWeibo.userId", "5500012345");
        account.findViewById(R.id.bind_weibo).performClick();
        waitForToast("绑定失败：该账号已绑定其他用户");
        assertEquals("绑定", text(account, R.id.bind_weibo));
        // A refused binding leaves both the app's user and the store without bindings.
        assertTrue(AppUtils.getCurrentUser().BAND_INFO.isEmpty());
        synchronized (server.store()) {
            assertTrue(server.store().user(1).bands.isEmpty());
        }
    }

    /** PwdUpdate checks: length, the repeat, and a wrong old password refused by the server. */
    @Test
    public void pwdUpdateChecks() {
        login();
        PwdUpdateActivity pwd = Robolectric.buildActivity(PwdUpdateActivity.class).setup().get();
        type(pwd, R.id.oldPwd, "yuntoo123");
        // Three characters, under the six-character minimum; this is checked before the repeat.
        type(pwd, R.id.newPwd, "abc");
        pwd.findViewById(R.id.saveButton).performClick();
        assertEquals("密码至少6位", lastToast());
        type(pwd, R.id.newPwd, "abcdef");
        // Long enough, but the repeat differs in its last character.
        type(pwd, R.id.rePwd, "abcdeg");
        pwd.findViewById(R.id.saveButton).performClick();
        assertEquals("两次密码不一致", lastToast());
        // Now the local checks pass, and the server refuses the wrong old password; the store
        // keeps yuntoo123.
        type(pwd, R.id.oldPwd, "yuntoo124");
        type(pwd, R.id.rePwd, "abcdef");
        pwd.findViewById(R.id.saveButton).performClick();
        waitForToast("修改异常");
        synchronized (server.store()) {
            assertEquals("yuntoo123", server.store().user(1).password);
        }
    }

    /** Main -> my tab (its profile fills the bindings and is_password_none) -> settings -> account settings. */
    private static ActivityController<AccountSettingActivity> accountSetting() {
        // The my tab loads the profile, which fills is_password_none and BAND_INFO; the wait keeps
        // account settings from opening before these are set.
        MainActivity main = openMain();
        main.findViewById(R.id.rl_rb_my).performClick();
        waitFor(() -> AppUtils.getCurrentUser().is_password_none != null && AppUtils.getCurrentUser().BAND_INFO != null);
        myPage(main).findViewById(R.id.setting).performClick();
        SettingActivity settings = next(SettingActivity.class);
        settings.findViewById(R.id.accountSetting).performClick();
        // Settings only starts the activity, so it is built from that intent; the controller is
        // returned so callers can pause and resume it.
        return Robolectric.buildActivity(AccountSettingActivity.class, started(AccountSettingActivity.class)).setup();
    }
}
