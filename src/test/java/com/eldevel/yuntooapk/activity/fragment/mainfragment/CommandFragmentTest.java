/*
 * Exercises the home recommend feed in MainActivity's tab 0: the card types and where each tapped
 * part leads, paging until the server runs out, refresh by tab re-tap or pull, and the empty-feed
 * tip. openHome sets main, list and adapter, which every test then reads; refresh returns the
 * adapter's RefreshLayout2. Stories added with addStory go into the server's store under its lock,
 * so a following reload returns them at the top.
 */
package com.eldevel.yuntooapk.activity.fragment.mainfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.AccountHomeActivity_reverse;
import com.eldevel.yuntooapk.activity.DetailActivity_revise;
import com.eldevel.yuntooapk.activity.MainActivity;
import com.eldevel.yuntooapk.activity.SearchActivity;
import com.eldevel.yuntooapk.activity.TopicActivity;
import com.eldevel.yuntooapk.activity.WebViewActivity;
import com.eldevel.yuntooapk.activity.adapter.ChoiceRecommentListAdapter;
import com.eldevel.yuntooapk.server.Store;
import com.eldevel.yuntooapk.view.pullrefreshlayout.RefreshLayout2;

import org.junit.Test;

/** the home recommend feed (tab 0 of MainActivity). */
public class CommandFragmentTest extends AppTestBase {

    private MainActivity main;
    private RecyclerView list;
    /**
     * Kept so tests can read dataList, getDataCount, the foot view and refreshLayout directly.
     */
    private ChoiceRecommentListAdapter adapter;

    @Test
    public void feedShowsEveryCardTypeAndEachPartOpensItsScreen() {
        openHome();
        // the first page (10) is followed at once by the second (10)
        waitFor(() -> adapter.getDataCount() == 20);
        assertTrue(textOf(row(list, 0)).contains("猫咪速写教程"));                 // 4 video
        assertTrue(textOf(row(list, 2)).contains("走近印象派"));                   // 6 topic
        String topics = textOf(row(list, 6));                                       // 7 topic list
        assertTrue(topics.contains("城市的夜") && topics.contains("水彩的温度") && topics.contains("猫与艺术"));
        assertTrue(textOf(row(list, 8)).contains("莫奈与日本浮世绘"));            // 2 avatar story
        assertTrue(textOf(row(list, 8)).contains("#莫奈"));
        assertTrue(textOf(row(list, 10)).contains("建筑里的几何之美"));             // 3 gallery
        assertTrue(textOf(row(list, 11)).contains("书法入门：从握笔开始"));         // 1 story

        // Row 8 is story 116; the detail intent carries that id, a list flag, the feed's ids in
        // feed order and style "1".
        row(list, 8).performClick();
        Intent det = started(DetailActivity_revise.class);
        assertEquals("116", det.getStringExtra("storyId"));
        assertTrue(det.getBooleanExtra("isStoryList", false));
        // The ids follow feed order and include a 0 entry; the topic card's id 301 is not among
        // them.
        assertTrue(det.getStringExtra("storyIdList").startsWith("122,121,120,119,118,0,117,116,115,114,"));
        assertFalse(det.getStringExtra("storyIdList").contains("301"));
        assertEquals("1", det.getStringExtra("style"));

        row(list, 9).performClick();                                                // 115 has an activity page
        // Instead of the detail screen, story 115 opens the web screen with the activity page URL
        // as the intent action and the page title as an extra.
        Intent web = started(WebViewActivity.class);
        assertEquals(server.baseUrl() + "page/activity/2017-spring", web.getAction());
        assertEquals("春季艺术节活动报名", web.getStringExtra("title"));

        row(list, 8).findViewById(R.id.homeItemStoryTag).performClick();
        assertEquals("莫奈", started(SearchActivity.class).getStringExtra("key"));

        row(list, 8).findViewById(R.id.homeItemGalleryNameLayout).performClick();
        Intent author = started(AccountHomeActivity_reverse.class);
        // The expected id and name are looked up in the store, so they follow whichever user owns
        // story 116.
        Store.User owner = server.store().user(server.store().story(116).user_id);
        assertEquals("" + owner.id, author.getStringExtra("id"));
        assertEquals(owner.nickname, author.getStringExtra("name"));

        row(list, 2).performClick();
        Intent topic = started(TopicActivity.class);
        assertEquals("301", topic.getStringExtra("id"));
        assertEquals("走近印象派", topic.getStringExtra("title"));
        ((ViewGroup) row(list, 6).findViewById(R.id.ll_topic)).getChildAt(1).performClick();
        assertEquals("303", started(TopicActivity.class).getStringExtra("id"));
    }

