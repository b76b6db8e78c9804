package com.eldevel.yuntooapk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.eldevel.yuntooapk.activity.login_regist.LoginByEmailActivity;
import com.eldevel.yuntooapk.base.BaseApplication;
import com.eldevel.yuntooapk.server.ApiServer;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.http.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's Robolectric tests: the backend replacement runs on one loopback port for the
 * whole run (the app keeps URLs built from AppConfig.BASE_URL in static fields), with fresh seed
 * data for every test; after each test the app's once-per-process state is cleared, as a new
 * process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static int port;
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(port);
        port = new java.net.URL(server.baseUrl()).getPort();
        AppConfig.BASE_URL = server.baseUrl();
    }

    @After
    public void endProcess() throws Exception {
        server.stop();
        setStatic(BaseApplication.class, "initialized", false);
        setStatic(BaseApplication.class, "userInfo", null);
        setStatic(com.eldevel.yuntooapk.bean.UserInfo.class, "userInfo", null);
        setStatic(ImageLoader.class, "requestQueue", null);
        setStatic(AppUtils.class, "prefs", null);
        setStatic(com.eldevel.yuntooapk.activity.VersionUpdateService.class, "instance", null);
        setStatic(com.eldevel.yuntooapk.base.BaseActivity.class, "currentActivity", null);
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The text of the last toast; the app shows its toasts in a TextView of its own. */
    public static String lastToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        return toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** All visible text under a view, one piece per line. */
    public static String textOf(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb, false);
        return sb.toString();
    }

    /** The text a person sees: as textOf, less what lies off the screen. */
    public static String screenTextOf(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb, true);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb, boolean onScreen) {
        if (v.getVisibility() != View.VISIBLE || onScreen && !v.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb, onScreen);
        }
    }

    /** Logs in through the app's own email/phone + password screen (seed user 1 by default). */
    public static void login(String account, String password) {
        LoginByEmailActivity login = Robolectric.buildActivity(LoginByEmailActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText(account);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        waitFor(AppUtils::isLoggedIn);
    }

    public static void login() {
        login("linxh@demo.cn", "yuntoo123");
    }

    /** The activity the app started last from this one, created and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
