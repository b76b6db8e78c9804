/*
 * Robolectric tests of the collected items screen, opened from the collected row on MainActivity's
 * my page or directly with count extras. An item is uncollected through a long press and the
 * confirm button of the dialog it opens. Each test then waits on the list's item count, which
 * counts the items plus two extra rows. The server store is checked under its lock. Resuming
 * MainActivity checks that the my page row shows the server's new total.
 */
package com.eldevel.yuntooapk.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.fragment.collectfragment.CollectFragmentFactory;
import com.eldevel.yuntooapk.base.BaseApplication;
import com.eldevel.yuntooapk.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

public class MyCollectActivityTest extends AppTestBase {

    private static void uncollect(View target) {
        target.performLongClick();
        // The dialog is the latest one Robolectric recorded, and its confirm label is checked
        // before the click.
        TextView confirm = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton);
        assertEquals("取消收藏", confirm.getText().toString());
        confirm.performClick();
    }

    private static String collectRow(View myPage) {
        // Row 1 of the my page header list is the collected row. Its text is joined without line
        // breaks so the label and the count compare as one string.
        return textOf(row((RecyclerView) myPage.findViewById(R.id.my_head_recyclerView), 1)).replace("\n", "");
    }

    @Test
    public void bothTabsOpenTheirItemsAndUncollectOnLongPressAndTheMyPageCountFollows() {
        login();
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        waitForStart(DialogActivity.class);
        MainActivity main = mainController.get();
        main.findViewById(R.id.rl_rb_my).performClick();
        View myPage = myPage(main);
        // 6 = 3 stories + 3 pictures, the counts the row then passes as extras.
        waitFor(() -> collectRow(myPage).equals("我的收藏(6)"));
        row((RecyclerView) myPage.findViewById(R.id.my_head_recyclerView), 1).performClick();
        Intent intent = started(MyCollectActivity_revise.class);
        assertEquals("3", intent.getStringExtra("storyCount"));
        assertEquals("3", intent.getStringExtra("imageCount"));
        // Main is paused here and resumed at the end, and the resume makes the my page show the
        // count again.
        mainController.pause();
        MyCollectActivity_revise screen = Robolectric.buildActivity(MyCollectActivity_revise.class, intent).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.fragmentViewPager);
        assertEquals(0, pager.getCurrentItem());

        // pictures: newest collected first
        RecyclerView pictures = CollectFragmentFactory.createFragment(0).getRecyclerView();
        // 5 = 3 pictures + 2 extra rows.
        waitFor(() -> pictures.getAdapter().getItemCount() == 5);
        row(pictures, 1).findViewById(R.id.clickView).performClick();
        Intent image = started(ImageDetailActivity_revise.class);
        assertEquals(1, image.getIntExtra("imageIndex", -1));
        // The detail screen gets only an index. The pictures are read from the shared static list,
        // where index 1 is picture 205.
        assertEquals(205, BaseApplication.imageList.get(1).picture_id);
        uncollect(row(pictures, 0).findViewById(R.id.clickView));
        waitFor(() -> pictures.getAdapter().getItemCount() == 4);

        // stories
        pager.setCurrentItem(1);
        // The story tab's list exists only once the pager has created that fragment.
        waitFor(() -> CollectFragmentFactory.createFragment(1).getRecyclerView() != null);
        RecyclerView stories = CollectFragmentFactory.createFragment(1).getRecyclerView();
        waitFor(() -> stories.getAdapter().getItemCount() == 5);
        assertEquals("猫咪插画合集", text(row(stories, 0), R.id.tv_title));
        row(stories, 1).performClick();
        Intent detail = started(DetailActivity_revise.class);
        assertEquals("103", detail.getStringExtra("storyId"));
        // The id list runs newest first and ends with a comma.
        assertEquals("107,103,101,", detail.getStringExtra("storyIdList"));
        uncollect(row(stories, 0));
        waitFor(() -> stories.getAdapter().getItemCount() == 4);
        assertEquals("一组水彩小品：四季", text(row(stories, 0), R.id.tv_title));

        synchronized (server.store()) {
            // The newest of each list was removed, leaving pictures 201 and 205 and stories 101
            // and 103.
            assertEquals(Arrays.asList(201, 205), server.store().user(1).collected_pictures);
            assertEquals(Arrays.asList(101, 103), server.store().user(1).collected_stories);
        }
        // back on the "my" page the row shows the server's new count
        mainController.resume();
        // 4 = 2 pictures + 2 stories, fetched again on resume.
        waitFor(() -> collectRow(myPage).equals("我的收藏(4)"));
    }

    @Test
    public void afterAnUncollectTheNextPageStillBringsEveryPicture() {
        synchronized (server.store()) {
            List<Integer> collected = server.store().user(1).collected_pictures;
            collected.clear();
            for (Store.Picture p : server.store().pictures) collected.add(p.id);  // 14: a first page of 10
        }
        login();
        Intent intent = new Intent().putExtra("storyCount", "3").putExtra("imageCount", "14");
        Robolectric.buildActivity(MyCollectActivity_revise.class, intent).setup();
        RecyclerView pictures = CollectFragmentFactory.createFragment(0).getRecyclerView();
        // 10 + 2: only the first page is loaded.
        waitFor(() -> pictures.getAdapter().getItemCount() == 10 + 2);
        uncollect(row(pictures, 0).findViewById(R.id.clickView));
        // With one picture gone, 9 remain on the first page.
        waitFor(() -> pictures.getAdapter().getItemCount() == 9 + 2);
        // 13 = 14 - 1: scrolling has to bring every remaining picture, with none skipped because
        // the first page shrank.
        scrollToEndUntil(pictures, 13 + 2);
    }
}
