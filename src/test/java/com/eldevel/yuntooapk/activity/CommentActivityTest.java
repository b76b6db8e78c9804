/*
 * Drives the story page's comment bar and the full comments page against the test server, checking
 * both the visible rows and the Comment records in the store. Each test builds
 * DetailActivity_revise or CommentActivity from an intent, waits for the asynchronous list loads,
 * then taps, long-presses or types into popups. newest() reads the last comment added to the
 * store, and commentsIntent builds the extras the comments page expects. Store edits are made
 * inside synchronized blocks on the store. Several tests stop the server to reach the failure
 * paths.
 */
package com.eldevel.yuntooapk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.adapter.CommentListAdapter;
import com.eldevel.yuntooapk.activity.login_regist.LoginActivity;
import com.eldevel.yuntooapk.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** comment on a story, read and reply to its comments, like and report a comment. */
public class CommentActivityTest extends AppTestBase {

    @Test
    public void commentFromTheStoryInputBarShowsInTheStory() {
        login();
        DetailActivity_revise det = Robolectric.buildActivity(DetailActivity_revise.class, storyPageIntent(116, "116,")).setup().get();
        // The story loads asynchronously; its title appearing means the page and its bottom
        // comment block are built.
        waitFor(() -> storyText(det).contains(server.store().story(116).title));
        det.findViewById(R.id.detailComment).performClick();
        // Tapping the comment button reveals the input bar; a successful send must hide it again,
        // which is checked below.
        assertTrue(det.findViewById(R.id.rl_bottom_bar).isShown());
        EditText input = (EditText) det.findViewById(R.id.et_comment);
        input.setText("画得真好");
        det.findViewById(R.id.tv_send_comment).performClick();
        waitForToast("评论成功");
        // The stored record shows what was sent: a top-level comment (reply_to 0) on story 116 by
        // user 1, the account login() signs in.
        Store.Comment c = newest();
        assertEquals("画得真好", c.text);
        assertEquals(116, c.story_id);
        assertEquals(1, c.user_id);
        assertEquals(0, c.reply_to);
        assertFalse(det.findViewById(R.id.rl_bottom_bar).isShown());
        // The bottom row reloads and shows the new comment under the commenter's name line.
        waitFor(() -> textOf(bottomRow(det)).contains("林小画\n") && textOf(bottomRow(det)).contains("画得真好"));
    }

    @Test
    public void allCommentsPageInAndACommentFromTheListAppearsAtTheTop() {
        login();
        // A literal percent sign is appended to the title and to every paragraph, so the
        // storyContent extra can be checked to reach the comments page unchanged.
        synchronized (server.store()) {
            Store.Story s = server.store().story(101);
            s.title = s.title + " 100%";
            for (int n = 0; n < s.paragraphs.size(); n++) s.paragraphs.set(n, s.paragraphs.get(n) + " 100%");
        }
        DetailActivity_revise det = Robolectric.buildActivity(DetailActivity_revise.class, storyPageIntent(101, "101,")).setup().get();
        waitFor(() -> textOf(bottomRow(det)).contains("查看更多评论"));
        bottomRow(det).findViewById(R.id.itemDetailComment_more).performClick();
        CommentActivity comments = next(CommentActivity.class);
        assertTrue(comments.getIntent().getStringExtra("storyContent").endsWith(" 100%"));   // the story text as written
        assertEquals(server.store().story(101).title, comments.getIntent().getStringExtra("storyTitle"));
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.commentList);
        // The first page holds 10 comments, and the adapter adds 2 more rows, so the count is 12.
        waitFor(() -> list.getAdapter().getItemCount() == 10 + 2);
        assertEquals("感想", text(comments, R.id.titleName));
        // The header count reads 12, the full number of top-level comments, even though only 10
        // are loaded so far.
        assertEquals("12", text(comments, R.id.titleCount));
        List<Store.Comment> top = server.store().topComments(101);
        assertTrue(textOf(row(list, 0)).contains(top.get(0).text));

        // Scrolling to the end pulls in the second page, giving all 12 comments plus the 2 extra
        // rows.
        scrollToEndUntil(list, 12 + 2);
        assertTrue(textOf(row(list, 11)).contains(top.get(11).text));

