/*
 * Checks logging out through the app's own path: MainActivity's "my" page, then SettingActivity,
 * then the confirm dialog. Logout is local only: the session stays in the server's store, while
 * the app's login flag, current user and cached session and profile prefs are cleared. The
 * settings screen finishes and main returns to page 0. A logout attempt on a new settings screen
 * afterwards only toasts 没有登录.
 */
package com.eldevel.yuntooapk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SettingActivityTest extends AppTestBase {

    /** my page -> settings -> log out -> confirm: local only, "已退出", back on the home tab. */
    @Test
    public void logOut() {
        login();
        // The session key is kept before logging out, to look it up in the server's session table
        // afterwards.
        String key = AppUtils.getCurrentUser().SESSION_KEY;
        MainActivity main = openMain();
        main.findViewById(R.id.rl_rb_my).performClick();
        TextView title = (TextView) myPage(main).findViewById(R.id.titleName);
        // The nickname in the title shows the profile has loaded before settings is opened.
        waitFor(() -> "林小画".equals(title.getText().toString()));
        myPage(main).findViewById(R.id.setting).performClick();
        SettingActivity settings = next(SettingActivity.class);

        settings.findViewById(R.id.loginOut).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.setting_bt_exit).performClick();
        assertEquals("已退出", lastToast());
        assertFalse(AppUtils.isLoggedIn());
        assertNull(AppUtils.getCurrentUser().USER_ID);
        // The cached prefs hold "" rather than being removed, since a removed key would read as
        // null here.
        assertEquals("", AppUtils.getPrefs().getString("CACHE_SESSION_KEY", null));
        assertEquals("", AppUtils.getPrefs().getString("CACHE_MYINFO", null));
        assertTrue(settings.isFinishing());
        assertFalse(main.isFinishing());
        assertEquals(0, ((ViewPager) main.findViewById(R.id.main_viewPager)).getCurrentItem());
        synchronized (server.store()) {
            // The server still maps the old session key to user 1.
            assertEquals(Integer.valueOf(1), server.store().sessions.get(key));
        }

        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        again.findViewById(R.id.loginOut).performClick();
        assertEquals("没有登录", lastToast());
    }
}
