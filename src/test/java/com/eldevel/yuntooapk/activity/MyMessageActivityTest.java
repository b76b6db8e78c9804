package com.eldevel.yuntooapk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MyMessageActivityTest extends AppTestBase {

    /** A new process has no user yet (AppTestBase does not clear the one UserInfo keeps). */
    @Before
    public void noUserFromAnEarlierTest() {
        AppUtils.logout();
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** "title|info" of a message row. */
    private static String message(RecyclerView list, int position) {
        View row = row(list, position);
        return ((TextView) row.findViewById(R.id.itemMessageTitle)).getText() + "|" + ((TextView) row.findViewById(R.id.itemMessageInfo)).getText();
    }

    private static Intent clickRow(MyMessageActivity screen, RecyclerView list, int position) {
        row(list, position).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void messagesComeInPagesAreMarkedReadAndOpenTheScreenOfTheirType() {
        login();
        MyMessageActivity screen = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.messageList);
        waitFor(() -> list.getAdapter().getItemCount() >= 12);
        assertEquals("陈墨|在你的《周末的海边日落》发表感想： 礁石上的那张构图很好。", message(list, 1));
        assertEquals(" |恭喜！你的故事《第一次去美术馆》被编辑推荐到首页啦", message(list, 6));
        assertEquals("苏晴、 陈墨 等2人|点亮了你在《莫奈的睡莲：光与水的对话》的感想： 想去吉维尼看看那个池塘。", message(list, 7));
        synchronized (server.store()) {
            assertEquals(0, server.store().unread(1));
        }

        // the footer at the end asks for the next page: the two oldest messages
        waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() == 14;
        });
        assertEquals("陈墨|收藏了你的故事《第一次去美术馆》 ", message(list, 11));

        Intent follow = clickRow(screen, list, 2);
        assertEquals(AccountHomeActivity_reverse.class.getName(), follow.getComponent().getClassName());
        assertEquals("6", follow.getStringExtra("id"));
        Intent like = clickRow(screen, list, 4);
        assertEquals(DetailActivity_revise.class.getName(), like.getComponent().getClassName());
        assertEquals("111", like.getStringExtra("storyId"));
        Intent comment = clickRow(screen, list, 1);
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("111", comment.getStringExtra("storyId"));
        assertEquals("515", comment.getStringExtra("storyCommentId"));
        Intent newStory = clickRow(screen, list, 5);
        assertEquals(DetailActivity_revise.class.getName(), newStory.getComponent().getClassName());
        assertEquals("109", newStory.getStringExtra("storyId"));
    }

    @Test
    public void aMessageOfATypeTheListDoesNotKnowIsLeftOut() {
        synchronized (server.store()) {
            Store.Message m = new Store.Message();
            m.id = 699;
            m.to = 1;
            m.type = 4;
            m.from.add(2);
            m.time = "2017-05-01 10:00:00";
            server.store().messages.add(m);
        }
        login();
        MyMessageActivity screen = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.messageList);
        waitFor(() -> list.getAdapter().getItemCount() >= 11);
        assertEquals("陈墨|在你的《周末的海边日落》发表感想： 礁石上的那张构图很好。", message(list, 1));
    }
}
