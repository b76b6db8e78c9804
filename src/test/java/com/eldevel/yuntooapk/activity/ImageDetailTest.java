package com.eldevel.yuntooapk.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.adapter.SearchImageResultAdapter;
import com.eldevel.yuntooapk.activity.fragment.collectfragment.CollectFragmentFactory;
import com.eldevel.yuntooapk.activity.login_regist.LoginActivity;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.FileUtils;
import com.eldevel.yuntooapk.utils.image.TouchImageView;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

public class ImageDetailTest extends AppTestBase {

    /** UserInfo keeps the last login in a static that AppTestBase does not clear: start logged out. */
    @Before
    public void loggedOut() {
        AppUtils.logout();
    }

    /** Image search results for a keyword (SearchActivity, pagerIndex 0): "山水" gives 213 (a long scroll), then 206. */
    private static RecyclerView searchImages(String key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("key", key).putExtra("pagerIndex", "0");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ViewGroup pager = (ViewGroup) search.findViewById(R.id.searchResultVP);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page instanceof RecyclerView && ((RecyclerView) page).getAdapter() instanceof SearchImageResultAdapter) {
                RecyclerView rows = (RecyclerView) page;
                waitFor(() -> rows.getAdapter().getItemCount() == 4);
                return rows;
            }
        }
        throw new AssertionError("no image results");
    }

    /** Taps the picture in a result row and opens the detail screen the app starts. */
    private static ActivityController<ImageDetailActivity_revise> tap(RecyclerView rows, int position) {
        rows.scrollToPosition(position);
        waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null);
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.clickView).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImageDetailActivity_revise.class.getName(), intent.getComponent().getClassName());
        ActivityController<ImageDetailActivity_revise> c = Robolectric.buildActivity(ImageDetailActivity_revise.class, intent).setup();
        return c;
    }

    /** Waits until the server's detail of this picture is shown (it also fills the share card). */
    private static void loaded(ImageDetailActivity_revise detail, int pictureId) {
        View card = detail.findViewById(R.id.shareLayout_image);
        waitFor(() -> ("" + pictureId).equals(card.getTag()) && ((ViewGroup) card).getChildCount() > 0);
    }

    /** The picture view of a pager page. */
    private static View page(ImageDetailActivity_revise detail, int index) {
        ViewGroup pager = (ViewGroup) detail.findViewById(R.id.imageViewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Integer.valueOf(index).equals(pager.getChildAt(i).getTag())) return ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
        }
        throw new AssertionError("no page " + index);
    }

    private static String text(ImageDetailActivity_revise detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private static int visibility(ImageDetailActivity_revise detail, int id) {
        return detail.findViewById(id).getVisibility();
    }

    /** The clickable view that shows this text. */
    private static View clickable(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            View v = root;
            while (!v.hasOnClickListeners()) v = (View) v.getParent();
            return v;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = clickable(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private List<Integer> collected(int userId) {
        synchronized (server.store()) {
            return new java.util.ArrayList<>(server.store().user(userId).collected_pictures);
        }
    }

    private static Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) if (action.equals(sent.get(i).getAction())) return sent.get(i);
        return null;
    }

    /** The app's toasts carry their text in a custom view (UiUtils.displayToast). */
    private static String toastText() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : textOf(t.getView()).trim();
    }

    @Test
    public void pictureDetailFromImageSearchSwipesTogglesShowsAllTagsSearchesATagAndShares() {
        ImageDetailActivity_revise detail = tap(searchImages("山水"), 2).get();
        assertEquals("宋人山水小景", text(detail, R.id.imageInfo));
        loaded(detail, 206);
        assertTrue(textOf(detail.findViewById(R.id.tagsView_p)).contains("国画"));
        assertTrue(page(detail, 1) instanceof TouchImageView);

        // swipe to the other result: its text, and the long picture in the subsampling view
        ((android.support.v4.view.ViewPager) detail.findViewById(R.id.imageViewPager)).setCurrentItem(0);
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
        ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("#长卷，#山水：长卷：江山胜景（局部）", clip.getText().toString());
        assertEquals("图片信息已为你复制到剪贴板", toastText());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // a tag (here in the full tag list) opens the image search for it
        detail.findViewById(R.id.showButton).performClick();
        clickable(detail.findViewById(R.id.tagsView_s), "国画").performClick();
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("国画", search.getStringExtra("key"));
        assertEquals("0", search.getStringExtra("pagerIndex"));
    }

    @Test
    public void collectAPictureThenFindItInMyCollectedPicturesAndUncollectItThere() {
        login();
        ActivityController<ImageDetailActivity_revise> c = tap(searchImages("山水"), 2);
        ImageDetailActivity_revise detail = c.get();
        loaded(detail, 206);
        View collect = detail.findViewById(R.id.collectButton);
        assertFalse(collect.isSelected());
        collect.performClick();
        assertTrue(collect.isSelected());
        assertFalse(collect.isEnabled());
        waitFor(collect::isEnabled);
        assertTrue(collect.isSelected());
        assertEquals(206, (int) collected(1).get(collected(1).size() - 1));
        c.pause().stop().destroy();
        assertEquals("", lastBroadcast("IMAGE_DE_COLLECT_STATE").getStringExtra("imageIdList"));

        // my collected pictures (as MyFragment opens them): the new one first, a GIF among them
        Intent mine = new Intent(RuntimeEnvironment.getApplication(), MyCollectActivity_revise.class)
                .putExtra("storyCount", "3").putExtra("imageCount", "4");
        ActivityController<MyCollectActivity_revise> screen = Robolectric.buildActivity(MyCollectActivity_revise.class, mine).setup();
        RecyclerView pictures = CollectFragmentFactory.createFragment(0).getRecyclerView();
        waitFor(() -> pictures.getAdapter().getItemCount() == 4 + 2);
        ActivityController<ImageDetailActivity_revise> gif = tap(pictures, 3);
        assertEquals("会眨眼的猫", text(gif.get(), R.id.imageInfo));
        assertTrue(gif.get().findViewById(R.id.collectButton).isSelected());
        assertTrue(page(gif.get(), 2) instanceof SimpleDraweeView);
        gif.pause().stop().destroy();
        screen.pause().resume();

        ActivityController<ImageDetailActivity_revise> again = tap(pictures, 1);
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
        waitFor(() -> pictures.getAdapter().getItemCount() == 3 + 2);
    }

    @Test
    public void collectNeedsLoginAndRevertsWhenTheServerRefuses() {
        ImageDetailActivity_revise detail = tap(searchImages("山水"), 2).get();
        loaded(detail, 206);
        View collect = detail.findViewById(R.id.collectButton);
        collect.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(collect.isSelected());

        // the picture is gone from the server by the time it is collected: the button reverts
        login();
        synchronized (server.store()) {
            server.store().pictures.remove(server.store().picture(206));
        }
        collect.performClick();
        assertTrue(collect.isSelected());
        waitFor(collect::isEnabled);
        assertFalse(collect.isSelected());
        assertFalse(collected(1).contains(206));
    }

    @Test
    public void longPressSavesThePictureIntoTheAppImageFolderAndBackClosesTheSheet() throws Exception {
        ImageDetailActivity_revise detail = tap(searchImages("山水"), 2).get();
        loaded(detail, 206);
        View sheet = detail.findViewById(R.id.imagevp_btn_ll);
        View picture = page(detail, 1);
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
        assertEquals(View.GONE, sheet.getVisibility());
        File saved = new File(FileUtils.getRootPath() + "image" + File.separator + "D8E2DC.jpg");
        waitFor(() -> "图片已经保存在：“ artapp/image/ ” 目录下".equals(toastText()));
        byte[] served;
        try (InputStream in = new URL(server.baseUrl() + "img/800x1000/D8E2DC.jpg").openStream()) {
            served = in.readAllBytes();
        }
        assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
    }
}
