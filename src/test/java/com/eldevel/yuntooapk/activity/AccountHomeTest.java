package com.eldevel.yuntooapk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class AccountHomeTest extends AppTestBase {

    /** The page as SearchAccountResultAdapter / MySubscribeListAdapter open it (id, name, cover). */
    private ActivityController<AccountHomeActivity_reverse> open(int userId, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountHomeActivity_reverse.class)
                .putExtra("id", "" + userId).putExtra("name", name).putExtra("cover", "");
        return Robolectric.buildActivity(AccountHomeActivity_reverse.class, intent).setup();
    }

    private static RecyclerView list(AccountHomeActivity_reverse a) {
        return (RecyclerView) a.findViewById(R.id.recycler_accounthome);
    }

    /** The profile header row (adapter position 1, after the adapter's empty head view). */
    private static View header(AccountHomeActivity_reverse a) {
        waitFor(() -> list(a).findViewHolderForAdapterPosition(1) != null);
        return list(a).findViewHolderForAdapterPosition(1).itemView;
    }

    /** The app's toasts carry their text in a custom view (UiUtils.displayToast). */
    static String toastText() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : textOf(t.getView()).trim();
    }

    private static Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) if (action.equals(sent.get(i).getAction())) return sent.get(i);
        return null;
    }

    @Test
    public void userPageShowsProfileAndPagesStoriesOpensAStorySharesAndReportsFollowStateOnClose() {
        // user 2 gets 12 stories: the first page holds 8, the next page the rest
        synchronized (server.store()) {
            for (int n = 0; n < 6; n++) {
                Store.Story s = new Store.Story();
                s.id = 900 + n;
                s.user_id = 2;
                s.title = "旧作" + n;
                s.create_time = "2016-01-0" + (n + 1) + " 10:00:00";
                server.store().stories.add(s);
            }
        }
        ActivityController<AccountHomeActivity_reverse> c = open(2, "陈墨");
        AccountHomeActivity_reverse home = c.get();
        waitFor(() -> textOf(list(home)).contains("全部文章（12）"));
        String head = textOf(header(home));
        assertTrue(head, head.contains("陈墨") && head.contains("+ 关注"));
        List<Store.Story> own = server.store().storiesOf(2);
        assertTrue(textOf(list(home)).contains(own.get(0).title));

        // scrolling to the last story of the first page loads the next page
        RecyclerView rv = list(home);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 2);
        waitFor(() -> rv.getAdapter().getItemCount() == 12 + 3);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 2);
        waitFor(() -> textOf(rv).contains("旧作0"));

        // a story opens the story page with the ids of all loaded stories
        rv.scrollToPosition(2);
        waitFor(() -> rv.findViewHolderForAdapterPosition(2) != null);
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent story = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailActivity_revise.class.getName(), story.getComponent().getClassName());
        assertEquals("" + own.get(0).id, story.getStringExtra("storyId"));
        assertEquals(12, story.getStringExtra("storyIdList").split(",").length);

        // share: the popup's copy-link puts the user's share address on the clipboard
        home.findViewById(R.id.rightButton).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.copyLink).performClick();
        ClipboardManager clip = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://www.app-share.example/#/otherUser?id=2", clip.getText().toString());
        assertEquals("复制成功", toastText());

        c.pause().stop().destroy();
        Intent state = lastBroadcast("ACCOUNT_SUBSCRIBE_STATE");
        assertEquals("2", state.getStringExtra("userId"));
        assertFalse(state.getBooleanExtra("isSubscribe", true));
    }

    @Test
    public void emptyUserPageActivityStoryAndOnePageAtATime() {
        // a user without stories: the empty note and no count
        AccountHomeActivity_reverse empty = open(5, "何一舟").get();
        waitFor(() -> textOf(list(empty)).contains("暂无文章"));
        assertFalse(textOf(list(empty)).contains("全部文章"));

        // opening another user page closes the older one
        AccountHomeActivity_reverse home = open(4, "周野").get();
        assertTrue(empty.isFinishing());

        // a story with an activity address opens the web page with that address as the action
        int index;
        synchronized (server.store()) {
            index = server.store().storiesOf(4).indexOf(server.store().story(115));
        }
        RecyclerView rv = list(home);
        waitFor(() -> rv.getAdapter().getItemCount() > 3);
        rv.scrollToPosition(index + 2);
        waitFor(() -> rv.findViewHolderForAdapterPosition(index + 2) != null);
        rv.findViewHolderForAdapterPosition(index + 2).itemView.performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.baseUrl() + "page/activity/2017-spring", web.getAction());
        assertTrue(web.getBooleanExtra("isstory", false));
    }
}
