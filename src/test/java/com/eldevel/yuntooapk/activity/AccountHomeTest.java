package com.eldevel.yuntooapk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.server.Store;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class AccountHomeTest extends AppTestBase {

    private static RecyclerView list(AccountHomeActivity_reverse a) {
        return (RecyclerView) a.findViewById(R.id.recycler_accounthome);
    }

    @Test
    public void userPageShowsProfileAndPagesStoriesOpensAStorySharesAndReportsFollowStateOnClose() {
        // user 2 gets 12 stories: the first page holds 8, the next page the rest
        synchronized (server.store()) {
            for (int n = 0; n < 6; n++) {
                Store.Story s = new Store.Story();
                s.id = 900 + n;
                s.user_id = 2;
                s.title = "旧作" + n;
                s.create_time = "2016-01-0" + (n + 1) + " 10:00:00";
                server.store().stories.add(s);
            }
        }
        ActivityController<AccountHomeActivity_reverse> c = openUserPage(2, "陈墨");
        AccountHomeActivity_reverse home = c.get();
        waitFor(() -> textOf(list(home)).contains("全部文章（12）"));
        String head = textOf(row(list(home), 0));
        assertTrue(head, head.contains("陈墨") && head.contains("+ 关注"));
        List<Store.Story> own = server.store().storiesOf(2);
        assertTrue(textOf(list(home)).contains(own.get(0).title));

        // scrolling to the last story of the first page loads the next page
        RecyclerView rv = list(home);
        scrollToEndUntil(rv, 12 + 3);
        assertTrue(textOf(row(rv, 12)).contains("旧作0"));

        // a story opens the story page with the ids of all loaded stories
        row(rv, 1).performClick();
        Intent story = started(DetailActivity_revise.class);
        assertEquals("" + own.get(0).id, story.getStringExtra("storyId"));
        assertEquals(12, story.getStringExtra("storyIdList").split(",").length);

        // share: the popup's copy-link puts the user's share address on the clipboard
        home.findViewById(R.id.rightButton).performClick();
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.copyLink).performClick();
        assertEquals("http://www.app-share.example/#/otherUser?id=2", clipboardText());
        assertEquals("复制成功", lastToast());

        c.pause().stop().destroy();
        Intent state = lastBroadcast("ACCOUNT_SUBSCRIBE_STATE");
        assertEquals("2", state.getStringExtra("userId"));
        assertFalse(state.getBooleanExtra("isSubscribe", true));
    }

    @Test
    public void emptyUserPageActivityStoryAndOnePageAtATime() {
        // a user without stories: the empty note and no count
        AccountHomeActivity_reverse empty = openUserPage(5, "何一舟").get();
        waitFor(() -> textOf(list(empty)).contains("暂无文章"));
        assertFalse(textOf(list(empty)).contains("全部文章"));

        // opening another user page closes the older one
        AccountHomeActivity_reverse home = openUserPage(4, "周野").get();
        assertTrue(empty.isFinishing());

        // a story with an activity address opens the web page with that address as the action
        int index;
        synchronized (server.store()) {
            index = server.store().storiesOf(4).indexOf(server.store().story(115));
        }
        RecyclerView rv = list(home);
        waitFor(() -> rv.getAdapter().getItemCount() > 3);
        row(rv, index + 1).performClick();
        Intent web = started(WebViewActivity.class);
        assertEquals(server.baseUrl() + "page/activity/2017-spring", web.getAction());
        assertTrue(web.getBooleanExtra("isstory", false));
    }
}