    @Test
    public void pagingStopsWhenTheServerHasNoMore() {
        openHome();
        waitFor(() -> adapter.getDataCount() == 20);
        // Fetching row 19 scrolls to the list's last rows; the wait below shows this loads a third
        // page, 20 + 4 = 24.
        row(list, 19);                                                              // near the end: the last 4
        waitFor(() -> adapter.getDataCount() == 24);
        row(list, 23);
        // A full second of idling after reaching row 23 leaves time for any further page; the
        // count stays 24 and the last data row is story 101.
        idle(1000);
        assertEquals(24, adapter.getDataCount());
        assertEquals(101, adapter.dataList.get(23).story_id);
    }

    @Test
    public void tabReTapScrollsToTheTopThenRefreshesAndAPullRefreshes() {
        openHome();
        waitFor(() -> adapter.getDataCount() == 20);
        // Fetching row 15 moves the list off the top, so the first tab tap only scrolls.
        row(list, 15);
        main.findViewById(R.id.rl_rb_home).performClick();                          // not at the top: scroll up
        waitFor(() -> ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() <= 1);
        // Scrolling back up does not start a refresh.
        assertFalse(refresh().isRefreshing());

        addStory(130, "清晨的画室");
        main.findViewById(R.id.rl_rb_home).performClick();                          // at the top: refresh
        assertTrue(refresh().isRefreshing());
        // Story 130 becomes data row 0 once the refresh answer arrives; only then does the spinner
        // stop.
        waitFor(() -> adapter.dataList.get(0).story_id == 130);
        waitFor(() -> !refresh().isRefreshing());
        assertTrue(textOf(row(list, 0)).contains("清晨的画室"));

        addStory(131, "午后的速写");
        // The list is brought to the top and given 100 ms before the pull gesture, as the pull is
        // made from the first row.
        list.scrollToPosition(0);
        idle(100);
        pullDown(refresh());
        assertTrue(refresh().isRefreshing());
        waitFor(() -> adapter.dataList.get(0).story_id == 131);
        assertTrue(textOf(row(list, 0)).contains("午后的速写"));
    }

    @Test
    public void anEmptyFirstPageShowsTheNoDataTipWhichReloadsOnTap() {
        // Emptying stories and topics makes the first page come back with no items.
        synchronized (server.store()) {
            server.store().stories.clear();
            server.store().topics.clear();
        }
        openHome();
        // The no-data tip lives in the adapter's foot view, not in a data row, and the data count
        // stays 0.
        waitFor(() -> textOf(adapter.getFootView()).contains("暂无数据"));
        assertEquals(0, adapter.getDataCount());

        addStory(130, "清晨的画室");
        ((ViewGroup) adapter.getFootView().findViewById(R.id.footViewLayout)).getChildAt(0).performClick();
        waitFor(() -> adapter.getDataCount() == 1);
        assertTrue(textOf(row(list, 0)).contains("清晨的画室"));
    }

    private void openHome() {
        main = openMain();
        list = feedList(main, 0);
        adapter = (ChoiceRecommentListAdapter) list.getAdapter();
    }

    private RefreshLayout2 refresh() {
        return adapter.refreshLayout;
    }

    private void addStory(int id, String title) {
        Store.Story s = new Store.Story();
        s.id = id;
        s.user_id = 1;
        s.channel = 4;
        s.title = title;
        // The day is the id minus 129, so id 130 gives day 01 and id 131 gives day 02; ids must
        // stay in 130 to 138 to keep one digit after the 0.
        s.create_time = "2017-04-0" + (id - 129) + " 09:00:00";
        s.tags.add("速写");
        synchronized (server.store()) {
            server.store().stories.add(s);
        }
    }
}
