/*
 * Tests SubscribeListActivity, the list of users the logged-in user follows. open logs in, starts
 * it with the count text its caller passes and waits for 4 rows: two followed users plus two extra
 * rows. count reads the title count, or "" when that view is hidden. unfollow long-presses a row
 * and confirms the dialog. The tests check that the row and count shrink, that the store's follows
 * list changes, and that a failed request keeps both.
 */
package com.eldevel.yuntooapk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class SubscribeListActivityTest extends AppTestBase {

    private SubscribeListActivity screen;
    private RecyclerView list;

    private void open() {
        login();
        // what the "my" page passes: the count shown on its row
        Intent intent = new Intent().putExtra("itemCount", "(2)");
        screen = Robolectric.buildActivity(SubscribeListActivity.class, intent).setup().get();
        list = (RecyclerView) screen.findViewById(R.id.subscribeList);
        // 4 rows are 苏晴 and 陈墨 plus the two extra rows.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
    }

    private String count() {
        TextView count = (TextView) screen.findViewById(R.id.titleCount);
        // A hidden count reads as "", the state after the last followed user is removed.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    private void unfollow(int index) {
        row(list, index).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
    }

    @Test
    public void unfollowingAUserRemovesTheRowAndLowersTheCount() {
        open();
        assertEquals("(2)", count());
        assertEquals("苏晴", text(row(list, 0), R.id.itemMySubscribeTitle));
        assertEquals("陈墨", text(row(list, 1), R.id.itemMySubscribeTitle));
        row(list, 0).performClick();
        Intent home = started(AccountHomeActivity_reverse.class);
        // The first row opens 苏晴's home, user id 3.
        assertEquals("3", home.getStringExtra("id"));

        unfollow(0);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("陈墨", text(row(list, 0), R.id.itemMySubscribeTitle));
        // The count drops from "(2)" to "(1)" and the store keeps only user 2.
        assertEquals("(1)", count());
        synchronized (server.store()) {
            assertEquals(Arrays.asList(2), server.store().user(1).follows);
        }

        unfollow(0);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // With nobody followed the count is hidden and the list shows the no-data tip.
        assertEquals("", count());
        assertTrue(textOf(list).contains(screen.getString(R.string.reloadTip_nodata)));
    }

    @Test
    public void aFailedUnfollowKeepsTheRowAndSaysSo() {
        open();
        synchronized (server.store()) {
            // Clearing every session makes the logged-in key unknown to the server, so the
            // unfollow fails with 操作失败.
            server.store().sessions.clear();
        }
        unfollow(0);
        waitForToast("操作失败");
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("(2)", count());
    }
}
