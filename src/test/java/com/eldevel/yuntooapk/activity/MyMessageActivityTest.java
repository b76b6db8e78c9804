/*
 * Robolectric tests of the message list. They cover paging by scrolling to the footer, marking
 * messages read, how each kind of message is shown and which screen a tap opens. Messages are
 * seeded in the server's store, and some tests add or trim them under the store's lock before
 * logging in. Each test then waits on the adapter's item count, which includes two extra rows
 * besides the messages.
 */
package com.eldevel.yuntooapk.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.adapter.BaseRecyclerViewAdapter;
import com.eldevel.yuntooapk.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyMessageActivityTest extends AppTestBase {

    /** "title|info" of a message row. */
    private static String message(RecyclerView list, int index) {
        View row = row(list, index);
        // Title and info are joined with a bar so one assertion checks both.
        return text(row, R.id.itemMessageTitle) + "|" + text(row, R.id.itemMessageInfo);
    }

    @Test
    public void messagesComeInPagesAreMarkedReadAndOpenTheScreenOfTheirType() {
        login();
        MyMessageActivity screen = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.messageList);
        // At least 12: the first page of 10 messages plus two extra rows.
        waitFor(() -> list.getAdapter().getItemCount() >= 12);
        assertEquals("陈墨|在你的《周末的海边日落》发表感想： 礁石上的那张构图很好。", message(list, 0));
        // A message without a sender shows a single space as its title.
        assertEquals(" |恭喜！你的故事《第一次去美术馆》被编辑推荐到首页啦", message(list, 5));
        // A message from several senders lists them with a count in the title.
        assertEquals("苏晴、 陈墨 等2人|点亮了你在《莫奈的睡莲：光与水的对话》的感想： 想去吉维尼看看那个池塘。", message(list, 6));
        synchronized (server.store()) {
            // Loading the list leaves user 1 with no unread messages on the server.
            assertEquals(0, server.store().unread(1));
        }

        // the footer at the end asks for the next page: the two oldest messages
        scrollToEndUntil(list, 14);
        // Index 10 is the first message of the second page.
        assertEquals("陈墨|收藏了你的故事《第一次去美术馆》 ", message(list, 10));

        // Each type opens its own screen. A follow opens the sender's page, a like or a new story
        // opens the story, and a comment opens the comment screen with both ids.
        row(list, 1).performClick();
        Intent follow = started(AccountHomeActivity_reverse.class);
        assertEquals("6", follow.getStringExtra("id"));
        row(list, 3).performClick();
        Intent like = started(DetailActivity_revise.class);
        assertEquals("111", like.getStringExtra("storyId"));
        row(list, 0).performClick();
        Intent comment = started(CommentActivity.class);
        assertEquals("111", comment.getStringExtra("storyId"));
        assertEquals("515", comment.getStringExtra("storyCommentId"));
        row(list, 4).performClick();
        Intent newStory = started(DetailActivity_revise.class);
        assertEquals("109", newStory.getStringExtra("storyId"));
    }

    @Test
    public void everyMessageOfALongerListIsReachedByScrolling() {
        synchronized (server.store()) {
            server.store().notify(1, 3, 3, 0, 0, "");  // two new followers: 14 messages
            server.store().notify(1, 3, 5, 0, 0, "");
        }
        login();
        MyMessageActivity screen = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.messageList);
        waitFor(() -> list.getAdapter().getItemCount() >= 12);
        // 14 messages + 2 rows once both pages are in.
        scrollToEndUntil(list, 14 + 2);
        assertEquals("苏晴|在你的《第一次去美术馆》发表感想： 那幅静物我也很喜欢！", message(list, 10));
        assertEquals("周野| 关注了你", message(list, 11));
    }

    @Test
    public void aMessageOfATypeTheListDoesNotKnowIsLeftOut() {
        synchronized (server.store()) {
            Store.Message m = new Store.Message();
            m.id = 699;
            m.to = 1;
            // Type 4 is one the list does not show. It is added with sender 2.
            m.type = 4;
            m.from.add(2);
            m.time = "2017-05-01 10:00:00";
            server.store().messages.add(m);
        }
        login();
        MyMessageActivity screen = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.messageList);
        // At least 11 rather than 12, since a page holding the dropped message shows one row
        // fewer.
        waitFor(() -> list.getAdapter().getItemCount() >= 11);
        // The newest shown message is unchanged, so the unknown one takes no row.
        assertEquals("陈墨|在你的《周末的海边日落》发表感想： 礁石上的那张构图很好。", message(list, 0));
    }

    @Test
    public void aShortListEndsWithoutTheLoadingFooter() {
        synchronized (server.store()) {
            // Keeps only the first three messages, fewer than a page.
            server.store().messages.subList(3, server.store().messages.size()).clear();
        }
        login();
        MyMessageActivity screen = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.messageList);
        waitFor(() -> list.getAdapter().getItemCount() == 3 + 2);
        // Position 4 is the last row: three messages, then the two extra rows.
        list.scrollToPosition(3 + 1);
        idle(1000);
        // With less than a full page the footer stays hidden.
        assertEquals(View.GONE, ((BaseRecyclerViewAdapter) list.getAdapter()).getFootView().getVisibility());
    }
}
