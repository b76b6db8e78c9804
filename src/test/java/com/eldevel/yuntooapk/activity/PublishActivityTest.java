package com.eldevel.yuntooapk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

public class PublishActivityTest extends AppTestBase {

    /** A new process has no user yet (AppTestBase does not clear the one UserInfo keeps). */
    @Before
    public void noUserFromAnEarlierTest() {
        AppUtils.logout();
    }

    private PublishActivity screen;
    private RecyclerView list;

    private void open() {
        login();
        // what the "my" page passes: the count shown on its row
        screen = Robolectric.buildActivity(PublishActivity.class, new Intent().putExtra("itemCount", "(2)")).setup().get();
        list = (RecyclerView) screen.findViewById(R.id.publishList);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
    }

    private View row(int position) {
        idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
    }

    private View deleteIcon(int position) {
        row(position).performLongClick();
        idle(100);
        View icon = row(position).findViewById(R.id.iv_delete_collect);
        assertEquals(View.VISIBLE, icon.getVisibility());
        return icon;
    }

    /** The text of the app's last toast (UiUtils.showToast shows it in a TextView of its own). */
    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView()).getText().toString();
    }

    @Test
    public void aPublishedStoryOpensAndIsDeletedThroughTheLongPressDialog() {
        open();
        assertEquals("(2)", ((TextView) screen.findViewById(R.id.titleCount)).getText().toString());
        assertEquals("周末的海边日落", title(row(1)));
        assertEquals("第一次去美术馆", title(row(2)));
        row(2).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(DetailActivity_revise.class.getName(), detail.getComponent().getClassName());
        assertEquals("104", detail.getStringExtra("storyId"));
        assertEquals("111,104,", detail.getStringExtra("storyIdList"));

        deleteIcon(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("删除成功", toast());
        assertEquals("第一次去美术馆", title(row(1)));
        assertEquals("(1)", ((TextView) screen.findViewById(R.id.titleCount)).getText().toString());
        synchronized (server.store()) {
            assertNull(server.store().story(111));
        }
    }

    @Test
    public void cancellingHidesTheIconAndARefusedDeleteKeepsTheStory() {
        open();
        deleteIcon(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
        idle(100);
        assertEquals(View.GONE, row(1).findViewById(R.id.iv_delete_collect).getVisibility());

        synchronized (server.store()) {
            server.store().sessions.clear();
        }
        deleteIcon(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
        waitFor(() -> "删除失败".equals(toast()));
        assertEquals(4, list.getAdapter().getItemCount());
        synchronized (server.store()) {
            assertNotNull(server.store().story(111));
        }
    }
}
