package com.eldevel.yuntooapk.activity.fragment.mainfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.AccountHomeActivity_reverse;
import com.eldevel.yuntooapk.activity.DetailActivity_revise;
import com.eldevel.yuntooapk.activity.DialogActivity;
import com.eldevel.yuntooapk.activity.MainActivity;
import com.eldevel.yuntooapk.activity.SearchActivity;
import com.eldevel.yuntooapk.activity.adapter.SampleVideoAdapter;
import com.eldevel.yuntooapk.base.BaseApplication;
import com.eldevel.yuntooapk.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J3: the video feed (tab 1 of MainActivity, channel 3). */
public class SampleVideoFragmentTest extends AppTestBase {

    private MainActivity main;
    private RecyclerView list;
    private SampleVideoAdapter adapter;

    @Test
    public void videoFeedListsTheVideosOpensThemAndRefreshesOnTabReTap() {
        openVideos();
        waitFor(() -> adapter.getDataCount() == 6);
        assertTrue(textOf(card(0)).contains("猫咪速写教程"));
        assertTrue(textOf(card(5)).contains("三分钟看懂印象派"));
        assertTrue(textOf(card(5)).contains("#印象派"));

        card(1).performClick();
        Intent det = started(DetailActivity_revise.class);
        assertEquals("121", det.getStringExtra("storyId"));
        assertEquals("122,121,120,119,118,117,", det.getStringExtra("storyIdList"));
        assertEquals("3", det.getStringExtra("style"));
        card(5).findViewById(R.id.homeItemStoryTag).performClick();
        assertEquals("印象派", started(SearchActivity.class).getStringExtra("key"));
        card(1).findViewById(R.id.homeItemGalleryNameLayout).performClick();
        assertEquals("" + server.store().story(121).user_id, started(AccountHomeActivity_reverse.class).getStringExtra("id"));

        Store.Story s = new Store.Story();
        s.id = 130;
        s.user_id = 3;
        s.item_type = 4;
        s.video = true;
        s.title = "版画拓印示范";
        s.create_time = "2017-04-01 09:00:00";
        synchronized (server.store()) {
            server.store().stories.add(s);
        }
        card(0);
        main.findViewById(R.id.rl_rb_find).performClick();                          // re-tap at the top
        assertTrue(adapter.refreshLayout.isRefreshing());
        waitFor(() -> adapter.getDataCount() == 7);
        assertTrue(textOf(card(0)).contains("版画拓印示范"));
    }

    private void openVideos() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> {
            Intent i = shadowOf(main).peekNextStartedActivity();
            return i != null && i.getComponent().getClassName().equals(DialogActivity.class.getName());
        });
        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.rl_rb_find).performClick();
        SampleVideoFragment videos = (SampleVideoFragment) BaseApplication.getPrimaryFragments().get(1);
        waitFor(() -> videos.getRecyclerView() != null);
        list = videos.getRecyclerView();
        adapter = (SampleVideoAdapter) list.getAdapter();
    }

    private View card(int index) {
        list.scrollToPosition(index + 1);
        waitFor(() -> list.findViewHolderForAdapterPosition(index + 1) != null);
        return list.findViewHolderForAdapterPosition(index + 1).itemView;
    }

    private Intent started(Class<?> type) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
