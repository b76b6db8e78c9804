package com.eldevel.yuntooapk.activity.login_regist;

import static com.eldevel.yuntooapk.activity.login_regist.LoginByEmailActivityTest.toast;
import static com.eldevel.yuntooapk.activity.login_regist.LoginByEmailActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

public class RetrievePasswordTest extends AppTestBase {

    @Before
    public void noUserFromAnEarlierTest() {
        AppUtils.logout(); // UserInfo keeps its user in a static field that AppTestBase does not clear
    }

    /** J29 by phone: forget password -> SMS code -> new password -> the automatic login with it. */
    @Test
    public void resetByPhoneThenLogsInAutomatically() {
        LoginByEmailActivity login = Robolectric.buildActivity(LoginByEmailActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_pwd).performClick();
        RetrievePasswordCheck check = next(login, RetrievePasswordCheck.class);
        type(check, R.id.loginEmail, "13800000003");
        check.findViewById(R.id.checkButton).performClick();
        waitFor(() -> "验证码发送成功".equals(toast()));
        type(check, R.id.loginCheck, server.lastCode("13800000003"));
        check.findViewById(R.id.finishButton).performClick();
        waitFor(check::isFinishing);

        RetrievePassword reset = next(check, RetrievePassword.class);
        type(reset, R.id.loginPwd, "suqing_new");
        type(reset, R.id.checkLoginPwd, "suqing_new");
        reset.findViewById(R.id.finishButton).performClick();
        waitFor(() -> reset.findViewById(R.id.successLayout).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) reset.findViewById(R.id.successTip)).getText().toString().endsWith("s后将自动登录"));
        waitFor(reset::isFinishing);
        assertEquals("3", AppUtils.getCurrentUser().USER_ID);
        assertEquals("phone", AppUtils.getPrefs().getString("LOGIN_STYLE", ""));
        synchronized (server.store()) {
            assertEquals("suqing_new", server.store().user(3).password);
            assertEquals(Integer.valueOf(3), server.store().sessions.get(AppUtils.getCurrentUser().SESSION_KEY));
        }
    }

    /** The email branch with its checks: unknown email, wrong code, the password checks; and a reset without a check. */
    @Test
    public void resetByEmailWithItsChecks() {
        ShadowChoreographer.setPaused(true); // frames (and the countdown) follow the clock instead of running to the end
        RetrievePasswordCheck check = Robolectric.buildActivity(RetrievePasswordCheck.class).setup().get();
        check.findViewById(R.id.checkButton).performClick();
        assertEquals("请输入邮箱或手机号", toast());
        type(check, R.id.loginEmail, "nobody@demo.cn");
        check.findViewById(R.id.checkButton).performClick();
        waitFor(() -> "该邮箱未注册".equals(toast()));
        type(check, R.id.loginEmail, "chenmo@demo.cn");
        check.findViewById(R.id.checkButton).performClick();
        waitFor(() -> "已经把验证码发送到你的邮箱".equals(toast()));
        assertFalse(check.findViewById(R.id.checkButton).isEnabled());
        idle(20000);
        assertTrue(((TextView) check.findViewById(R.id.checkButton)).getText().toString().matches("(38|39|40)秒后重发"));
        check.findViewById(R.id.finishButton).performClick();
        assertEquals("请输入正确的验证码", toast());
        String code = server.lastCode("chenmo@demo.cn");
        type(check, R.id.loginCheck, code.equals("000000") ? "000001" : "000000");
        check.findViewById(R.id.finishButton).performClick();
        waitFor(() -> check.getString(R.string.checkCodeErrorTip).equals(toast()));
        type(check, R.id.loginCheck, code);
        check.findViewById(R.id.finishButton).performClick();
        waitFor(check::isFinishing);

        RetrievePassword reset = next(check, RetrievePassword.class);
        reset.findViewById(R.id.finishButton).performClick();
        assertEquals("请输入密码", toast());
        type(reset, R.id.loginPwd, "abc");
        reset.findViewById(R.id.finishButton).performClick();
        assertEquals(reset.getString(R.string.pwdErrorTip), toast());
        type(reset, R.id.loginPwd, "chenmo_new");
        reset.findViewById(R.id.finishButton).performClick();
        assertEquals("请输入确认密码", toast());
        type(reset, R.id.checkLoginPwd, "chenmo_new2");
        reset.findViewById(R.id.finishButton).performClick();
        assertEquals(reset.getString(R.string.pwdCheckErrorTip), toast());
        type(reset, R.id.checkLoginPwd, "chenmo_new");
        reset.findViewById(R.id.finishButton).performClick();
        waitFor(reset::isFinishing);
        assertEquals("2", AppUtils.getCurrentUser().USER_ID);
        assertEquals("email", AppUtils.getPrefs().getString("LOGIN_STYLE", ""));
        synchronized (server.store()) {
            assertEquals("chenmo_new", server.store().user(2).password);
        }

        RetrievePassword unchecked = Robolectric.buildActivity(RetrievePassword.class,
                new Intent().putExtra("phone", "13800000006")).setup().get();
        type(unchecked, R.id.loginPwd, "bailu_new");
        type(unchecked, R.id.checkLoginPwd, "bailu_new");
        unchecked.findViewById(R.id.finishButton).performClick();
        waitFor(() -> "重置异常".equals(toast()));
        synchronized (server.store()) {
            assertEquals("bailu520", server.store().user(6).password);
        }
    }
}
