/*
 * Follows the password reset from the login screen through RetrievePasswordCheck, where a code is
 * sent to a phone or email and checked, to RetrievePassword, where the new password is set and the
 * app then logs in with it. The code is read back from the server with server.lastCode, so the
 * tests never fix its value. One test runs the phone path to the end. The other runs the email
 * path with each refusal in turn, then opens RetrievePassword directly with only a phone extra and
 * shows the server refuses a reset whose code was never checked.
 */
package com.eldevel.yuntooapk.activity.login_regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

public class RetrievePasswordTest extends AppTestBase {

    /** J29 by phone: forget password -> SMS code -> new password -> the automatic login with it. */
    @Test
    public void resetByPhoneThenLogsInAutomatically() {
        LoginByEmailActivity login = Robolectric.buildActivity(LoginByEmailActivity.class).setup().get();
        // The forget-password link on the login screen opens the code-check screen.
        login.findViewById(R.id.tv_forget_pwd).performClick();
        RetrievePasswordCheck check = next(RetrievePasswordCheck.class);
        type(check, R.id.loginEmail, "13800000003");
        check.findViewById(R.id.checkButton).performClick();
        // The send confirmation is a server reply, so it is awaited rather than read at once.
        waitForToast("验证码发送成功");
        // The typed code is whatever the server last issued for this number.
        type(check, R.id.loginCheck, server.lastCode("13800000003"));
        check.findViewById(R.id.finishButton).performClick();
        // Passing the check closes this screen and opens the reset screen, which next picks up.
        waitFor(check::isFinishing);

        RetrievePassword reset = next(RetrievePassword.class);
        type(reset, R.id.loginPwd, "suqing_new");
        type(reset, R.id.checkLoginPwd, "suqing_new");
        reset.findViewById(R.id.finishButton).performClick();
        // A successful reset shows a success panel whose tip counts down to the automatic login.
        waitFor(() -> reset.findViewById(R.id.successLayout).getVisibility() == View.VISIBLE);
        assertTrue(text(reset, R.id.successTip).endsWith("s后将自动登录"));
        // The reset screen closes once the automatic login is done, so the logged-in checks come
        // after this wait.
        waitFor(reset::isFinishing);
        assertEquals("3", AppUtils.getCurrentUser().USER_ID);
        assertEquals("phone", AppUtils.getPrefs().getString("LOGIN_STYLE", ""));
        synchronized (server.store()) {
            // The server holds the new password, and the new session maps to user 3, the owner of
            // the phone number.
            assertEquals("suqing_new", server.store().user(3).password);
            assertEquals(Integer.valueOf(3), server.store().sessions.get(AppUtils.getCurrentUser().SESSION_KEY));
        }
    }

    /** The email branch with its checks: unknown email, wrong code, the password checks; and a reset without a check. */
    @Test
    public void resetByEmailWithItsChecks() {
        // With frames paused, callbacks follow the test clock, so runClock can stop the resend
        // countdown part way.
        ShadowChoreographer.setPaused(true); // frames (and the countdown) follow the clock instead of running to the end
        RetrievePasswordCheck check = Robolectric.buildActivity(RetrievePasswordCheck.class).setup().get();
        // An empty account field is refused locally, with no request.
        check.findViewById(R.id.checkButton).performClick();
        assertEquals("请输入邮箱或手机号", lastToast());
        type(check, R.id.loginEmail, "nobody@demo.cn");
        check.findViewById(R.id.checkButton).performClick();
        // An unregistered email reaches the server and is refused there.
        waitForToast("该邮箱未注册");
        type(check, R.id.loginEmail, "chenmo@demo.cn");
        check.findViewById(R.id.checkButton).performClick();
        waitForToast("已经把验证码发送到你的邮箱");
        // After a send the button stays disabled while the countdown runs.
        assertFalse(check.findViewById(R.id.checkButton).isEnabled());
        // Advances the paused clock 20000 ms, that is 20 s of the countdown.
        runClock(20000);
        assertEquals("40秒后重发", text(check, R.id.checkButton));            // 59 to 0 over 60 s
        // With the code field empty the check fails locally, before any request.
        check.findViewById(R.id.finishButton).performClick();
        assertEquals("请输入正确的验证码", lastToast());
        String code = server.lastCode("chenmo@demo.cn");
        // Picks a six-digit code sure to differ from the real one: "000000", or "000001" if the
        // real code is "000000".
        type(check, R.id.loginCheck, code.equals("000000") ? "000001" : "000000");
        check.findViewById(R.id.finishButton).performClick();
        // The wrong code is refused by the server, shown as checkCodeErrorTip.
        waitForToast(check.getString(R.string.checkCodeErrorTip));
        type(check, R.id.loginCheck, code);
        check.findViewById(R.id.finishButton).performClick();
        waitFor(check::isFinishing);

        RetrievePassword reset = next(RetrievePassword.class);
        // The reset checks run in order: empty password, then a three-character one failing
        // pwdErrorTip, then empty confirmation, then a mismatched one.
        reset.findViewById(R.id.finishButton).performClick();
        assertEquals("请输入密码", lastToast());
        type(reset, R.id.loginPwd, "abc");
        reset.findViewById(R.id.finishButton).performClick();
        assertEquals(reset.getString(R.string.pwdErrorTip), lastToast());
        type(reset, R.id.loginPwd, "chenmo_new");
        reset.findViewById(R.id.finishButton).performClick();
        assertEquals("请输入确认密码", lastToast());
        type(reset, R.id.checkLoginPwd, "chenmo_new2");
        reset.findViewById(R.id.finishButton).performClick();
        assertEquals(reset.getString(R.string.pwdCheckErrorTip), lastToast());
        type(reset, R.id.checkLoginPwd, "chenmo_new");
        reset.findViewById(R.id.finishButton).performClick();
        // Matching passwords reset the password and log in by email as user 2.
        waitFor(reset::isFinishing);
        assertEquals("2", AppUtils.getCurrentUser().USER_ID);
        assertEquals("email", AppUtils.getPrefs().getString("LOGIN_STYLE", ""));
        synchronized (server.store()) {
            assertEquals("chenmo_new", server.store().user(2).password);
        }

        // Opened directly with only a phone extra, so no code check has passed for this number.
        RetrievePassword unchecked = Robolectric.buildActivity(RetrievePassword.class,
                new Intent().putExtra("phone", "13800000006")).setup().get();
        type(unchecked, R.id.loginPwd, "bailu_new");
        type(unchecked, R.id.checkLoginPwd, "bailu_new");
        unchecked.findViewById(R.id.finishButton).performClick();
        // The server refuses the reset, and user 6 keeps the old password.
        waitForToast("重置异常");
        synchronized (server.store()) {
            assertEquals("bailu520", server.store().user(6).password);
        }
    }
}
