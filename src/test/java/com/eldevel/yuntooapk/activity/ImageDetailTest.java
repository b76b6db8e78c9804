/*
 * Robolectric tests of the picture detail screen, reached from image search and from the collected
 * pictures list. A click on a result row starts the detail screen. The test takes the started
 * intent and builds the activity from it, because Robolectric records started activities without
 * launching them. Pager pages are found by their Integer tags. The server's detail load shows on
 * the share card, which gets the picture id as a String tag and children once filled. Collect
 * clicks are checked first on the button and then in the store once the button is enabled again.
 * Closing the screen reports uncollected ids by broadcast.
 */
package com.eldevel.yuntooapk.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.adapter.SearchImageResultAdapter;
import com.eldevel.yuntooapk.activity.fragment.collectfragment.CollectFragmentFactory;
import com.eldevel.yuntooapk.activity.login_regist.LoginActivity;
import com.eldevel.yuntooapk.utils.FileUtils;
import com.eldevel.yuntooapk.utils.image.TouchImageView;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

public class ImageDetailTest extends AppTestBase {

    /** Image search results for a keyword (SearchActivity, pagerIndex 0): "山水" gives 213 (a long scroll), then 206. */
    private static RecyclerView searchImages(String key) {
        RecyclerView rows = searchPage(openSearch(key, "0"), SearchImageResultAdapter.class);
        // 4 rows: the two pictures this search gives plus the two extra rows these lists count in
        // their totals.
        waitFor(() -> rows.getAdapter().getItemCount() == 4);
        return rows;
    }

    /** Taps the picture of the index-th result row and opens the detail screen the app starts. */
    private static ActivityController<ImageDetailActivity_revise> tap(RecyclerView rows, int index) {
        row(rows, index).findViewById(R.id.clickView).performClick();
        // Builds the activity from the intent the click started, so the screen gets exactly the
        // extras the app passed.
        return Robolectric.buildActivity(ImageDetailActivity_revise.class, started(ImageDetailActivity_revise.class)).setup();
    }

    /** Waits until the server's detail of this picture is shown (it also fills the share card). */
    private static void loaded(ImageDetailActivity_revise detail, int pictureId) {
        View card = detail.findViewById(R.id.shareLayout_image);
        // The tag is compared as a String built from the id. The tag alone is not enough, because
        // the card also needs its children, which it gets only from the server's detail.
        waitFor(() -> ("" + pictureId).equals(card.getTag()) && ((ViewGroup) card).getChildCount() > 0);
    }

    /** The picture view of a pager page. */
    private static View page(ImageDetailActivity_revise detail, int index) {
        ViewGroup pager = (ViewGroup) detail.findViewById(R.id.imageViewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each page carries its position as an Integer tag, and the picture view is the page
            // container's first child. Only pages the pager has created can be found, and any
            // other index ends in the AssertionError below.
            if (Integer.valueOf(index).equals(pager.getChildAt(i).getTag())) return ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
        }
        throw new AssertionError("no page " + index);
    }

    private static int visibility(ImageDetailActivity_revise detail, int id) {
        return detail.findViewById(id).getVisibility();
    }

    private List<Integer> collected(int userId) {
        synchronized (server.store()) {
            // Copies the list while the lock is held, so the assertions work on a snapshot instead
            // of the store's live list.
            return new java.util.ArrayList<>(server.store().user(userId).collected_pictures);
        }
    }

    @Test
    public void aLongPictureThatFailsToLoadShowsTheLostImage() {
        synchronized (server.store()) {
            server.store().picture(213).ext = "bmp"; // a file type the server does not serve: 404
        }
        ImageDetailActivity_revise detail = tap(searchImages("山水"), 0).get();
        // The caption comes from the search result, so it shows before any detail or image load.
        assertEquals("长卷：江山胜景（局部）", text(detail, R.id.imageInfo));
        SubsamplingScaleImageView view = (SubsamplingScaleImageView) page(detail, 0);
        // getSWidth reports the source width only after decoding, so 48 tells the fallback image
        // apart from the real picture.
        waitFor(() -> view.getSWidth() == 48); // lostimage.png, decoded by the view
    }

