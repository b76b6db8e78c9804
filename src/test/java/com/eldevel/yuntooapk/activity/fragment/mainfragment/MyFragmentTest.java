/*
 * Walks the my page in MainActivity: logged out, the title shows a login prompt and each entry
 * opens LoginActivity; after login, the title, counts and badges match the store's user 1. It then
 * plants edited values in the cached profile in shared preferences and shows that a later visit
 * displays the cached values first and the server's values after. Finally the entries open their
 * screens with the shown values passed on.
 */
package com.eldevel.yuntooapk.activity.fragment.mainfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.MainActivity;
import com.eldevel.yuntooapk.activity.MyMessageActivity;
import com.eldevel.yuntooapk.activity.SettingActivity;
import com.eldevel.yuntooapk.activity.SubscribeListActivity;
import com.eldevel.yuntooapk.activity.login_regist.LoginActivity;
import com.eldevel.yuntooapk.server.Store;
import com.eldevel.yuntooapk.utils.AppUtils;

import org.junit.Test;

public class MyFragmentTest extends AppTestBase {

    /** A row of the my page's list as one line, e.g. "我的订阅(2)". */
    private static String rowText(View page, int index) {
        // Removing line breaks lets a row whose text textOf reports over several lines compare as
        // one string.
        return textOf(row((RecyclerView) page.findViewById(R.id.my_head_recyclerView), index)).replace("\n", "");
    }

    @Test
    public void loggedOutItAsksForLoginLoggedInItShowsTheServersProfileAfterTheCachedOne() {
        MainActivity main = openMain();
        main.findViewById(R.id.rl_rb_my).performClick();
        View page = myPage(main);
        RecyclerView rows = (RecyclerView) page.findViewById(R.id.my_head_recyclerView);
        TextView title = (TextView) page.findViewById(R.id.titleName);
        waitFor(() -> "点击登录".equals(title.getText().toString()));
        assertEquals("我的订阅(0)", rowText(page, 0));
        // While logged out the title, the collect row, the message icon and the settings icon each
        // lead to LoginActivity.
        title.performClick();
        started(LoginActivity.class);
        row(rows, 1).performClick();
        started(LoginActivity.class);
        page.findViewById(R.id.my_head_message).performClick();
        started(LoginActivity.class);
        page.findViewById(R.id.setting).performClick();
        started(LoginActivity.class);

        login();
        Store s = server.store();
        Store.User me = s.user(1);
        main.findViewById(R.id.rl_rb_my).performClick();
        // Waiting on both the nickname and row 2 ensures the counts read below are the server's,
        // not the logged-out zeros.
        waitFor(() -> title.getText().toString().equals("林小画") && rowText(page, 2).endsWith("(2)"));
        assertEquals("我的订阅(" + me.follows.size() + ")", rowText(page, 0));
        // The collect count adds collected stories and collected pictures, e.g. 3 stories and 2
        // pictures give "(5)".
        assertEquals("我的收藏(" + (me.collected_stories.size() + me.collected_pictures.size()) + ")", rowText(page, 1));
        assertEquals("我的发布(" + s.storiesOf(1).size() + ")", rowText(page, 2));
        assertEquals("" + s.inspiresReceived(1), text(page, R.id.my_head_count));
        assertEquals("" + s.unread(1), text(page, R.id.my_head_messageCount));

        // the next visit shows the cached profile at once, then the server's answer
        String cached = AppUtils.getPrefs().getString("CACHE_MYINFO", "");
        assertTrue(cached.contains("\"my_subscribe_count\":2"));
        // The cache gets a name and a subscribe count that the server never sends, so seeing them
        // proves the cached profile was shown.
        AppUtils.getPrefs().edit().putString("CACHE_MYINFO", cached.replace("林小画", "缓存里的名字")
                .replace("\"my_subscribe_count\":2", "\"my_subscribe_count\":9")).commit();
        // The tap and both checks run while holding the store's monitor, so a server that reads
        // the store under that lock cannot answer until after them; the server's values then
        // replace the planted ones below.
        synchronized (s) {
            main.findViewById(R.id.rl_rb_my).performClick();
            assertEquals("缓存里的名字", title.getText().toString());
            waitFor(() -> "我的订阅(9)".equals(rowText(page, 0)));
        }
        waitFor(() -> title.getText().toString().equals("林小画") && rowText(page, 0).equals("我的订阅(2)"));

        // rows and icons lead to their screens with the counts shown
        row(rows, 0).performClick();
        // The subscribe row passes its count text, parentheses included, as an extra.
        assertEquals("(2)", started(SubscribeListActivity.class).getStringExtra("itemCount"));
        page.findViewById(R.id.my_head_message).performClick();
        started(MyMessageActivity.class);
        page.findViewById(R.id.setting).performClick();
        assertEquals("林小画", started(SettingActivity.class).getStringExtra("userNickname"));
    }
}
