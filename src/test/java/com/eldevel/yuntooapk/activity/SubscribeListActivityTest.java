package com.eldevel.yuntooapk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class SubscribeListActivityTest extends AppTestBase {

    /** A new process has no user yet (AppTestBase does not clear the one UserInfo keeps). */
    @Before
    public void noUserFromAnEarlierTest() {
        AppUtils.logout();
    }

    private SubscribeListActivity screen;
    private RecyclerView list;

    private void open() {
        login();
        // what the "my" page passes: the count shown on its row
        Intent intent = new Intent().putExtra("itemCount", "(2)");
        screen = Robolectric.buildActivity(SubscribeListActivity.class, intent).setup().get();
        list = (RecyclerView) screen.findViewById(R.id.subscribeList);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
    }

    private View row(int position) {
        idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.itemMySubscribeTitle)).getText().toString();
    }

    private String count() {
        TextView count = (TextView) screen.findViewById(R.id.titleCount);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    private void unfollow(int position) {
        row(position).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
    }

    /** The text of the app's last toast (UiUtils.showToast shows it in a TextView of its own). */
    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView()).getText().toString();
    }

    @Test
    public void unfollowingAUserRemovesTheRowAndLowersTheCount() {
        open();
        assertEquals("(2)", count());
        assertEquals("苏晴", title(row(1)));
        assertEquals("陈墨", title(row(2)));
        row(1).performClick();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(AccountHomeActivity_reverse.class.getName(), home.getComponent().getClassName());
        assertEquals("3", home.getStringExtra("id"));

        unfollow(1);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("陈墨", title(row(1)));
        assertEquals("(1)", count());
        synchronized (server.store()) {
            assertEquals(Arrays.asList(2), server.store().user(1).follows);
        }

        unfollow(1);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("", count());
        assertTrue(textOf(list).contains(screen.getString(R.string.reloadTip_nodata)));
    }

    @Test
    public void aFailedUnfollowKeepsTheRowAndSaysSo() {
        open();
        synchronized (server.store()) {
            server.store().sessions.clear();
        }
        unfollow(1);
        waitFor(() -> "操作失败".equals(toast()));
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("(2)", count());
    }
}
