/*
 * Robolectric tests of following and unfollowing users, from a user's page and from the user tab
 * of search, checked both on the button and in the test server's store. Each test clicks a button
 * and sees the label flip at once. It then waits for a sign that the request has finished, and
 * only then reads the store. The store helpers hold the store's monitor, the same lock every test
 * here takes on the store. Closing a user page sends the subscribe-state broadcast, and a
 * still-open search row updates from it.
 */
package com.eldevel.yuntooapk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.adapter.AcountHomeAdapter;
import com.eldevel.yuntooapk.activity.adapter.SearchAccountResultAdapter;
import com.eldevel.yuntooapk.activity.login_regist.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class FollowUserTest extends AppTestBase {

    /** The follow button in the profile header of a user page, once the profile and the stories have loaded. */
    private static TextView pageButton(AccountHomeActivity_reverse home) {
        // Both conditions are needed. The section heading text appears once the stories are bound,
        // and a non-empty button label shows the profile header has been filled.
        RecyclerView rv = (RecyclerView) home.findViewById(R.id.recycler_accounthome);
        waitFor(() -> textOf(rv).contains("全部文章") && !text(row(rv, 0), R.id.subscribeButton).isEmpty());
        // The row is looked up again after the wait, so this returns what row 0 holds once loading
        // is done.
        return (TextView) row(rv, 0).findViewById(R.id.subscribeButton);
    }

    private static SearchActivity searchUsers(String key) {
        // Page index "2" opens search on the tab whose results use SearchAccountResultAdapter.
        SearchActivity search = openSearch(key, "2");
        // Waits until the keyword shows in the result list, which means the user rows for this
        // search are bound.
        waitFor(() -> textOf(searchPage(search, SearchAccountResultAdapter.class)).contains(key));
        return search;
    }

    /** The follow button of the first user row. */
    private static TextView rowButton(SearchActivity search) {
        return (TextView) row(searchPage(search, SearchAccountResultAdapter.class), 0).findViewById(R.id.subscribeButton);
    }

    private boolean follows(int who, int whom) {
        // Reads under the store's monitor, as every store access in these tests does.
        synchronized (server.store()) {
            return server.store().user(who).follows.contains(whom);
        }
    }

    private int followers(int whom) {
        synchronized (server.store()) {
            return server.store().followers(whom);
        }
    }

    @Test
    public void followOnAUserPageReachesTheServerAndShowsInMyFollowList() {
        login();
        // The count is compared with its value before the click, so the check holds whatever the
        // seed gives user 4.
        int before = followers(4);
        ActivityController<AccountHomeActivity_reverse> c = openUserPage(4, "周野");
        TextView button = pageButton(c.get());
        assertEquals("+ 关注", button.getText().toString());
        // The label flips on the click itself, before the server answers.
        button.performClick();
        assertEquals("已关注", button.getText().toString());
        RecyclerView rv = (RecyclerView) c.get().findViewById(R.id.recycler_accounthome);
        // The adapter's flag turning true marks the end of the request, so the store is checked
        // only after it.
        waitFor(() -> ((AcountHomeAdapter) rv.getAdapter()).isSubscribed());
        assertTrue(follows(1, 4));
        assertEquals(before + 1, followers(4));
        synchronized (server.store()) {
            // Two users followed before the click plus the new one gives 3.
            assertEquals(3, server.store().user(1).follows.size());
        }
        // The selected state is read from a freshly looked-up button after the request finished.
        assertTrue(pageButton(c.get()).isSelected());

        // The broadcast is sent when the page closes, so it is read only after destroy. The id
        // travels as a string, and the false default makes a missing extra fail.
        c.pause().stop().destroy();
        Intent state = lastBroadcast("ACCOUNT_SUBSCRIBE_STATE");
        assertEquals("4", state.getStringExtra("userId"));
        assertTrue(state.getBooleanExtra("isSubscribe", false));

        // my follow list (as MyFragment opens it) now holds the new user, newest first
        Intent mine = new Intent(RuntimeEnvironment.getApplication(), SubscribeListActivity.class).putExtra("itemCount", "(3)");
        SubscribeListActivity list = Robolectric.buildActivity(SubscribeListActivity.class, mine).setup().get();
        waitFor(() -> textOf(list.findViewById(R.id.subscribeList)).contains("周野"));
    }

    @Test
    public void userPageFollowNeedsLoginAndRevertsWhenTheServerRefuses() {
        // logged out: the button sends to the login screen and nothing changes
        AccountHomeActivity_reverse home = openUserPage(4, "周野").get();
        pageButton(home).performClick();
        started(LoginActivity.class);
        assertEquals("+ 关注", pageButton(home).getText().toString());
        // Also checked in the store: no follow may have reached the server.
        assertFalse(follows(1, 4));

        // following oneself is refused: the button flips, then reverts
        login();
        AccountHomeActivity_reverse own = openUserPage(1, "林小画").get();
        TextView button = pageButton(own);
        button.performClick();
        assertEquals("已关注", button.getText().toString());
        // The refusal shows as the label returning to the follow text after the flip.
        waitFor(() -> "+ 关注".equals(pageButton(own).getText().toString()));
        assertFalse(pageButton(own).isSelected());
        assertFalse(follows(1, 1));

        // unfollowing a followed user from their page
        AccountHomeActivity_reverse followed = openUserPage(2, "陈墨").get();
        // User 2 starts out followed by user 1 in the seeded data.
        assertEquals("已关注", pageButton(followed).getText().toString());
        pageButton(followed).performClick();
        RecyclerView rv = (RecyclerView) followed.findViewById(R.id.recycler_accounthome);
        // The adapter flag going false marks the unfollow request as done.
        waitFor(() -> !((AcountHomeAdapter) rv.getAdapter()).isSubscribed());
        assertFalse(follows(1, 2));
        assertEquals("+ 关注", pageButton(followed).getText().toString());
    }

    @Test
    public void searchRowsFollowAndFollowTheUserPage() {
        login();
        SearchActivity search = searchUsers("周野");
        TextView button = rowButton(search);
        assertEquals("+ 关注", button.getText().toString());
        button.performClick();
        // disabled and already flipped while the request runs
        assertFalse(button.isEnabled());
        assertEquals("已关注", button.getText().toString());
        // Re-enabling marks the end of the request, so the store is checked only after it.
        waitFor(button::isEnabled);
        assertTrue(follows(1, 4));
        // Read again through the row helper to see that the adapter kept the followed state.
        assertEquals("已关注", rowButton(search).getText().toString());

        // the row opens the user page; unfollowing there updates the row when the page closes
        row(searchPage(search, SearchAccountResultAdapter.class), 0).performClick();
        // The started intent carries the user id and name as strings. The page is then built from
        // that intent, with the extras the app passed.
        Intent page = started(AccountHomeActivity_reverse.class);
        assertEquals("4", page.getStringExtra("id"));
        assertEquals("周野", page.getStringExtra("name"));
        ActivityController<AccountHomeActivity_reverse> c = Robolectric.buildActivity(AccountHomeActivity_reverse.class, page).setup();
        assertEquals("已关注", pageButton(c.get()).getText().toString());
        pageButton(c.get()).performClick();
        RecyclerView rv = (RecyclerView) c.get().findViewById(R.id.recycler_accounthome);
        waitFor(() -> !((AcountHomeAdapter) rv.getAdapter()).isSubscribed());
        assertFalse(follows(1, 4));
        // Destroying the page sends the state broadcast that the still-open search screen applies
        // to its row.
        c.pause().stop().destroy();
        waitFor(() -> "+ 关注".equals(rowButton(search).getText().toString()));

        // a refused follow (oneself) reverts the row
        SearchActivity self = searchUsers("林小画");
        TextView own = rowButton(self);
        own.performClick();
        assertEquals("已关注", own.getText().toString());
        // The row re-enables once the refused request returns, and by then the label has reverted.
        waitFor(own::isEnabled);
        assertEquals("+ 关注", own.getText().toString());
        assertFalse(follows(1, 1));
    }
}
