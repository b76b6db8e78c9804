/*
 * Robolectric tests of the published stories screen. They cover opening a story, deleting one
 * through a long press, the delete icon and a confirm dialog, and paging after a delete. open()
 * logs in and builds the screen with the count text the my page passes. It also sets the screen
 * and list fields that the tests then use. List sizes count the stories plus two extra rows.
 */
package com.eldevel.yuntooapk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PublishActivityTest extends AppTestBase {

    private PublishActivity screen;
    private RecyclerView list;

    private void open() {
        login();
        // what the "my" page passes: the count shown on its row
        screen = Robolectric.buildActivity(PublishActivity.class, new Intent().putExtra("itemCount", "(2)")).setup().get();
        list = (RecyclerView) screen.findViewById(R.id.publishList);
        // 2 stories of user 1 plus 2 extra rows.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
    }

    /** The delete icon a long press shows on a row. */
    private View deleteIcon(int index) {
        // The long press shows the delete icon, and the row is looked up again after the wait
        // before the icon is returned.
        row(list, index).performLongClick();
        waitFor(() -> row(list, index).findViewById(R.id.iv_delete_collect).getVisibility() == View.VISIBLE);
        return row(list, index).findViewById(R.id.iv_delete_collect);
    }

    @Test
    public void aPublishedStoryOpensAndIsDeletedThroughTheLongPressDialog() {
        open();
        assertEquals("(2)", text(screen, R.id.titleCount));
        assertEquals("周末的海边日落", text(row(list, 0), R.id.tv_title));
        assertEquals("第一次去美术馆", text(row(list, 1), R.id.tv_title));
        row(list, 1).performClick();
        Intent detail = started(DetailActivity_revise.class);
        assertEquals("104", detail.getStringExtra("storyId"));
        // The ids of all published stories, newest first, with a trailing comma.
        assertEquals("111,104,", detail.getStringExtra("storyIdList"));

        deleteIcon(0).performClick();
        // Confirming in the dialog sends the delete, after which the list, the toast, the title
        // count and the store all change.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("删除成功", lastToast());
        assertEquals("第一次去美术馆", text(row(list, 0), R.id.tv_title));
        // The title count drops from "(2)" to "(1)" along with the list.
        assertEquals("(1)", text(screen, R.id.titleCount));
        synchronized (server.store()) {
            assertNull(server.store().story(111));
        }
    }

    @Test
    public void cancellingHidesTheIconAndARefusedDeleteKeepsTheStory() {
        open();
        deleteIcon(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
        waitFor(() -> row(list, 0).findViewById(R.id.iv_delete_collect).getVisibility() == View.GONE);

        synchronized (server.store()) {
            // Clearing the server's sessions makes the logged-in request fail.
            server.store().sessions.clear();
        }
        deleteIcon(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
        waitForToast("删除失败");
        // The refused delete leaves all four rows.
        assertEquals(4, list.getAdapter().getItemCount());
        synchronized (server.store()) {
            assertNotNull(server.store().story(111));
        }
    }

    @Test
    public void afterADeleteTheNextPageStillBringsEveryStory() {
        synchronized (server.store()) {
            for (Store.Story s : server.store().stories) if (s.user_id == 2) s.user_id = 1;  // 8 stories
        }
        login();
        screen = Robolectric.buildActivity(PublishActivity.class, new Intent().putExtra("itemCount", "(8)")).setup().get();
        list = (RecyclerView) screen.findViewById(R.id.publishList);
        waitFor(() -> list.getAdapter().getItemCount() == 7 + 2);  // a first page of 7
        deleteIcon(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
        // With one story deleted, 6 remain on the first page.
        waitFor(() -> list.getAdapter().getItemCount() == 6 + 2);
        scrollToEndUntil(list, 7 + 2);                              // the next page brings the 8th
    }
}
