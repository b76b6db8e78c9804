/*
 * Checks the video feed in MainActivity's tab 1: six videos load, a row opens the detail screen
 * with style "3" and the ids of all six, a tag opens search and the author area opens the author's
 * home. A video story added to the store then shows up first after the tab is re-tapped while the
 * list is at the top.
 */
package com.eldevel.yuntooapk.activity.fragment.mainfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.AccountHomeActivity_reverse;
import com.eldevel.yuntooapk.activity.DetailActivity_revise;
import com.eldevel.yuntooapk.activity.MainActivity;
import com.eldevel.yuntooapk.activity.SearchActivity;
import com.eldevel.yuntooapk.activity.adapter.SampleVideoAdapter;
import com.eldevel.yuntooapk.server.Store;

import org.junit.Test;

/** the video feed (tab 1 of MainActivity, channel 3). */
public class SampleVideoFragmentTest extends AppTestBase {

    @Test
    public void videoFeedListsTheVideosOpensThemAndRefreshesOnTabReTap() {
        MainActivity main = openMain();
        RecyclerView list = feedList(main, 1);
        SampleVideoAdapter adapter = (SampleVideoAdapter) list.getAdapter();
        waitFor(() -> adapter.getDataCount() == 6);
        assertTrue(textOf(row(list, 0)).contains("猫咪速写教程"));
        assertTrue(textOf(row(list, 5)).contains("三分钟看懂印象派"));
        assertTrue(textOf(row(list, 5)).contains("#印象派"));

        row(list, 1).performClick();
        Intent det = started(DetailActivity_revise.class);
        assertEquals("121", det.getStringExtra("storyId"));
        // Only the six video ids, in feed order, from 122 down to 117, with a trailing comma after
        // each.
        assertEquals("122,121,120,119,118,117,", det.getStringExtra("storyIdList"));
        assertEquals("3", det.getStringExtra("style"));
        row(list, 5).findViewById(R.id.homeItemStoryTag).performClick();
        assertEquals("印象派", started(SearchActivity.class).getStringExtra("key"));
        row(list, 1).findViewById(R.id.homeItemGalleryNameLayout).performClick();
        // The author id is read from the store for story 121, the story on row 1.
        assertEquals("" + server.store().story(121).user_id, started(AccountHomeActivity_reverse.class).getStringExtra("id"));

        Store.Story s = new Store.Story();
        s.id = 130;
        s.user_id = 3;
        s.item_type = 4;
        s.video = true;
        s.title = "版画拓印示范";
        s.create_time = "2017-04-01 09:00:00";
        // Added under the store's lock, as every store access in these tests is, while the server
        // is running.
        synchronized (server.store()) {
            server.store().stories.add(s);
        }
        // Fetching row 0 keeps the list at the top, so the re-tap refreshes instead of scrolling.
        row(list, 0);
        main.findViewById(R.id.rl_rb_find).performClick();                          // re-tap at the top
        assertTrue(adapter.refreshLayout.isRefreshing());
        // Six videos plus the new one make seven, and the new one is on row 0.
        waitFor(() -> adapter.getDataCount() == 7);
        assertTrue(textOf(row(list, 0)).contains("版画拓印示范"));
    }
}
