/*
 * Covers the topics tab (primary fragment 2 of the main activity), the standalone
 * TopicListActivity and TopicActivity. The topics list loads eight topics, then the last two when
 * scrolled to the end; the date label opens the picked pictures; a topic row opens TopicActivity,
 * whose list shows a header and four stories and whose share popup copies a link or shares to
 * WeChat. The topic screen is reached with next after the row tap.
 */
package com.eldevel.yuntooapk.activity.fragment.mainfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.DetailActivity_revise;
import com.eldevel.yuntooapk.activity.MainActivity;
import com.eldevel.yuntooapk.activity.TopicActivity;
import com.eldevel.yuntooapk.activity.TopicListActivity;
import com.eldevel.yuntooapk.activity.ViewPaperActivity;
import com.eldevel.yuntooapk.base.BaseApplication;
import com.eldevel.yuntooapk.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/** the topics tab, the topic list screen, a topic with its stories, and sharing it. */
public class NewFindFragmentTest extends AppTestBase {

    @Test
    public void topicsListOpensATopicWithItsStoriesAndTheTopicIsShared() {
        MainActivity main = openMain();
        main.findViewById(R.id.rl_rb_eldevel).performClick();
        // Index 2 of the primary fragments is the topics fragment shown by the tab tapped above.
        NewFindFragment topics = (NewFindFragment) BaseApplication.getPrimaryFragments().get(2);
        RecyclerView list = (RecyclerView) topics.getView().findViewById(R.id.newfind_list_rl);
        // Eight topics plus two non-topic items; the adapter may not be set at the first poll,
        // hence the null check.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 8 + 2);  // a first page of 8
        assertTrue(textOf(row(list, 0)).contains("走近印象派"));
        scrollToEndUntil(list, 10 + 2);                                             // then the last 2 at the end
        assertTrue(textOf(row(list, 9)).contains("艺术节特辑"));
        TextView date = (TextView) topics.getView().findViewById(R.id.view_pager);      // the day's picked pictures
        // The label shows the current day of the month from AppUtils, not a value from the server.
        assertEquals(AppUtils.getDayOfMonth(), date.getText().toString());
        date.performClick();
        started(ViewPaperActivity.class);

        row(list, 0).performClick();
        TopicActivity topic = next(TopicActivity.class);
        RecyclerView stories = (RecyclerView) topic.findViewById(R.id.topic_recycler);
        // One header row, four stories and two more items; the header must also show the topic's
        // title before the rows are read.
        waitFor(() -> stories.getAdapter().getItemCount() == 1 + 4 + 2 && textOf(row(stories, 0)).contains("走近印象派"));
        assertTrue(textOf(row(stories, 0)).contains("2017-04-20"));
        assertTrue(textOf(row(stories, 1)).contains("莫奈的睡莲：光与水的对话"));
        assertTrue(textOf(row(stories, 4)).contains("梵高的星空为什么会旋转"));
        waitFor(() -> ((android.view.ViewGroup) topic.findViewById(R.id.detail_frame_layout)).getChildCount() == 1);  // the loading cover is gone

        row(stories, 2).findViewById(R.id.topicItem_layout).performClick();
        Intent det = started(DetailActivity_revise.class);
        assertEquals("116", det.getStringExtra("storyId"));
        // Only the topic's four stories are passed, in the topic's order, and isStoryList is
        // false, unlike the home feed.
        assertEquals("101,116,117,105,", det.getStringExtra("storyIdList"));
        assertFalse(det.getBooleanExtra("isStoryList", true));

        topic.findViewById(R.id.rightButton).performClick();
        PopupWindow share = latestPopup();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.copyLink).performClick();
        // The copied share link ends in the topic's id 301.
        assertEquals("http://www.share.example/#/topicDetail?301", clipboardText());
        assertEquals("复制成功", lastToast());
        // Copying closes the share popup.
        assertFalse(share.isShowing());

        // A second tap opens a fresh popup, since the first one closed.
        topic.findViewById(R.id.rightButton).performClick();
        latestPopup().getContentView().findViewById(R.id.wechatShare).performClick();
        waitForToast("分享成功");
    }

    @Test
    public void theTopicListScreenShowsTheTopics() {
        TopicListActivity screen = Robolectric.buildActivity(TopicListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 8 + 2);
        assertTrue(textOf(row(list, 0)).contains("走近印象派"));
    }
}
