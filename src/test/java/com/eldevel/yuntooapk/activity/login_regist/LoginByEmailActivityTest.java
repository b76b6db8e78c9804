package com.eldevel.yuntooapk.activity.login_regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginByEmailActivityTest extends AppTestBase {

    @Before
    public void noUserFromAnEarlierTest() {
        AppUtils.logout(); // UserInfo keeps its user in a static field that AppTestBase does not clear
    }

    /** J27: LoginActivity's "forgetPwd" link -> email + password -> logged in with a server session. */
    @Test
    public void emailAndPasswordLogin() {
        LoginActivity codeLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
        codeLogin.findViewById(R.id.forgetPwd).performClick();
        LoginByEmailActivity login = next(codeLogin, LoginByEmailActivity.class);
        type(login, R.id.et_email, "chenmo@demo.cn");
        type(login, R.id.et_pwd, "chenmo88");
        login.findViewById(R.id.tv_login).performClick();
        waitFor(login::isFinishing);
        assertEquals("2", AppUtils.getCurrentUser().USER_ID);
        assertEquals("email", AppUtils.getPrefs().getString("LOGIN_STYLE", ""));
        assertFalse(AppUtils.getPrefs().getString("CACHE_SESSION_KEY", "").isEmpty());
        synchronized (server.store()) {
            assertEquals(Integer.valueOf(2), server.store().sessions.get(AppUtils.getCurrentUser().SESSION_KEY));
        }
    }

    /** The account and password checks, refused logins, and the phone branch. */
    @Test
    public void checksAndThePhoneBranch() {
        LoginByEmailActivity login = Robolectric.buildActivity(LoginByEmailActivity.class).setup().get();
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("请输入邮箱或手机号", toast());
        type(login, R.id.et_email, "chenmo@");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("请输入正确的邮箱或手机号", toast());
        type(login, R.id.et_email, "chenmo@demo.cn");
        type(login, R.id.et_pwd, "12345");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals(login.getString(R.string.pwdErrorTip), toast());

        type(login, R.id.et_pwd, "chenmo99");
        login.findViewById(R.id.tv_login).performClick();
        waitFor(() -> toast().startsWith("登录失败"));
        assertEquals("登录失败:  密码错误", toast());
        type(login, R.id.et_email, "13900000001");
        login.findViewById(R.id.tv_login).performClick();
        waitFor(() -> toast().equals("登录失败:  账号不存在"));
        assertFalse(AppUtils.isLoggedIn());

        type(login, R.id.et_email, "13800000002");
        type(login, R.id.et_pwd, "chenmo88");
        login.findViewById(R.id.tv_login).performClick();
        waitFor(login::isFinishing);
        assertEquals("2", AppUtils.getCurrentUser().USER_ID);
        assertEquals("phone", AppUtils.getPrefs().getString("LOGIN_STYLE", ""));
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The text of the app's last toast (UiUtils shows it in a custom TextView, which ShadowToast's text does not see). */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? "" : ((TextView) t.getView()).getText().toString();
    }
}
