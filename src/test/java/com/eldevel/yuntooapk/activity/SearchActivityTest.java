/*
 * Drives SearchActivity, opened through openSearch with a keyword, against the server's data. The
 * screen holds a ViewPager of three result pages (images, stories, users), each a RecyclerView
 * looked up by its adapter class. Every adapter count is the number of matches plus two, so 9 + 2
 * means nine stories and an empty result still counts 2; the tests wait for these counts before
 * reading rows. They cover opening each kind of result with its extras, the tab strip, following a
 * user once logged in, searching again, paging to the end and the no-data footer.
 */
package com.eldevel.yuntooapk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.adapter.SearchAccountResultAdapter;
import com.eldevel.yuntooapk.activity.adapter.SearchImageResultAdapter;
import com.eldevel.yuntooapk.activity.adapter.SearchStoryResultAdapter;
import com.eldevel.yuntooapk.activity.login_regist.LoginActivity;
import com.eldevel.yuntooapk.base.BaseApplication;

import org.junit.Test;

/** SearchActivity with its image, story and user pages. */
public class SearchActivityTest extends AppTestBase {

    /**
     * Set at the start of each test; pager() reads it, so it must be set before pager() is called.
     */
    private SearchActivity search;

    @Test
    public void searchShowsImagesStoriesAndUsersAndEachResultOpensItsScreen() {
        search = openSearch("画", null);
        assertEquals(1, pager().getCurrentItem());                                 // no pagerIndex: the story page
        assertEquals("画", ((EditText) search.findViewById(R.id.searchText)).getText().toString());
        assertEquals("取消", text(search, R.id.searchButton));
        RecyclerView stories = searchPage(search, SearchStoryResultAdapter.class);
        RecyclerView images = searchPage(search, SearchImageResultAdapter.class);
        RecyclerView users = searchPage(search, SearchAccountResultAdapter.class);
        // Nine stories, eight images and one user match 画, each page with its two extra rows.
        waitFor(() -> stories.getAdapter().getItemCount() == 9 + 2 && images.getAdapter().getItemCount() == 8 + 2
                && users.getAdapter().getItemCount() == 1 + 2);
        waitFor(() -> search.findViewById(R.id.frame).getVisibility() == View.GONE);  // the loading cover is gone
        assertTrue(textOf(row(stories, 0)).contains("猫咪速写教程"));
        assertTrue(textOf(row(images, 0)).contains("街头涂鸦"));
        assertTrue(textOf(row(users, 0)).contains("林小画"));

        row(stories, 0).performClick();
        // storyIdList holds every listed story id, newest first, each followed by a comma.
        Intent det = started(DetailActivity_revise.class);
        assertEquals("122", det.getStringExtra("storyId"));
        assertEquals("122,121,116,112,108,107,105,103,101,", det.getStringExtra("storyIdList"));
        row(images, 1).findViewById(R.id.clickView).performClick();
        // Clicking the second image passes index 1 and leaves the eight image results in
        // BaseApplication.imageList, where index 1 is picture 213.
        assertEquals(1, started(ImageDetailActivity_revise.class).getIntExtra("imageIndex", -1));
        assertEquals(8, BaseApplication.imageList.size());
        assertEquals(213, BaseApplication.imageList.get(1).picture_id);
        row(users, 0).performClick();
        Intent user = started(AccountHomeActivity_reverse.class);
        assertEquals("1", user.getStringExtra("id"));
        assertEquals("林小画", user.getStringExtra("name"));
    }

