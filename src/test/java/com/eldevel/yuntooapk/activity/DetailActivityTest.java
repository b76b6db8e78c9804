package com.eldevel.yuntooapk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.adapter.ChoiceRecommentListAdapter;
import com.eldevel.yuntooapk.activity.adapter.DetailAdapter;
import com.eldevel.yuntooapk.activity.login_regist.LoginActivity;
import com.eldevel.yuntooapk.base.BaseApplication;
import com.eldevel.yuntooapk.bean.UserInfo;
import com.eldevel.yuntooapk.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/** J8-J12: the story page, its images, like, collect and share. */
public class DetailActivityTest extends AppTestBase {

    @Test
    public void feedCardOpensTheStoryWhichPagesToNextAndPreviousSkippingZeroIds() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> feed(main) != null && feed(main).getChildCount() > 1);
        RecyclerView feed = feed(main);
        View card = null;
        for (int p = 0; card == null && p < feed.getAdapter().getItemCount(); p++) {
            feed.scrollToPosition(p);
            idle(50);
            View v = feed.getLayoutManager().findViewByPosition(p);
            if (v != null && textOf(v).contains(story(117).title)) card = v;
        }
        while (shadowOf(main).getNextStartedActivity() != null) ;
        card.performClick();
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertTrue(intent.getStringExtra("storyIdList").startsWith("122,121,120,119,118,0,117,116,"));
        DetailActivity_revise det = next(main, DetailActivity_revise.class);
        waitFor(() -> storyText(det).contains(story(117).paragraphs.get(0)));

        bottomRow(det).findViewById(R.id.tv_load_more).performClick();
        idle(1200);
        Store.Story s = story(116);
        waitFor(() -> storyText(det).contains(s.paragraphs.get(1)));
        String text = storyText(det);
        assertTrue(text.contains(s.title));
        assertTrue(text.contains(s.paragraphs.get(0)));
        assertTrue(text.contains(s.images.get(0).caption) && text.contains(s.images.get(1).caption));
        assertTrue(text.contains("#莫奈") && text.contains("#浮世绘"));
        assertTrue(textOf(bottomRow(det).findViewById(R.id.ll_person_info)).contains("苏晴"));
        assertTrue(textOf(bottomRow(det).findViewById(R.id.itemDetailStoryList)).contains(story(115).title));

        pull(det);
        pull(det);
        waitFor(() -> storyText(det).contains(story(117).paragraphs.get(0)));
        pull(det);
        pull(det);
        waitFor(() -> storyText(det).contains(story(118).title));
    }

    @Test
    public void pagingStopsWithAToastAtEitherEndOfTheList() {
        DetailActivity_revise det = open("105", "104,105,");
        bottomRow(det).findViewById(R.id.tv_load_more).performClick();
        assertEquals("已至当前模块最后一项", toast());
        pull(det);
        pull(det);
        waitFor(() -> storyText(det).contains(story(104).title));
        pull(det);
        assertEquals("当前为首页", toast());
    }

    @Test
    public void tappedImageOpensFullScreenAndBackReturnsToTheImageShownLast() {
        DetailActivity_revise det = open("101", "101,");
        RecyclerView list = (RecyclerView) det.findViewById(R.id.detailList);
        LinearLayoutManager lm = (LinearLayoutManager) list.getLayoutManager();
        lm.scrollToPositionWithOffset(3, 0);
        idle(100);
        lm.findViewByPosition(3).findViewById(R.id.image).performClick();
        ViewPager pager = find(det.getWindow().getDecorView(), ViewPager.class);
        assertTrue(textOf(det.getWindow().getDecorView()).contains("1/3"));
        pager.setCurrentItem(2);
        idle(100);
        assertTrue(textOf(det.getWindow().getDecorView()).contains("3/3\n傍晚的倒影"));
        lm.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle(100);
        assertNull(lm.findViewByPosition(5));

        assertTrue(det.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle(100);
        assertNull(find(det.getWindow().getDecorView(), ViewPager.class));
        assertFalse(det.isFinishing());
        assertTrue(lm.findViewByPosition(5).findViewById(R.id.custom).isShown());
    }

    @Test
    public void likeFlipsAtOnceAndTakesTheCountFromTheServer() {
        login("chenmo@demo.cn", "chenmo88");
        DetailActivity_revise det = open("101", "101,");
        DetailAdapter adapter = adapter(det);
        waitFor(() -> adapter.getStoryCountData() != null);
        story(101).inspirers.add(5);
        det.findViewById(R.id.detailInspire).performClick();
        assertTrue(adapter.getStoryCountData().story_inspired);
        waitFor(() -> det.findViewById(R.id.detailInspire).isSelected());
        assertTrue(story(101).inspirers.contains(2));
        assertEquals(6, adapter.getStoryCountData().story_inspired_count);
    }

    @Test
    public void collectedStoryIsBroadcastOnCloseAndListedInMyCollections() {
        login();
        ActivityController<DetailActivity_revise> c = Robolectric.buildActivity(DetailActivity_revise.class, cardIntent("116", "116,")).setup();
        DetailActivity_revise det = c.get();
        waitFor(() -> adapter(det).getStoryCountData() != null);
        det.findViewById(R.id.detailCollect).performClick();
        waitFor(() -> det.findViewById(R.id.detailCollect).isSelected());
        assertTrue(server.store().user(1).collected_stories.contains(116));
        c.pause().stop().destroy();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent state = sent.get(sent.size() - 1);
        assertEquals("STORY_COLLECT_STATE", state.getAction());
        assertEquals("116", state.getStringExtra("storyId"));
        assertTrue(state.getBooleanExtra("isCollect", false));

        Intent mine = new Intent().putExtra("storyCount", "4").putExtra("imageCount", "0");
        MyCollectActivity_revise collect = Robolectric.buildActivity(MyCollectActivity_revise.class, mine).setup().get();
        waitFor(() -> textOf(collect.getWindow().getDecorView()).contains(story(116).title));
    }

    @Test
    public void shareSendsToAPlatformToTheSystemChooserOrCopiesTheLink() {
        DetailActivity_revise det = open("116", "116,");
        waitFor(() -> adapter(det).getStoryCountData() != null);
        det.findViewById(R.id.detailShare).performClick();
        sharePopup().getContentView().findViewById(R.id.wechatShare).performClick();
        assertEquals("正在启动分享...", toast());
        idle(100);
        assertEquals("分享成功", toast());

        det.findViewById(R.id.detailShare).performClick();
        sharePopup().getContentView().findViewById(R.id.copyLink).performClick();
        assertEquals("复制成功", toast());
        ClipboardManager clip = (ClipboardManager) det.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://www.storysite.example/#/storyDetail?116", clip.getText().toString());
        assertFalse(sharePopup().isShowing());

        det.findViewById(R.id.detailShare).performClick();
        sharePopup().getContentView().findViewById(R.id.shareMore).performClick();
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
        DetailActivity_revise det = open("116", "116,");
        waitFor(() -> adapter(det).getStoryCountData() != null);
        det.findViewById(R.id.detailInspire).performClick();
        assertStarted(LoginActivity.class);
        det.findViewById(R.id.detailCollect).performClick();
        assertStarted(LoginActivity.class);

        login();
        DetailActivity_revise again = open("116", "116,");
        DetailAdapter adapter = adapter(again);
        waitFor(() -> adapter.getStoryCountData() != null);
        server.store().stories.remove(story(116));
        again.findViewById(R.id.detailInspire).performClick();
        assertTrue(adapter.getStoryCountData().story_inspired);
        waitFor(() -> "操作失败".equals(toast()));
        assertFalse(adapter.getStoryCountData().story_inspired);
        assertFalse(again.findViewById(R.id.detailInspire).isSelected());
    }

    // ---- helpers ----

    /**
     * Once-per-process state AppTestBase leaves: UserInfo keeps the logged-in user, and the new
     * application has already copied it into BaseApplication.
     */
    @Before
    public void freshProcess() throws Exception {
        clearProcessState();
    }

    static void clearProcessState() throws Exception {
        clear(UserInfo.class, "userInfo");
        clear(BaseApplication.class, "userInfo");
    }

    static void clear(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The text of the latest toast: the app shows its own text view in a Toast. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView()).getText().toString();
    }

    static void assertStarted(Class<?> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
    }

    private Store.Story story(int id) {
        return server.store().story(id);
    }

    /** The extras a feed card passes (ChoiceRecommentListAdapter). */
    private Intent cardIntent(String id, String ids) {
        return new Intent().putExtra("storyId", id).putExtra("storyTitle", story(Integer.parseInt(id)).title)
                .putExtra("userNickname", "").putExtra("isStoryList", true).putExtra("storyIdList", ids)
                .putExtra("limit", 10).putExtra("style", "1");
    }

    private DetailActivity_revise open(String id, String ids) {
        DetailActivity_revise det = Robolectric.buildActivity(DetailActivity_revise.class, cardIntent(id, ids)).setup().get();
        waitFor(() -> storyText(det).contains(story(Integer.parseInt(id)).title));
        return det;
    }

    static DetailAdapter adapter(DetailActivity_revise det) {
        return (DetailAdapter) ((RecyclerView) det.findViewById(R.id.detailList)).getAdapter();
    }

    /** The text of every row of the story list, scrolling through it, which ends back at the top. */
    static String storyText(DetailActivity_revise det) {
        RecyclerView list = (RecyclerView) det.findViewById(R.id.detailList);
        LinearLayoutManager lm = (LinearLayoutManager) list.getLayoutManager();
        StringBuilder sb = new StringBuilder();
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            lm.scrollToPositionWithOffset(p, 0);
            idle(20);
            View v = lm.findViewByPosition(p);
            if (v != null) sb.append(textOf(v));
        }
        lm.scrollToPositionWithOffset(0, 0);
        idle(20);
        return sb.toString();
    }

    /** Scrolls the story to its bottom row (tags, author, comments, recommended stories). */
    static View bottomRow(DetailActivity_revise det) {
        RecyclerView list = (RecyclerView) det.findViewById(R.id.detailList);
        LinearLayoutManager lm = (LinearLayoutManager) list.getLayoutManager();
        int p = list.getAdapter().getItemCount() - 3;
        lm.scrollToPositionWithOffset(p, 0);
        idle(50);
        return lm.findViewByPosition(p);
    }

    /** A pull-down gesture on the story's refresh layout. */
    static void pull(DetailActivity_revise det) {
        ((LinearLayoutManager) ((RecyclerView) det.findViewById(R.id.detailList)).getLayoutManager()).scrollToPositionWithOffset(0, 0);
        idle(50);
        View layout = det.findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 400; y += 30) layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
        idle(1200);
    }

    static RecyclerView feed(MainActivity main) {
        RecyclerView rv = find(main.getWindow().getDecorView(), RecyclerView.class);
        return rv != null && rv.getAdapter() instanceof ChoiceRecommentListAdapter ? rv : null;
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v) && v.isShown()) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static PopupWindow sharePopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