        comments.findViewById(R.id.commentButton_open).performClick();
        View popup = latestPopup().getContentView();
        ((EditText) popup.findViewById(R.id.commentEditText)).setText("我也想去看看");
        popup.findViewById(R.id.commentButton_send).performClick();
        // A new top-level comment is put at the head of the list, and the header count goes from
        // 12 to 13.
        waitFor(() -> textOf(row(list, 0)).contains("我也想去看看"));
        assertEquals("13", text(comments, R.id.titleCount));
        assertEquals(0, newest().reply_to);
    }

    @Test
    public void aReplyGoesToTheCommentWhoseReplyWasTapped() {
        login();
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, commentsIntent("101")).setup().get();
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.commentList);
        waitFor(() -> list.getAdapter().getItemCount() > 2);
        // Every page is loaded first, so comment 504's row exists wherever it falls in the order.
        scrollToEndUntil(list, 12 + 2);
        // The row index is the comment's position in the store's top-level order, which the list
        // follows.
        int index = server.store().topComments(101).indexOf(server.store().comment(504));
        row(list, index).findViewById(R.id.itemReplyInfo).performClick();
        View popup = latestPopup().getContentView();
        ((EditText) popup.findViewById(R.id.commentEditText)).setText("一起去吧");
        popup.findViewById(R.id.commentButton_send).performClick();
        // The reply shows inside the parent's row as name:text, and the store records 504 as its
        // parent.
        waitFor(() -> textOf(row(list, index)).contains("林小画:一起去吧"));
        assertEquals(504, newest().reply_to);
        assertEquals("一起去吧", newest().text);
    }

    @Test
    public void aCommentThatCannotBeSentStaysInThePopup() {
        login();
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, commentsIntent("101")).setup().get();
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.commentList);
        waitFor(() -> list.getAdapter().getItemCount() > 2);
        comments.findViewById(R.id.commentButton_open).performClick();
        PopupWindow popup = latestPopup();
        EditText input = (EditText) popup.getContentView().findViewById(R.id.commentEditText);
        input.setText("我也想去看看");
        // With the server stopped the send fails; the popup must stay open with the typed text
        // kept, so the user can send again.
        server.stop();
        popup.getContentView().findViewById(R.id.commentButton_send).performClick();
        waitForToast("评论失败");
        assertTrue(popup.isShowing());
        assertEquals("我也想去看看", input.getText().toString());
    }

    @Test
    public void theHeaderOfCommentsWhoseStoryIsGoneStillOpensTheStory() {
        synchronized (server.store()) {
            // The story is removed from the store, and the intent mimics one opened from a
            // message, with an empty itemCount.
            server.store().stories.remove(server.store().story(105));
        }
        Intent fromMessage = new Intent().putExtra("storyId", "105").putExtra("storyContent", "旧文")
                .putExtra("storyCommentId", "1").putExtra("storyTitle", "旧文").putExtra("itemCount", "");
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, fromMessage).setup().get();
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.commentList);
        View foot = ((CommentListAdapter) list.getAdapter()).getFootView();
        // Even when loading fails and the footer hides, the header row at position 0 must still
        // start the story page with the id from the intent.
        waitFor(() -> foot.getVisibility() == View.GONE); // the comments failed to load
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("105", started(DetailActivity_revise.class).getStringExtra("storyId"));
    }

    /** The loading row goes after a short first page, and after an empty last page. */
    @Test
    public void theLoadingRowGoesOnceEveryCommentIsIn() {
        // Story 105 has 2 comments, one short page, so the footer hides as soon as it loads.
        CommentActivity few = Robolectric.buildActivity(CommentActivity.class, commentsIntent("105")).setup().get();
        RecyclerView list = (RecyclerView) few.findViewById(R.id.commentList);
        waitFor(() -> list.getAdapter().getItemCount() == 2 + 2);
        waitFor(() -> ((CommentListAdapter) list.getAdapter()).getFootView().getVisibility() == View.GONE);

        CommentActivity all = Robolectric.buildActivity(CommentActivity.class, commentsIntent("101")).setup().get();
        RecyclerView list2 = (RecyclerView) all.findViewById(R.id.commentList);
        waitFor(() -> list2.getAdapter().getItemCount() == 10 + 2);
        scrollToEndUntil(list2, 12 + 2);
        // With all 12 loaded, one more pull asks for another page; the empty answer hides the
        // footer.
        pullDown(list2); // the finger moves on at the end
        waitFor(() -> ((CommentListAdapter) list2.getAdapter()).getFootView().getVisibility() == View.GONE);
    }

    @Test
    public void aLikeThatFailedIsSentAgainOnTheNextTap() {
        login();
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, commentsIntent("105")).setup().get();
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.commentList);
        waitFor(() -> list.getAdapter().getItemCount() > 2);
        synchronized (server.store()) {
            // Deleting the first comment from the store makes its like request fail with the 评论不存在
            // toast.
            server.store().comments.remove(server.store().topComments(105).get(0));
        }
        row(list, 0).findViewById(R.id.itemCommentLight).performClick();
        waitForToast("评论不存在");
        // The second tap must send a new request and not report the comment as already liked, so
        // the failed like must not be recorded on the client.
        row(list, 0).findViewById(R.id.itemCommentLight).performClick();
        assertNotEquals("已经点亮了", lastToast());
    }

    @Test
    public void likeACommentOnceAndAnAlreadyLikedOneSaysSo() {
        // This account is user 2, the id later found in the likes set.
        login("chenmo@demo.cn", "chenmo88");
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, commentsIntent("101")).setup().get();
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.commentList);
        waitFor(() -> list.getAdapter().getItemCount() > 2);
        List<Store.Comment> top = server.store().topComments(101);
        Store.Comment liked = server.store().comment(504), other = server.store().comment(506);
        // The tap on 504 answers with the already-lit toast straight away, with no wait, because
        // the loaded data already marks 504 as liked by this user.
        row(list, top.indexOf(liked)).findViewById(R.id.itemCommentLight).performClick();
        assertEquals("已经点亮了", lastToast());

        int index = top.indexOf(other);
        row(list, index).findViewById(R.id.itemCommentLight).performClick();
        // Liking 506 sets its count to 1 and selects the icon once the server answers; the store
        // then lists user 2 among its likes.
        waitFor(() -> text(row(list, index), R.id.itemComment_count).equals("1"));
        assertTrue(row(list, index).findViewById(R.id.itemComment_count_image).isSelected());
        assertTrue(other.likes.contains(2));
        // A repeat tap is refused on the client, and the likes set keeps a single entry.
        row(list, index).findViewById(R.id.itemCommentLight).performClick();
        assertEquals("已经点亮了", lastToast());
        assertEquals(1, other.likes.size());
    }

    @Test
    public void longPressReportsTheCommentWithOrWithoutText() {
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, commentsIntent("101")).setup().get();
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.commentList);
        waitFor(() -> list.getAdapter().getItemCount() > 2);
        Store.Comment c = server.store().topComments(101).get(0);
        row(list, 0).findViewById(R.id.comment_rl).performLongClick();
        ReportCommentActivity report = next(ReportCommentActivity.class);
        // Without a login the report is stored as anonymous plus the reason; the first send leaves
        // the reason empty.
        report.findViewById(R.id.tv_title_send).performClick();
        waitFor(report::isFinishing);
        assertEquals("举报成功", lastToast());
        assertEquals("anonymous: ", c.reports.get(0));

        row(list, 0).findViewById(R.id.comment_rl).performLongClick();
        ReportCommentActivity again = next(ReportCommentActivity.class);
        ((EditText) again.findViewById(R.id.et_report_text)).setText("广告");
        again.findViewById(R.id.tv_title_send).performClick();
        // The second report is appended after the first, so the typed reason is read from index 1.
        waitFor(() -> c.reports.size() == 2);
        assertEquals("anonymous: 广告", c.reports.get(1));
    }

    @Test
    public void aReportThatCannotBeSentSaysSoAndStaysOpen() {
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, commentsIntent("101")).setup().get();
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.commentList);
        waitFor(() -> list.getAdapter().getItemCount() > 2);
        row(list, 0).findViewById(R.id.comment_rl).performLongClick();
        ReportCommentActivity report = next(ReportCommentActivity.class);
        // With the server stopped, the report fails with the 举报异常 toast and the report page stays
        // open.
        server.stop(); // the network is down
        report.findViewById(R.id.tv_title_send).performClick();
        waitForToast("举报异常");
        assertFalse(report.isFinishing());
    }

    @Test
    public void longPressOnAReplyReportsThatReply() {
        List<Integer> replies = new ArrayList<>();
        synchronized (server.store()) {
            // Adds one reply by user 2 to each of the first two top-level comments, with fresh ids
            // from nextId so they do not clash with seeded ones.
            for (Store.Comment c : server.store().topComments(101).subList(0, 2)) {
                Store.Comment reply = new Store.Comment();
                replies.add(reply.id = server.store().nextId(server.store().comments, 0));
                reply.story_id = 101;
                reply.user_id = 2;
                reply.reply_to = c.id;
                reply.text = "同感";
                reply.create_time = Store.now();
                server.store().comments.add(reply);
            }
        }
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, commentsIntent("101")).setup().get();
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.commentList);
        waitFor(() -> list.getAdapter().getItemCount() > 2);
        // Long-pressing the reply line under the first comment reports the reply itself, so
        // comment_id carries the reply's id and not the parent's.
        row(list, 0).findViewById(R.id.itemCommentInfoReply).performLongClick();
        assertEquals("" + replies.get(0), started(ReportCommentActivity.class).getStringExtra("comment_id"));
    }

    @Test
    public void commentingNeedsLoginAndBlankTextIsDropped() {
        DetailActivity_revise det = Robolectric.buildActivity(DetailActivity_revise.class, storyPageIntent(116, "116,")).setup().get();
        waitFor(() -> storyText(det).contains(server.store().story(116).title));
        det.findViewById(R.id.detailComment).performClick();
        EditText input = (EditText) det.findViewById(R.id.et_comment);
        input.setText("画得真好");
        // Logged out, sending from the story page opens login and keeps the typed text.
        det.findViewById(R.id.tv_send_comment).performClick();
        started(LoginActivity.class);
        assertEquals("画得真好", input.getText().toString());

        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, commentsIntent("101")).setup().get();
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.commentList);
        waitFor(() -> list.getAdapter().getItemCount() > 2);
        comments.findViewById(R.id.commentButton_open).performClick();
        // The open-comment button and the like button on the comments page also send a logged-out
        // user to login.
        started(LoginActivity.class);
        row(list, 1).findViewById(R.id.itemCommentLight).performClick();
        started(LoginActivity.class);

        // After login, whitespace-only text from either input must not create a comment.
        login();
        int count = server.store().comments.size();
        input.setText("   ");
        det.findViewById(R.id.tv_send_comment).performClick();
        comments.findViewById(R.id.commentButton_open).performClick();
        View popup = latestPopup().getContentView();
        ((EditText) popup.findViewById(R.id.commentEditText)).setText(" \n ");
        popup.findViewById(R.id.commentButton_send).performClick();
        // The 500 ms idle gives any request time to land before the store's size is compared.
        idle(500);
        assertEquals(count, server.store().comments.size());
    }

    // ---- helpers ----

    private Store.Comment newest() {
        // Comments are appended to the store's list, so the last element is the one created most
        // recently; an empty store would throw here.
        List<Store.Comment> all = server.store().comments;
        return all.get(all.size() - 1);
    }

    /** The extras the story page's comment block passes (DetailAdapter). */
    private Intent commentsIntent(String id) {
        // The id must parse as an integer. The title fills both storyContent and storyTitle, and
        // itemCount is fixed at 12 whatever the story.
        String title = server.store().story(Integer.parseInt(id)).title;
        return new Intent().putExtra("storyId", id).putExtra("storyContent", title).putExtra("storyCommentId", "")
                .putExtra("storyTitle", title).putExtra("itemCount", "12").putExtra("byDetailActivity", true);
    }
}