    @Test
    public void theTabStripSwitchesThePages() {
        search = openSearch("画", null);
        // The indicator's first child holds one TextView per tab, in page order 0 to 2.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) search.findViewById(R.id.newIndicator)).getChildAt(0);
        assertEquals("图片", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("故事", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("用户", ((TextView) tabs.getChildAt(2)).getText().toString());
        // The selected tab follows the page, so the story tab starts selected.
        assertTrue(tabs.getChildAt(1).isSelected());
        tabs.getChildAt(0).performClick();
        assertEquals(0, pager().getCurrentItem());
        assertTrue(tabs.getChildAt(0).isSelected());
        assertFalse(tabs.getChildAt(1).isSelected());
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager().getCurrentItem());
        tabs.getChildAt(2).performClick();                                          // a re-tap keeps the page
        assertEquals(2, pager().getCurrentItem());
        assertTrue(tabs.getChildAt(2).isSelected());
    }

    @Test
    public void theFollowButtonOnAUserRowNeedsLoginThenFollowsAndUnfollows() {
        // 陈墨 matches exactly one user: 3 rows are that user plus the two extra rows.
        search = openSearch("陈墨", null);
        RecyclerView users = searchPage(search, SearchAccountResultAdapter.class);
        waitFor(() -> users.getAdapter().getItemCount() == 3);
        TextView follow = (TextView) row(users, 0).findViewById(R.id.subscribeButton);
        assertEquals("+ 关注", follow.getText().toString());
        // While logged out, the follow button starts LoginActivity instead of following.
        follow.performClick();
        started(LoginActivity.class);

        login();
        follow.performClick();
        // The wait needs the button enabled again as well as relabelled before the store is read.
        waitFor(() -> follow.isEnabled() && "已关注".equals(follow.getText().toString()));
        // User 1 is the logged-in 林小画 and user 2 is 陈墨; the store is read while holding its lock.
        synchronized (server.store()) {
            assertTrue(server.store().user(1).follows.contains(2));
        }
        follow.performClick();
        waitFor(() -> follow.isEnabled() && "+ 关注".equals(follow.getText().toString()));
        synchronized (server.store()) {
            assertFalse(server.store().user(1).follows.contains(2));
        }
    }

    @Test
    public void anEmptyKeywordIsIgnoredATypedOneSearchesAgainAndPagesStopAtTheEnd() {
        search = openSearch("画", null);
        RecyclerView stories = searchPage(search, SearchStoryResultAdapter.class);
        RecyclerView users = searchPage(search, SearchAccountResultAdapter.class);
        waitFor(() -> stories.getAdapter().getItemCount() == 9 + 2 && users.getAdapter().getItemCount() == 3);
        EditText text = (EditText) search.findViewById(R.id.searchText);
        TextView button = (TextView) search.findViewById(R.id.searchButton);
        // A blank keyword with the search action is ignored: after 300 ms the story count is still
        // 11.
        text.setText(" ");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(300);
        assertEquals(9 + 2, stories.getAdapter().getItemCount());

        text.setText("的");
        // Editing the text turns the button from 取消 to 搜索; clicking it searches and turns it back.
        assertEquals("搜索", button.getText().toString());
        button.performClick();
        assertEquals("取消", button.getText().toString());
        // No user matches 的, so the user page ends in the no-data footer, while 17 stories match.
        waitFor(() -> textOf(((SearchAccountResultAdapter) users.getAdapter()).getFootView()).contains("暂无数据"));
        scrollToEndUntil(stories, 17 + 2);                                          // a page of 10, then 7 more
        assertTrue(textOf(row(stories, 16)).contains("莫奈的睡莲：光与水的对话"));  // the oldest match last
        // After the short last page nothing more loads: the count stays at 19 after another
        // second.
        idle(1000);
        assertEquals(17 + 2, stories.getAdapter().getItemCount());
    }

    @Test
    public void aKeywordWithNoMatchShowsTheNoDataTipOnTheStoryAndImagePages() {
        search = openSearch("恐龙", null);
        RecyclerView stories = searchPage(search, SearchStoryResultAdapter.class);
        RecyclerView images = searchPage(search, SearchImageResultAdapter.class);
        // With no match, both pages hold only the two extra rows and their footers show 暂无数据.
        waitFor(() -> textOf(((SearchStoryResultAdapter) stories.getAdapter()).getFootView()).contains("暂无数据")
                && textOf(((SearchImageResultAdapter) images.getAdapter()).getFootView()).contains("暂无数据"));
        assertEquals(2, stories.getAdapter().getItemCount());
        assertEquals(2, images.getAdapter().getItemCount());
    }

    /**
     * The pager of the screen held in search.
     */
    private ViewPager pager() {
        return (ViewPager) search.findViewById(R.id.searchResultVP);
    }
}