    @Test
    public void pictureDetailFromImageSearchSwipesTogglesShowsAllTagsSearchesATagAndShares() {
        synchronized (server.store()) {
            // The intro is changed before searching, so both the search result and the later
            // detail carry the new text.
            server.store().picture(206).intro = "宋人山水小景，100% 原大";
        }
        ImageDetailActivity_revise detail = tap(searchImages("山水"), 1).get();
        assertEquals("宋人山水小景，100% 原大", text(detail, R.id.imageInfo));
        loaded(detail, 206);
        // The caption is still the same after the detail load fills it again from the server.
        assertEquals("宋人山水小景，100% 原大", text(detail, R.id.imageInfo));
        assertTrue(textOf(detail.findViewById(R.id.tagsView_p)).contains("国画"));
        // An ordinary picture uses TouchImageView, while the long picture at index 0 uses the
        // subsampling view, checked below.
        assertTrue(page(detail, 1) instanceof TouchImageView);

        // swipe to the other result: its text, and the long picture in the subsampling view
        ((android.support.v4.view.ViewPager) detail.findViewById(R.id.imageViewPager)).setCurrentItem(0);
        // The caption follows the page change at once, without waiting for the detail request.
        assertEquals("长卷：江山胜景（局部）", text(detail, R.id.imageInfo));
        loaded(detail, 213);
        assertTrue(page(detail, 0) instanceof SubsamplingScaleImageView);

        // a tap on the picture hides the bars, a second one shows them again
        page(detail, 0).performClick();
        assertEquals(View.GONE, visibility(detail, R.id.detailTitleLayout));
        assertEquals(View.GONE, visibility(detail, R.id.imageInfoLayout));
        page(detail, 0).performClick();
        assertEquals(View.VISIBLE, visibility(detail, R.id.detailTitleLayout));
        assertEquals(View.VISIBLE, visibility(detail, R.id.imageInfoLayout));

        // show all tags, then hide them
        assertTrue(textOf(detail.findViewById(R.id.byWhoTagsLayout)).contains("长卷"));
        detail.findViewById(R.id.showButton).performClick();
        assertEquals(View.VISIBLE, visibility(detail, R.id.allTagsLayout));
        assertEquals(View.GONE, visibility(detail, R.id.partTagsLayout));
        assertTrue(textOf(detail.findViewById(R.id.tagsView_s)).contains("国画"));
        detail.findViewById(R.id.hideButton).performClick();
        assertEquals(View.GONE, visibility(detail, R.id.allTagsLayout));
        assertEquals(View.VISIBLE, visibility(detail, R.id.partTagsLayout));

        // share: "#pro tags：intro" on the clipboard and the share popup with the captured card
        detail.findViewById(R.id.shareButton).performClick();
        // Each tag gets a leading # and the tags are joined by a full-width comma, followed by a
        // full-width colon and the intro. Tags 长卷 and 山水 with this intro give the string shown.
        assertEquals("#长卷，#山水：长卷：江山胜景（局部）", clipboardText());
        assertEquals("图片信息已为你复制到剪贴板", lastToast());
        assertTrue(latestPopup().isShowing());

        // a tag (here in the full tag list) opens the image search for it
        detail.findViewById(R.id.showButton).performClick();
        clickableWithText(detail.findViewById(R.id.tagsView_s), "国画").performClick();
        Intent search = started(SearchActivity.class);
        assertEquals("国画", search.getStringExtra("key"));
        // Page index "0" is the image tab of search.
        assertEquals("0", search.getStringExtra("pagerIndex"));
    }

