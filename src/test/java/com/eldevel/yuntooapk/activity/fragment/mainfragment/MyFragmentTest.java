package com.eldevel.yuntooapk.activity.fragment.mainfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.DialogActivity;
import com.eldevel.yuntooapk.activity.MainActivity;
import com.eldevel.yuntooapk.activity.MyMessageActivity;
import com.eldevel.yuntooapk.activity.SettingActivity;
import com.eldevel.yuntooapk.activity.SubscribeListActivity;
import com.eldevel.yuntooapk.activity.login_regist.LoginActivity;
import com.eldevel.yuntooapk.server.Store;
import com.eldevel.yuntooapk.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MyFragmentTest extends AppTestBase {

    /** A new process has no user yet (AppTestBase does not clear the one UserInfo keeps). */
    @Before
    public void noUserFromAnEarlierTest() {
        AppUtils.logout();
    }

    private MainActivity main;

    /** MainActivity on its "my" tab, with the start-up picture dialog's start already taken off the queue. */
    private View openMyTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> {
            Intent i = shadowOf(main).getNextStartedActivity();
            return i != null && i.getComponent().getClassName().equals(DialogActivity.class.getName());
        });
        main.findViewById(R.id.rl_rb_my).performClick();
        idle(500);
        return FragmentFactory.getFragment(3).getView();
    }

    private static String row(View page, int n) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.my_head_recyclerView);
        View row = list.getLayoutManager().findViewByPosition(n + 1);
        return textOf(row).replace("\n", "");
    }

    private String nextStarted() {
        Intent i = shadowOf(main).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void loggedOutItAsksForLoginLoggedInItShowsTheServersProfileAfterTheCachedOne() {
        View page = openMyTab();
        TextView title = (TextView) page.findViewById(R.id.titleName);
        assertEquals("点击登录", title.getText().toString());
        assertEquals("我的订阅(0)", row(page, 0));
        title.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted());
        ((RecyclerView) page.findViewById(R.id.my_head_recyclerView)).getLayoutManager().findViewByPosition(2).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted());
        page.findViewById(R.id.my_head_message).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted());
        page.findViewById(R.id.setting).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted());

        login();
        while (nextStarted() != null) ;
        Store s = server.store();
        Store.User me = s.user(1);
        main.findViewById(R.id.rl_rb_my).performClick();
        waitFor(() -> title.getText().toString().equals("林小画") && row(page, 2).endsWith("(2)"));
        assertEquals("我的订阅(" + me.follows.size() + ")", row(page, 0));
        assertEquals("我的收藏(" + (me.collected_stories.size() + me.collected_pictures.size()) + ")", row(page, 1));
        assertEquals("我的发布(" + s.storiesOf(1).size() + ")", row(page, 2));
        assertEquals("" + s.inspiresReceived(1), ((TextView) page.findViewById(R.id.my_head_count)).getText().toString());
        assertEquals("" + s.unread(1), ((TextView) page.findViewById(R.id.my_head_messageCount)).getText().toString());

        // the next visit shows the cached profile at once, then the server's answer
        String cached = AppUtils.getPrefs().getString("CACHE_MYINFO", "");
        assertTrue(cached.contains("\"my_subscribe_count\":2"));
        AppUtils.getPrefs().edit().putString("CACHE_MYINFO", cached.replace("林小画", "缓存里的名字")
                .replace("\"my_subscribe_count\":2", "\"my_subscribe_count\":9")).commit();
        synchronized (s) {
            main.findViewById(R.id.rl_rb_my).performClick();
            assertEquals("缓存里的名字", title.getText().toString());
            idle(100);
            assertEquals("我的订阅(9)", row(page, 0));
        }
        waitFor(() -> title.getText().toString().equals("林小画") && row(page, 0).equals("我的订阅(2)"));

        // rows and icons lead to their screens with the counts shown
        ((RecyclerView) page.findViewById(R.id.my_head_recyclerView)).getLayoutManager().findViewByPosition(1).performClick();
        Intent subscribe = shadowOf(main).getNextStartedActivity();
        assertEquals(SubscribeListActivity.class.getName(), subscribe.getComponent().getClassName());
        assertEquals("(2)", subscribe.getStringExtra("itemCount"));
        page.findViewById(R.id.my_head_message).performClick();
        assertEquals(MyMessageActivity.class.getName(), nextStarted());
        page.findViewById(R.id.setting).performClick();
        Intent setting = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
        assertEquals("林小画", setting.getStringExtra("userNickname"));
    }
}
