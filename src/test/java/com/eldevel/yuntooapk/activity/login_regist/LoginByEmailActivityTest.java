/*
 * Drives the email/password login screen under Robolectric against the test server that
 * AppTestBase exposes as server, checking both what the app keeps locally and what the server
 * records. One test reaches the screen through LoginActivity's forgetPwd link and logs in by
 * email. The other walks the input checks and the server's refusals in a fixed order, then logs in
 * by phone number. Every read or write of server.store() here is made while holding that store's
 * lock.
 */
package com.eldevel.yuntooapk.activity.login_regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginByEmailActivityTest extends AppTestBase {

    /** LoginActivity's "forgetPwd" link -> email (a dot in the name, a hyphen in a long domain label) + password -> logged in with a server session. */
    @Test
    public void emailAndPasswordLogin() {
        // The store is locked while user 2's email is changed, so the login below, which must
        // resolve this email to user 2, sees the whole change.
        synchronized (server.store()) {
            server.store().user(2).email = "chen.mo@ink-studio.com";
        }
        // setup() takes the activity through create, start and resume, so its views exist before
        // the click.
        LoginActivity codeLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
        codeLogin.findViewById(R.id.forgetPwd).performClick();
        // next gives the screen that the click started, typed as LoginByEmailActivity.
        LoginByEmailActivity login = next(LoginByEmailActivity.class);
        type(login, R.id.et_email, "chen.mo@ink-studio.com");
        type(login, R.id.et_pwd, "chenmo88");
        login.findViewById(R.id.tv_login).performClick();
        // The screen finishes itself after a successful login, so waiting for that lets the reply
        // arrive before local state is checked.
        waitFor(login::isFinishing);
        assertEquals("2", AppUtils.getCurrentUser().USER_ID);
        assertEquals("email", AppUtils.getPrefs().getString("LOGIN_STYLE", ""));
        // A non-empty cached session key shows the login reply was stored, not just shown.
        assertFalse(AppUtils.getPrefs().getString("CACHE_SESSION_KEY", "").isEmpty());
        synchronized (server.store()) {
            // The app's session key must map to user 2 in the server's session table, so the key
            // came from this login on the server.
            assertEquals(Integer.valueOf(2), server.store().sessions.get(AppUtils.getCurrentUser().SESSION_KEY));
        }
    }

    /** The account and password checks, refused logins, and the phone branch. */
    @Test
    public void checksAndThePhoneBranch() {
        LoginByEmailActivity login = Robolectric.buildActivity(LoginByEmailActivity.class).setup().get();
        // With an empty account field the click is refused before any request, so lastToast can be
        // read at once.
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("请输入邮箱或手机号", lastToast());
        // An address with nothing after "@" fails the format check locally.
        type(login, R.id.et_email, "chenmo@");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("请输入正确的邮箱或手机号", lastToast());
        type(login, R.id.et_email, "chenmo@demo.cn");
        // A five-character password fails the local password rule (pwdErrorTip) before anything is
        // sent.
        type(login, R.id.et_pwd, "12345");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals(login.getString(R.string.pwdErrorTip), lastToast());

        type(login, R.id.et_pwd, "chenmo99");
        login.findViewById(R.id.tv_login).performClick();
        // A well-formed but wrong password reaches the server, and its reason comes back after the
        // request, so the toast is awaited.
        waitForToast("登录失败:  密码错误");
        // An unknown phone number is refused by the server as a missing account, and neither
        // refusal leaves the app logged in.
        type(login, R.id.et_email, "13900000001");
        login.findViewById(R.id.tv_login).performClick();
        waitForToast("登录失败:  账号不存在");
        assertFalse(AppUtils.isLoggedIn());

        // A known phone number with the right password logs in as user 2, and LOGIN_STYLE becomes
        // "phone".
        type(login, R.id.et_email, "13800000002");
        type(login, R.id.et_pwd, "chenmo88");
        login.findViewById(R.id.tv_login).performClick();
        waitFor(login::isFinishing);
        assertEquals("2", AppUtils.getCurrentUser().USER_ID);
        assertEquals("phone", AppUtils.getPrefs().getString("LOGIN_STYLE", ""));
    }
}
