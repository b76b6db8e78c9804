/*
 * Exercises the story page against the test server: opening it from a feed card, paging through an
 * id list, the full-screen image viewer, and the like, collect and share buttons. open() builds
 * the page and waits until the title is rendered. pull() scrolls to the top and makes a pull-down
 * gesture to go to the previous story. find() searches the shown view tree for a widget type.
 * Results are checked both on screen and in the server's store, and store edits are made inside
 * synchronized blocks.
 */
package com.eldevel.yuntooapk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.adapter.ChoiceRecommentListAdapter;
import com.eldevel.yuntooapk.activity.adapter.DetailAdapter;
import com.eldevel.yuntooapk.activity.login_regist.LoginActivity;
import com.eldevel.yuntooapk.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** the story page, its images, like, collect and share. */
public class DetailActivityTest extends AppTestBase {

    @Test
    public void feedCardOpensTheStoryWhichPagesToNextAndPreviousSkippingZeroIds() {
        MainActivity main = openMain();
        RecyclerView feed = feedList(main, 0);
        ChoiceRecommentListAdapter cards = (ChoiceRecommentListAdapter) feed.getAdapter();
        waitFor(() -> cards.getDataCount() >= 10);
        int index = 0;
        while (cards.dataList.get(index).story_id != 117) index++;
        row(feed, index).performClick();
        Intent intent = shadowOf(main).peekNextStartedActivity();
        // The id list handed to the story page follows feed order and keeps a 0 entry, which
        // paging has to skip.
        assertTrue(intent.getStringExtra("storyIdList").startsWith("122,121,120,119,118,0,117,116,"));
        DetailActivity_revise det = next(DetailActivity_revise.class);
        waitFor(() -> storyText(det).contains(story(117).paragraphs.get(0)));

        // Load-more goes to the next id, 116, and then its title, paragraphs, both image captions,
        // tags, author and the author's other stories are all checked.
        bottomRow(det).findViewById(R.id.tv_load_more).performClick();
        Store.Story s = story(116);
        waitFor(() -> storyText(det).contains(s.paragraphs.get(1)));
        String text = storyText(det);
        assertTrue(text.contains(s.title));
        assertTrue(text.contains(s.paragraphs.get(0)));
        assertTrue(text.contains(s.images.get(0).caption) && text.contains(s.images.get(1).caption));
        assertTrue(text.contains("#莫奈") && text.contains("#浮世绘"));
        assertTrue(textOf(bottomRow(det).findViewById(R.id.ll_person_info)).contains("苏晴"));
        assertTrue(textOf(bottomRow(det).findViewById(R.id.itemDetailStoryList)).contains(story(115).title));

        // Two pulls go back one story: this pair returns to 117, and the next pair passes over the
        // 0 entry to land on 118.
        pull(det);
        pull(det);
        waitFor(() -> storyText(det).contains(story(117).paragraphs.get(0)));
        pull(det);
        pull(det);
        waitFor(() -> storyText(det).contains(story(118).title));
    }

    @Test
    public void pagingStopsWithAToastAtEitherEndOfTheList() {
        // With ids 104,105 and 105 open, load-more at the end of the list only shows a toast.
        DetailActivity_revise det = open(105, "104,105,");
        bottomRow(det).findViewById(R.id.tv_load_more).performClick();
        assertEquals("已至当前模块最后一项", lastToast());
        pull(det);
        pull(det);
        waitFor(() -> storyText(det).contains(story(104).title));
        // A pull on 104, the first id, shows the first-page toast instead of moving.
        pull(det);
        assertEquals("当前为首页", lastToast());
    }

