/*
 * Drives LoginActivity and OtherLoginNickname against the test server: phone login with an SMS
 * code and its countdown, switching an unregistered phone to registration, WeChat and Weibo
 * sign-in with platform accounts set through sharesdk system properties, the nickname screen's
 * checks, and the order of the login and register form checks. Codes the server sent are read back
 * with lastCode and typed in. The session and login style are checked in shared preferences, and
 * the server's store is read under its lock.
 */
package com.eldevel.yuntooapk.activity.login_regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.DialogActivity;
import com.eldevel.yuntooapk.activity.MainActivity;
import com.eldevel.yuntooapk.activity.OtherLoginNickname;
import com.eldevel.yuntooapk.server.Store;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class LoginActivityTest extends AppTestBase {

    /** the my page's "点击登录" -> phone + SMS code (with the 60 s countdown) -> session stored -> my page shows the user. */
    @Test
    public void phoneCodeLoginStoresTheSessionAndTheMyPageShowsTheUser() {
        ShadowChoreographer.setPaused(true); // frames (and the countdown) follow the clock instead of running to the end
        // The main activity is built through its controller so it can be paused and resumed at the
        // end; the DialogActivity it starts is waited for first.
        ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        waitForStart(DialogActivity.class);
        MainActivity main = mainCtl.get();
        main.findViewById(R.id.rl_rb_my).performClick();
        TextView title = (TextView) myPage(main).findViewById(R.id.titleName);
        waitFor(() -> "点击登录".equals(title.getText().toString()));
        title.performClick();
        LoginActivity login = next(LoginActivity.class);

        type(login, R.id.loginEmail, "13800000001");
        TextView codeButton = (TextView) login.findViewById(R.id.checkButton);
        // The watcher is attached before the tap, so every label the countdown sets is recorded.
        List<String> labels = textsShownBy(codeButton);
        codeButton.performClick();
        waitForToast("验证码发送成功");
        // The first label after a successful send is the 60-second one, and the button stays
        // disabled.
        assertEquals("60秒后重发", labels.get(0));
        assertFalse(codeButton.isEnabled());
        // 57 s is still inside the countdown; 3.5 s more makes 60.5 s, past its end, so the button
        // is enabled again with the retry text.
        runClock(57000);
        assertFalse(codeButton.isEnabled());
        runClock(3500);
        assertEquals("重新获取验证码", codeButton.getText().toString());
        assertTrue(codeButton.isEnabled());
        List<String> countdown = new ArrayList<>(), shown = new ArrayList<>();
        for (int n = 60; n >= 1; n--) countdown.add(n + "秒后重发");
        // Labels up to the first retry text are reduced by dropping repeats in a row, e.g. 60, 60,
        // 59 becomes 60, 59, so each second must appear once and in order however many frames set
        // the same label.
        for (String label : labels.subList(0, labels.indexOf("重新获取验证码"))) {
            if (shown.isEmpty() || !label.equals(shown.get(shown.size() - 1))) shown.add(label);
        }
        assertEquals(countdown, shown);                                             // one step a second

        type(login, R.id.et_login_yzm, server.lastCode("13800000001"));
        login.findViewById(R.id.login).performClick();
        waitFor(login::isFinishing);
        assertEquals("phone", AppUtils.getPrefs().getString("LOGIN_STYLE", ""));
        // The cached session is Base64-encoded UTF-8 JSON; decoding it gives USER_ID and
        // SESSION_KEY.
        JsonObject cached = JsonParser.parseString(new String(Base64.getDecoder().decode(
                AppUtils.getPrefs().getString("CACHE_SESSION_KEY", "")), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("1", cached.get("USER_ID").getAsString());
        synchronized (server.store()) {
            // The session key saved on the device maps to user 1 in the server's sessions.
            assertEquals(Integer.valueOf(1), server.store().sessions.get(cached.get("SESSION_KEY").getAsString()));
        }

        // After a pause and resume the my page title changes to user 1's nickname.
        mainCtl.pause().resume();
        waitFor(() -> "林小画".equals(title.getText().toString()));
    }

    /** an unregistered phone switches to the register layout; registering creates the account and logs in. */
    @Test
    public void anUnregisteredPhoneSwitchesToRegisterAndRegisters() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.loginEmail, "13900000009");
        login.findViewById(R.id.checkButton).performClick();
        // Asking for a code for a phone the server does not know shows this toast, hides the login
        // layout, shows the register layout and copies the phone over.
        waitForToast("该手机号尚未注册，请注册该账号");
        assertEquals(View.GONE, login.findViewById(R.id.ll_login).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_regist).getVisibility());
        assertEquals("13900000009", text(login, R.id.registEmail));

        login.findViewById(R.id.checkButton_regist).performClick();
        waitForToast("验证码发送成功");
        type(login, R.id.registNickname, "新画友");
        type(login, R.id.registPwd, "abc_123");
        type(login, R.id.et_regist_yzm, server.lastCode("13900000009"));
        login.findViewById(R.id.registOver).performClick();
        waitForToast("注册成功");
        assertTrue(AppUtils.isLoggedIn());
        waitFor(login::isFinishing);
        synchronized (server.store()) {
            Store.User u = server.store().byPhone("13900000009");
            assertEquals("新画友", u.nickname);
            // The password is stored as typed.
            assertEquals("abc_123", u.password);
            assertEquals(String.valueOf(u.id), AppUtils.getCurrentUser().USER_ID);
        }
        // Registering also logs in, leaving a non-empty cached session.
        assertFalse(AppUtils.getPrefs().getString("CACHE_SESSION_KEY", "").isEmpty());
    }

    /** a WeChat account whose nickname is taken is refused, renamed on OtherLoginNickname, and logged in. */
    @Test
    public void wechatLoginWithATakenNicknameGoesThroughTheNicknameScreen() {
        // These properties give the WeChat sign-in its account id, nickname and avatar for this
        // run.
        System.setProperty("sharesdk.Wechat.userId", "oWxUnionNew01");
        System.setProperty("sharesdk.Wechat.nickname", "林小画");
        System.setProperty("sharesdk.Wechat.icon", "http://img.example/wx/new01.png");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.wechatLogin).performClick();
        // The nickname 林小画 already belongs to user 1, so the login is refused and the nickname
        // screen opens with it filled in.
        waitForToast("登录失败:  昵称已被使用");
        OtherLoginNickname nickScreen = next(OtherLoginNickname.class);
        assertEquals("林小画", text(nickScreen, R.id.updateNicknameEditText));

        type(nickScreen, R.id.updateNicknameEditText, "微信画友");
        nickScreen.findViewById(R.id.saveButton).performClick();
        waitFor(nickScreen::isFinishing);
        assertEquals("wechat", AppUtils.getPrefs().getString("LOGIN_STYLE", ""));
        assertEquals("http://img.example/wx/new01.png", AppUtils.getCurrentUser().AVATAR);
        synchronized (server.store()) {
            // The new account is found by its binding type and WeChat id, then matched to the
            // current user and to the server's session map.
            Store.User u = server.store().byBand("wxsession", "oWxUnionNew01");
            assertEquals("微信画友", u.nickname);
            assertEquals(String.valueOf(u.id), AppUtils.getCurrentUser().USER_ID);
            assertEquals(Integer.valueOf(u.id), server.store().sessions.get(AppUtils.getCurrentUser().SESSION_KEY));
        }
    }

    /** a Weibo account already bound logs in at once; without a platform account the sign-in reports an error. */
    @Test
    public void weiboLoginOfABoundAccountAndAFailedAuthorization() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With no Weibo account set yet, signing in ends with an authorization error and no one is
        // logged in.
        tapText(login, "微博");
        waitForToast("授权错误");
        assertFalse(AppUtils.isLoggedIn());

        System.setProperty("sharesdk.SinaWeibo.userId", "5500012345");
        System.setProperty("sharesdk.SinaWeibo.nickname", "陈墨的微博");
        idle(3100);
        login.findViewById(R.id.sinaLogin).performClick();
        waitFor(login::isFinishing);
        // The Weibo id is already bound to user 2, so the login goes straight through with IS_BAND
        // "1".
        assertEquals("2", AppUtils.getCurrentUser().USER_ID);
        assertEquals("1", AppUtils.getCurrentUser().IS_BAND);
        assertEquals("sina", AppUtils.getPrefs().getString("LOGIN_STYLE", ""));
    }

    /** The nickname screen: a taken name ("昵称重复"), an empty name, and a name taken meanwhile ("昵称重复"). */
    @Test
    public void nicknameScreenChecks() {
        System.setProperty("sharesdk.Wechat.userId", "oWxUnionNew02");
        // An empty WeChat nickname makes the server ask for one.
        System.setProperty("sharesdk.Wechat.nickname", "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.wechatLogin).performClick();
        waitForToast("登录失败:  请设置昵称");
        OtherLoginNickname nickScreen = next(OtherLoginNickname.class);
        // 陈墨 is already in use, so saving is refused and the screen stays open.
        type(nickScreen, R.id.updateNicknameEditText, "陈墨");
        nickScreen.findViewById(R.id.saveButton).performClick();
        waitForToast("昵称重复");
        assertFalse(nickScreen.isFinishing());

        type(nickScreen, R.id.updateNicknameEditText, "");
        nickScreen.findViewById(R.id.saveButton).performClick();
        // The empty-name check gives its toast right after the tap, with no wait.
        assertEquals("昵称为空", lastToast());

        type(nickScreen, R.id.updateNicknameEditText, "晚到一步");
        nickScreen.findViewById(R.id.saveButton).performClick();
        sleep(1500); // the check's reply waits on the main thread while another account takes the name
        // A competing user with the same nickname is inserted while the save is still under way,
        // so the save ends with the duplicate-name toast.
        synchronized (server.store()) {
            Store.User other = new Store.User();
            other.id = 99;
            other.nickname = "晚到一步";
            server.store().users.add(other);
        }
        waitForToast("昵称重复");
        assertFalse(AppUtils.isLoggedIn());
        synchronized (server.store()) {
            // No WeChat binding was created for the refused account.
            assertNull(server.store().byBand("wxsession", "oWxUnionNew02"));
        }
    }

    /** Login layout checks: phone, code, and a wrong code refused by the server. */
    @Test
    public void loginChecksThePhoneAndTheCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With an empty phone field the code request is refused on the form.
        login.findViewById(R.id.checkButton).performClick();
        assertEquals("请输入正确的手机号", lastToast());
        type(login, R.id.loginEmail, "138-0000");
        login.findViewById(R.id.login).performClick();
        assertEquals("请输入正确的手机号", lastToast());
        // A bad phone also starts an animation on the phone field.
        assertNotNull(login.findViewById(R.id.loginEmail).getAnimation());

        type(login, R.id.loginEmail, "13800000003");
        type(login, R.id.et_login_yzm, "12345");
        login.findViewById(R.id.login).performClick();
        // A five-digit code is refused by the form; the six-digit "123456" below passes the same
        // check.
        assertEquals("请输入正确的验证码", lastToast());

        login.findViewById(R.id.checkButton).performClick();
        waitForToast("验证码发送成功");
        String code = server.lastCode("13800000003");
        // Whatever the server sent, this picks a different code: "000001" if it sent "000000",
        // "000000" otherwise.
        type(login, R.id.et_login_yzm, code.equals("000000") ? "000001" : "000000");
        login.findViewById(R.id.login).performClick();
        waitForToast("登录失败:  验证码错误");
        assertFalse(AppUtils.isLoggedIn());
        // A failed login leaves the sent code unchanged.
        assertEquals(code, server.lastCode("13800000003"));
    }

    /** Register layout checks in their order, the unticked terms box, a taken phone or nickname (the chain stops with a toast), and a wrong code. */
    @Test
    public void registerChecksInOrderAndUniqueness() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login2Regist).performClick();
        // Checks run in a fixed order: code, phone, nickname, password, terms, then the server's
        // nickname and phone checks; each tap fixes one field and meets the next error.
        login.findViewById(R.id.registOver).performClick();
        assertEquals("请输入正确的验证码", lastToast());
        type(login, R.id.et_regist_yzm, "123456");
        login.findViewById(R.id.registOver).performClick();
        assertEquals("请输入正确的手机号", lastToast());
        type(login, R.id.registEmail, "13900000008");
        login.findViewById(R.id.registOver).performClick();
        assertEquals("请输入昵称", lastToast());
        type(login, R.id.registNickname, "新画友");
        type(login, R.id.registPwd, "abc");
        login.findViewById(R.id.registOver).performClick();
        // "abc" fails the password check while "abc123" below passes it.
        assertEquals(login.getString(R.string.pwdErrorTip), lastToast());

        type(login, R.id.registPwd, "abc123");
        // The first tap unticks the terms box; the second one below ticks it again.
        login.findViewById(R.id.checkLayout).performClick();
        login.findViewById(R.id.registOver).performClick();
        assertEquals("请先同意服务条款", lastToast());
        login.findViewById(R.id.checkLayout).performClick();

        type(login, R.id.registNickname, "陈墨");
        login.findViewById(R.id.registOver).performClick();
        // The taken nickname is reported before the phone is checked.
        waitForToast("该昵称已被使用");
        type(login, R.id.registNickname, "新画友");
        type(login, R.id.registEmail, "13800000002");
        login.findViewById(R.id.registOver).performClick();
        waitForToast("该手机号已注册");
        // After a refused request the register button is enabled again, so the user can retry.
        assertTrue(login.findViewById(R.id.registOver).isEnabled());

        type(login, R.id.registEmail, "13900000008");
        login.findViewById(R.id.registOver).performClick();
        waitForToast("注册失败:  验证码错误");
        assertFalse(AppUtils.isLoggedIn());
        synchronized (server.store()) {
            assertNull(server.store().byPhone("13900000008"));
            // Six users remain in the store, so none of the refused attempts added one.
            assertEquals(6, server.store().users.size());
        }
    }

    /** Every text the view is given from now on, in order. */
    private static List<String> textsShownBy(TextView view) {
        List<String> texts = new ArrayList<>();
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only afterTextChanged records, once per change, with the view's full new text.
                texts.add(s.toString());
            }
        });
        return texts;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Interruption is rethrown unchecked so the test fails instead of going on early.
            throw new RuntimeException(e);
        }
    }
}
