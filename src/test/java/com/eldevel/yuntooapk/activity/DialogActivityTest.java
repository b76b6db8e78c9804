/*
 * Tests the picked-picture dialog that MainActivity launches when it starts. openDialog builds
 * MainActivity, takes the intent it starts and builds DialogActivity from it. The tests flip the
 * picture stack, edit and share a caption, check the storage-permission request, and confirm that
 * no dialog starts when too few pictures are picked.
 */
package com.eldevel.yuntooapk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.bartoszlipinski.flippablestackview.FlippableStackView;
import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.server.Store;
import com.eldevel.yuntooapk.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** the picked-picture stack dialog MainActivity opens when the server has 10 or more picked pictures. */
public class DialogActivityTest extends AppTestBase {

    @Test
    public void theStackFlipsTheCaptionIsEditedAndSharedAndTheDialogCloses() {
        // Storage access is granted up front, so sharing goes on to copy the text and open the
        // share popup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DialogActivity dialog = openDialog();
        assertEquals(3012, AppUtils.getPrefs().getInt("dialog_image_id", -1));     // the newest picked picture
        EditText title = (EditText) dialog.findViewById(R.id.tv_title);
        EditText caption = (EditText) dialog.findViewById(R.id.tv_content);
        FlippableStackView stack = (FlippableStackView) dialog.findViewById(R.id.flippable_stack_view);
        waitFor(() -> "雕塑的侧影".equals(caption.getText().toString()));
        assertEquals(640, stack.getAdapter().getCount());

        // Each step back shows the caption of the previous picked picture, while the title line
        // stays the same.
        stack.setCurrentItem(stack.getCurrentItem() - 1);                           // flip to the one before
        waitFor(() -> "静物：两个梨".equals(caption.getText().toString()));
        stack.setCurrentItem(stack.getCurrentItem() - 1);
        waitFor(() -> "海边日落".equals(caption.getText().toString()));
        assertEquals("#图片为示意色块", title.getText().toString());

        caption.setText("退潮时的海边 100%");
        // The edited caption is mirrored into the second text view, and sharing copies the tags
        // plus the edited caption, percent sign intact.
        assertEquals("退潮时的海边 100%", text(dialog, R.id.tv_content2));
        dialog.findViewById(R.id.iv_share).performClick();
        assertEquals("#海，#日落：退潮时的海边 100%", clipboardText());
        assertEquals("图片信息已为你复制到剪贴板", lastToast());
        PopupWindow share = latestPopup();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.closeShare).performClick();

        // Closing the share popup leaves the dialog open; only the dialog's own close button
        // finishes it.
        dialog.findViewById(R.id.closeShare).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void withoutStorageAccessShareOnlyAsksForIt() {
        DialogActivity dialog = openDialog();
        EditText caption = (EditText) dialog.findViewById(R.id.tv_content);
        waitFor(() -> "雕塑的侧影".equals(caption.getText().toString()));
        dialog.findViewById(R.id.iv_share).performClick();
        // Without the grant, share requests permissions, with storage second in the list, and the
        // clipboard stays empty.
        assertTrue(shadowOf(dialog).getLastRequestedPermission().requestedPermissions[1].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertEquals("", clipboardText());
    }

    @Test
    public void withFewerThanTenPickedPicturesNoDialogOpens() {
        synchronized (server.store()) {
            // Unpicking every picture with id up to 203 leaves fewer than ten picked.
            for (Store.Picture p : server.store().pictures) if (p.id <= 203) p.picked = false;
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = feedList(main, 0);
        waitFor(() -> feed.getAdapter().getItemCount() > 10);
        // The idle gives MainActivity time to act; no activity is started and no dialog id is
        // saved, so the default -1 comes back.
        idle(1000);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(-1, AppUtils.getPrefs().getInt("dialog_image_id", -1));
    }

    /** The dialog as MainActivity opens it at its start. */
    private static DialogActivity openDialog() {
        // MainActivity is started only to trigger the dialog; waitForStart returns the intent it
        // fires.
        Robolectric.buildActivity(MainActivity.class).setup();
        return Robolectric.buildActivity(DialogActivity.class, waitForStart(DialogActivity.class)).setup().get();
    }
}
