package com.eldevel.yuntooapk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.server.Store;
import com.eldevel.yuntooapk.view.pullrefreshlayout.RefreshLayout2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** J20: the daily picked pictures (ViewPaperActivity, opened by the date button of the topics tab). */
public class ViewPaperActivityTest extends AppTestBase {

    private ViewPaperActivity papers;
    private RecyclerView list;

    @Test
    public void picturesListAndTheShareCardWithEditableTextCopiesItsText() {
        open();
        assertTrue(textOf(row(0)).contains("雕塑的侧影"));                          // the newest picked first
        assertTrue(textOf(row(2)).contains("#图片为示意色块"));
        assertTrue(textOf(row(2)).contains("海边日落"));

        row(2).performClick();
        idle(100);
        PopupWindow card = latestPopup();
        assertTrue(card.isShowing());
        View content = card.getContentView();
        EditText title = (EditText) content.findViewById(R.id.tv_title);
        EditText intro = (EditText) content.findViewById(R.id.tv_content);
        assertEquals("#图片为示意色块", title.getText().toString());
        assertEquals("海边日落", intro.getText().toString());
        title.setText("#黄昏");
        intro.setText("退潮时的海边");
        assertEquals("#黄昏", ((TextView) content.findViewById(R.id.tv_title2)).getText().toString());   // the card that is captured
        assertEquals("退潮时的海边", ((TextView) content.findViewById(R.id.tv_content2)).getText().toString());

        content.findViewById(R.id.share_image).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("#海，#日落：海边日落", clipboard.getText().toString());
        assertEquals("图片信息已为你复制到剪贴板", toast());
        assertFalse(card.isShowing());
        PopupWindow share = latestPopup();
        assertNotSame(card, share);
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.wechatShare).performClick();
        waitFor(() -> "分享成功".equals(toast()));
    }

    @Test
    public void aPullOrATitleTapAtTheTopReloadsTheList() {
        open();
        addPicked(215, "2017-04-20 08:00:00", "清晨的码头");
        list.scrollToPosition(0);
        idle(100);
        pull(papers.findViewById(R.id.view_pager_rl));
        assertTrue(((RefreshLayout2) papers.findViewById(R.id.view_pager_rl)).isRefreshing());
        waitFor(() -> textOf(row(0)).contains("清晨的码头"));

        row(9);
        addPicked(216, "2017-04-21 08:00:00", "黄昏的灯塔");
        papers.findViewById(R.id.titleName).performClick();                         // scrolled down: back to the top
        waitFor(() -> ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() <= 1);
        assertTrue(textOf(row(0)).contains("清晨的码头"));
        papers.findViewById(R.id.titleName).performClick();                         // at the top: reload
        waitFor(() -> textOf(row(0)).contains("黄昏的灯塔"));
    }

    private void open() {
        papers = Robolectric.buildActivity(ViewPaperActivity.class).setup().get();
        list = (RecyclerView) papers.findViewById(R.id.view_pager_rv);
        waitFor(() -> list.getAdapter().getItemCount() == 10 + 2);
    }

    private View row(int index) {
        list.scrollToPosition(index + 1);
        waitFor(() -> list.findViewHolderForAdapterPosition(index + 1) != null);
        return list.findViewHolderForAdapterPosition(index + 1).itemView;
    }

    private void addPicked(int id, String time, String intro) {
        Store.Picture p = new Store.Picture();
        p.id = id;
        p.image_id = id + 2800;
        p.w = 800;
        p.h = 600;
        p.owner_id = 2;
        p.picked = true;
        p.intro = intro;
        p.update_time = time;
        synchronized (server.store()) {
            server.store().pictures.add(p);
        }
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** A finger pulling the list down by 300 px. */
    private static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 400; y += 20) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
    }
}