    @Test
    public void tappedImageOpensFullScreenAndBackReturnsToTheImageShownLast() {
        DetailActivity_revise det = open(101, "101,");
        RecyclerView list = (RecyclerView) det.findViewById(R.id.detailList);
        LinearLayoutManager lm = (LinearLayoutManager) list.getLayoutManager();
        // Position 3 holds the first image row, so the viewer opens at 1/3.
        lm.scrollToPositionWithOffset(3, 0);
        waitFor(() -> lm.findViewByPosition(3) != null);
        lm.findViewByPosition(3).findViewById(R.id.image).performClick();
        ViewPager pager = find(det.getWindow().getDecorView(), ViewPager.class);
        assertTrue(textOf(det.getWindow().getDecorView()).contains("1/3"));
        // Flipping to the third image updates the counter and caption; that image's row is
        // position 5.
        pager.setCurrentItem(2);
        idle(100);
        assertTrue(textOf(det.getWindow().getDecorView()).contains("3/3\n傍晚的倒影"));
        // Scrolling to the end moves position 5 off screen, so it is not laid out.
        lm.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle(100);
        assertNull(lm.findViewByPosition(5));

        // Back is consumed by closing the viewer, not the activity, and the list returns to the
        // last image's row, which is laid out and shown again.
        assertTrue(det.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle(100);
        assertNull(find(det.getWindow().getDecorView(), ViewPager.class));
        assertFalse(det.isFinishing());
        assertTrue(lm.findViewByPosition(5).findViewById(R.id.custom).isShown());
    }

    @Test
    public void likeFlipsAtOnceAndTakesTheCountFromTheServer() {
        login("chenmo@demo.cn", "chenmo88");
        DetailActivity_revise det = open(101, "101,");
        DetailAdapter adapter = adapter(det);
        waitFor(() -> adapter.getStoryCountData() != null);
        synchronized (server.store()) {
            // Adds user 5 on the server only, so the count after the tap can only be right if it
            // comes from the server's answer and not from the old count plus one.
            story(101).inspirers.add(5);
        }
        Drawable unlit = look(det, R.id.detailInspire);
        det.findViewById(R.id.detailInspire).performClick();
        // The flag flips at once, before any answer arrives.
        assertTrue(adapter.getStoryCountData().story_inspired);
        waitFor(() -> det.findViewById(R.id.detailInspire).isSelected());
        assertNotSame(unlit, look(det, R.id.detailInspire));
        assertTrue(story(101).inspirers.contains(2));
        assertEquals(6, adapter.getStoryCountData().story_inspired_count);
    }

    @Test
    public void collectedStoryIsBroadcastOnCloseAndListedInMyCollections() {
        login();
        ActivityController<DetailActivity_revise> c = Robolectric.buildActivity(DetailActivity_revise.class, storyPageIntent(116, "116,")).setup();
        DetailActivity_revise det = c.get();
        waitFor(() -> adapter(det).getStoryCountData() != null);
        Drawable uncollected = look(det, R.id.detailCollect);
        det.findViewById(R.id.detailCollect).performClick();
        waitFor(() -> det.findViewById(R.id.detailCollect).isSelected());
        assertNotSame(uncollected, look(det, R.id.detailCollect));
        assertTrue(server.store().user(1).collected_stories.contains(116));
        // Destroying the page sends the STORY_COLLECT_STATE broadcast with the story id and the
        // final collect flag.
        c.pause().stop().destroy();
        Intent state = lastBroadcast("STORY_COLLECT_STATE");
        assertEquals("116", state.getStringExtra("storyId"));
        assertTrue(state.getBooleanExtra("isCollect", false));

        // The collections page takes its counts as strings and then lists the newly collected
        // story.
        Intent mine = new Intent().putExtra("storyCount", "4").putExtra("imageCount", "0");
        MyCollectActivity_revise collect = Robolectric.buildActivity(MyCollectActivity_revise.class, mine).setup().get();
        waitFor(() -> textOf(collect.getWindow().getDecorView()).contains(story(116).title));
    }

    @Test
    public void shareSendsToAPlatformToTheSystemChooserOrCopiesTheLink() {
        DetailActivity_revise det = open(116, "116,");
        waitFor(() -> adapter(det).getStoryCountData() != null);
        det.findViewById(R.id.detailShare).performClick();
        // A platform item first shows a starting toast, then reports success.
        latestPopup().getContentView().findViewById(R.id.wechatShare).performClick();
        assertEquals("正在启动分享...", lastToast());
        waitForToast("分享成功");

        det.findViewById(R.id.detailShare).performClick();
        // Copy link puts the story's link on the clipboard and closes the popup.
        latestPopup().getContentView().findViewById(R.id.copyLink).performClick();
        assertEquals("复制成功", lastToast());
        assertEquals("http://www.storysite.example/#/storyDetail?116", clipboardText());
        assertFalse(latestPopup().isShowing());

        det.findViewById(R.id.detailShare).performClick();
        // More starts a system chooser wrapping an ACTION_SEND whose text is the title plus the
        // link, with a file URI to a non-empty image.
        latestPopup().getContentView().findViewById(R.id.shareMore).performClick();
        waitFor(() -> shadowOf(det).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(det).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(story(116).title + " http://www.storysite.example/#/storyDetail?116", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("file", image.getScheme());
        assertTrue(new File(image.getPath()).length() > 0);
    }

    @Test
    public void likeAndCollectNeedLoginAndAFailedLikeFlipsBack() {
        DetailActivity_revise det = open(116, "116,");
        waitFor(() -> adapter(det).getStoryCountData() != null);
        // Logged out, both like and collect send the user to login.
        det.findViewById(R.id.detailInspire).performClick();
        started(LoginActivity.class);
        det.findViewById(R.id.detailCollect).performClick();
        started(LoginActivity.class);

        login();
        DetailActivity_revise again = open(116, "116,");
        DetailAdapter adapter = adapter(again);
        waitFor(() -> adapter.getStoryCountData() != null);
        synchronized (server.store()) {
            // Removing story 116 makes the like request fail: the flag flips at once, then flips
            // back with the failure toast, and the button is deselected.
            server.store().stories.remove(story(116));
        }
        again.findViewById(R.id.detailInspire).performClick();
        assertTrue(adapter.getStoryCountData().story_inspired);
        waitForToast("操作失败");
        assertFalse(adapter.getStoryCountData().story_inspired);
        assertFalse(again.findViewById(R.id.detailInspire).isSelected());
    }

    @Test
    public void aSecondLikeTapWhileTheFirstIsOnItsWayChangesNothing() {
        login("chenmo@demo.cn", "chenmo88");
        DetailActivity_revise det = open(101, "101,");
        DetailAdapter adapter = adapter(det);
        waitFor(() -> adapter.getStoryCountData() != null);
        det.findViewById(R.id.detailInspire).performClick();
        // A second tap before the first answer must not undo it, so the end state is liked with
        // user 2 among the inspirers.
        det.findViewById(R.id.detailInspire).performClick();
        waitFor(() -> det.findViewById(R.id.detailInspire).isSelected());
        assertTrue(story(101).inspirers.contains(2));
        assertTrue(adapter.getStoryCountData().story_inspired);
    }

    // ---- helpers ----

    private Store.Story story(int id) {
        return server.store().story(id);
    }

    private DetailActivity_revise open(int id, String ids) {
        DetailActivity_revise det = Robolectric.buildActivity(DetailActivity_revise.class, storyPageIntent(id, ids)).setup().get();
        // Waits for the title, so callers start with the page loaded.
        waitFor(() -> storyText(det).contains(story(id).title));
        return det;
    }

    /** What the button shows now: its art in its current state. */
    private static Drawable look(DetailActivity_revise det, int id) {
        // getCurrent gives the drawable for the button's present state, so comparing instances
        // shows whether its art changed.
        return ((ImageView) det.findViewById(id)).getDrawable().getCurrent();
    }

    private static DetailAdapter adapter(DetailActivity_revise det) {
        return (DetailAdapter) ((RecyclerView) det.findViewById(R.id.detailList)).getAdapter();
    }

    /** A pull-down gesture on the story's refresh layout, from the top of the story. */
    private static void pull(DetailActivity_revise det) {
        ((LinearLayoutManager) ((RecyclerView) det.findViewById(R.id.detailList)).getLayoutManager()).scrollToPositionWithOffset(0, 0);
        // The list is first scrolled to the top, so the gesture starts from the head of the story;
        // the idles let the scroll settle and the page switch finish.
        idle(50);
        pullDown(det.findViewById(R.id.refreshLayout));
        idle(1200);
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // A depth-first search that returns the first shown view of the type, so a hidden or
        // removed pager yields null.
        if (type.isInstance(v) && v.isShown()) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