    @Test
    public void collectAPictureThenFindItInMyCollectedPicturesAndUncollectItThere() {
        login();
        ActivityController<ImageDetailActivity_revise> c = tap(searchImages("山水"), 1);
        ImageDetailActivity_revise detail = c.get();
        loaded(detail, 206);
        View collect = detail.findViewById(R.id.collectButton);
        assertFalse(collect.isSelected());
        // The click selects the button and disables it until the server answers. The button stays
        // selected when the answer is a success.
        collect.performClick();
        assertTrue(collect.isSelected());
        assertFalse(collect.isEnabled());
        waitFor(collect::isEnabled);
        assertTrue(collect.isSelected());
        // The new id is appended at the end of the server's list, while the app shows the newest
        // first.
        assertEquals(206, (int) collected(1).get(collected(1).size() - 1));
        c.pause().stop().destroy();
        // Nothing was uncollected on this screen, so the reported id list is empty.
        assertEquals("", lastBroadcast("IMAGE_DE_COLLECT_STATE").getStringExtra("imageIdList"));

        // my collected pictures (as MyFragment opens them): the new one first, a GIF among them
        Intent mine = new Intent(RuntimeEnvironment.getApplication(), MyCollectActivity_revise.class)
                .putExtra("storyCount", "3").putExtra("imageCount", "4");
        // The counts are passed as strings.
        ActivityController<MyCollectActivity_revise> screen = Robolectric.buildActivity(MyCollectActivity_revise.class, mine).setup();
        // Index 0 of the factory is the picture tab.
        RecyclerView pictures = CollectFragmentFactory.createFragment(0).getRecyclerView();
        // 4 pictures (the three seeded ones plus 206) and the two extra rows.
        waitFor(() -> pictures.getAdapter().getItemCount() == 4 + 2);
        ActivityController<ImageDetailActivity_revise> gif = tap(pictures, 2);
        assertEquals("会眨眼的猫", text(gif.get(), R.id.imageInfo));
        assertTrue(gif.get().findViewById(R.id.collectButton).isSelected());
        // The GIF's pager page uses SimpleDraweeView. Its button starts selected because the
        // picture is already collected.
        assertTrue(page(gif.get(), 2) instanceof SimpleDraweeView);
        gif.pause().stop().destroy();
        // Pausing and resuming brings the collected screen back in front after the detail screen
        // closed.
        screen.pause().resume();

        // Row 0 is 206, the newest collected picture.
        ActivityController<ImageDetailActivity_revise> again = tap(pictures, 0);
        loaded(again.get(), 206);
        View button = again.get().findViewById(R.id.collectButton);
        assertTrue(button.isSelected());
        button.performClick();
        waitFor(button::isEnabled);
        assertFalse(button.isSelected());
        assertFalse(collected(1).contains(206));
        // closing reports the uncollected id, and the collected list drops it
        again.pause().stop().destroy();
        assertEquals("206", lastBroadcast("IMAGE_DE_COLLECT_STATE").getStringExtra("imageIdList"));
        // 3 + 2: the list drops the picture whose id the broadcast reported.
        waitFor(() -> pictures.getAdapter().getItemCount() == 3 + 2);
    }

    @Test
    public void collectNeedsLoginAndRevertsWhenTheServerRefuses() {
        ImageDetailActivity_revise detail = tap(searchImages("山水"), 1).get();
        loaded(detail, 206);
        View collect = detail.findViewById(R.id.collectButton);
        collect.performClick();
        // Logged out, the click only starts the login screen and leaves the button unselected.
        started(LoginActivity.class);
        assertFalse(collect.isSelected());

        // the picture is gone from the server by the time it is collected: the button reverts
        login();
        synchronized (server.store()) {
            // The picture is removed from the store while the screen still shows it, so the server
            // refuses the collect.
            server.store().pictures.remove(server.store().picture(206));
        }
        collect.performClick();
        // Selected at once, then unselected again when the refused request re-enables the button.
        assertTrue(collect.isSelected());
        waitFor(collect::isEnabled);
        assertFalse(collect.isSelected());
        assertFalse(collected(1).contains(206));
    }

    @Test
    public void longPressSavesThePictureIntoTheAppImageFolderAndBackClosesTheSheet() throws Exception {
        ImageDetailActivity_revise detail = tap(searchImages("山水"), 1).get();
        loaded(detail, 206);
        View sheet = detail.findViewById(R.id.imagevp_btn_ll);
        View picture = page(detail, 1);
        // A long press on the picture shows the save sheet.
        picture.performLongClick();
        assertEquals(View.VISIBLE, sheet.getVisibility());
        // back closes the sheet, not the screen
        assertTrue(detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, sheet.getVisibility());
        assertFalse(detail.isFinishing());
        // the cancel button closes it too
        picture.performLongClick();
        detail.findViewById(R.id.imagevp_cancel).performClick();
        assertEquals(View.GONE, sheet.getVisibility());

        picture.performLongClick();
        detail.findViewById(R.id.imagevp_save).performClick();
        // Saving closes the sheet at once, and the toast waited for below marks the file as
        // written.
        assertEquals(View.GONE, sheet.getVisibility());
        // The file keeps the served file name under the image folder of the app's root path.
        File saved = new File(FileUtils.getRootPath() + "image" + File.separator + "D8E2DC.jpg");
        waitForToast("图片已经保存在：“ artapp/image/ ” 目录下");
        byte[] served;
        // Fetches the same file straight from the test server so it can be compared byte for byte.
        try (InputStream in = new URL(server.baseUrl() + "img/800x1000/D8E2DC.jpg").openStream()) {
            served = in.readAllBytes();
        }
        // The saved file must equal the served bytes exactly, so any re-encoding on save fails
        // here.
        assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
    }
}
