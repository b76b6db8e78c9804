/*
 * Drives ViewPaperActivity against the test server: a list of picked pictures, a popup card whose
 * edited title and intro are mirrored into a second pair of fields, a share popup that replaces
 * the card, and reloading by pull or by a tap on the title. Each test calls open first, which sets
 * papers and list and waits for the first ten pictures, so later steps can read both fields. New
 * pictures are written into the server's store under its lock, so the next load returns them.
 */
package com.eldevel.yuntooapk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.server.Store;
import com.eldevel.yuntooapk.view.pullrefreshlayout.RefreshLayout2;

import org.junit.Test;
import org.robolectric.Robolectric;

/** the daily picked pictures (ViewPaperActivity, opened by the date button of the topics tab). */
public class ViewPaperActivityTest extends AppTestBase {

    private ViewPaperActivity papers;
    private RecyclerView list;

    @Test
    public void picturesListAndTheShareCardWithEditableTextCopiesItsText() {
        open();
        assertTrue(textOf(row(list, 0)).contains("雕塑的侧影"));                    // the newest picked first
        assertTrue(textOf(row(list, 2)).contains("#图片为示意色块"));
        assertTrue(textOf(row(list, 2)).contains("海边日落"));

        // Tapping row 2 opens the card popup; waitFor polls because the popup appears only after
        // the click returns.
        row(list, 2).performClick();
        waitFor(() -> latestPopup() != null);
        PopupWindow card = latestPopup();
        assertTrue(card.isShowing());
        View content = card.getContentView();
        EditText title = (EditText) content.findViewById(R.id.tv_title);
        EditText intro = (EditText) content.findViewById(R.id.tv_content);
        assertEquals("#图片为示意色块", title.getText().toString());
        assertEquals("海边日落", intro.getText().toString());
        title.setText("#黄昏");
        intro.setText("退潮时的海边");
        // Typing into the editable fields updates the second pair at once, with no extra step
        // between.
        assertEquals("#黄昏", text(content, R.id.tv_title2));   // the card that is captured
        assertEquals("退潮时的海边", text(content, R.id.tv_content2));

        content.findViewById(R.id.share_image).performClick();
        // The copied text is built from the picture's tags and its stored intro, not from the
        // edited fields: neither "#黄昏" nor "退潮时的海边" is in it.
        assertEquals("#海，#日落：海边日落", clipboardText());
        assertEquals("图片信息已为你复制到剪贴板", lastToast());
        assertFalse(card.isShowing());
        PopupWindow share = latestPopup();
        // Sharing closes the card and shows a different popup, so latestPopup now returns the
        // share sheet.
        assertNotSame(card, share);
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.wechatShare).performClick();
        waitForToast("分享成功");
    }

    @Test
    public void aPullOrATitleTapAtTheTopReloadsTheList() {
        open();
        addPicked(215, "2017-04-20 08:00:00", "清晨的码头");
        // The list is brought to the top and given 100 ms to lay out before the pull gesture is
        // made.
        list.scrollToPosition(0);
        idle(100);
        pullDown(papers.findViewById(R.id.view_pager_rl));
        assertTrue(((RefreshLayout2) papers.findViewById(R.id.view_pager_rl)).isRefreshing());
        waitFor(() -> textOf(row(list, 0)).contains("清晨的码头"));

        // The returned row is unused; fetching row 9 scrolls the list down, so the next title tap
        // takes the scroll-to-top path rather than the reload path.
        row(list, 9);
        addPicked(216, "2017-04-21 08:00:00", "黄昏的灯塔");
        papers.findViewById(R.id.titleName).performClick();                         // scrolled down: back to the top
        waitFor(() -> ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() <= 1);
        // The scroll back up does not reload: picture 216 is not shown yet and row 0 is still
        // picture 215.
        assertTrue(textOf(row(list, 0)).contains("清晨的码头"));
        papers.findViewById(R.id.titleName).performClick();                         // at the top: reload
        waitFor(() -> textOf(row(list, 0)).contains("黄昏的灯塔"));
    }

    private void open() {
        papers = Robolectric.buildActivity(ViewPaperActivity.class).setup().get();
        list = (RecyclerView) papers.findViewById(R.id.view_pager_rv);
        // Ten pictures plus two items that are not pictures make twelve adapter items.
        waitFor(() -> list.getAdapter().getItemCount() == 10 + 2);
    }

    private void addPicked(int id, String time, String intro) {
        Store.Picture p = new Store.Picture();
        p.id = id;
        // The image id is derived from the picture id, e.g. id 215 gives image 3015, so each added
        // picture has its own image.
        p.image_id = id + 2800;
        p.w = 800;
        p.h = 600;
        p.owner_id = 2;
        p.picked = true;
        p.intro = intro;
        p.update_time = time;
        // The store is shared with the running test server, so the add is made while holding its
        // monitor, as every store access in these tests is.
        synchronized (server.store()) {
            server.store().pictures.add(p);
        }
    }
}
