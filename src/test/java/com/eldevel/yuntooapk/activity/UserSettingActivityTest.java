/*
 * Tests UserSettingActivity. It saves a nickname and intro to both the server and the current
 * user, and refuses a nickname already in use or a blank one. The avatar flow runs permission
 * request, picker, uCrop request, upload, and the uploaded file being served. ShadowActivity
 * records each started request, and receiveResult feeds answers back. The test writes a PNG into
 * uCrop's output file itself before returning the crop result. Store reads run inside synchronized
 * blocks on the store.
 */
package com.eldevel.yuntooapk.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public class UserSettingActivityTest extends AppTestBase {

    /** settings -> "userSetting" -> new nickname and intro -> saved on the server. */
    @Test
    public void editNicknameAndIntro() {
        login();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.userSetting).performClick();
        UserSettingActivity user = next(UserSettingActivity.class);
        assertEquals("林小画", text(user, R.id.userSettingName));
        type(user, R.id.userSettingName, "林小画 Lin");
        type(user, R.id.userSettingInfo, "画水彩，100% 手绘");
        user.findViewById(R.id.saveButton).performClick();
        waitFor(user::isFinishing);
        assertEquals("修改成功", lastToast());
        // The saved nickname is also set on the app's current user.
        assertEquals("林小画 Lin", AppUtils.getCurrentUser().NICKNAME);
        synchronized (server.store()) {
            assertEquals("林小画 Lin", server.store().user(1).nickname);
            assertEquals("画水彩，100% 手绘", server.store().user(1).intro);
        }
        // A new screen reads the saved nickname and intro back into both fields.
        UserSettingActivity again = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        assertEquals("林小画 Lin", text(again, R.id.userSettingName));
        assertEquals("画水彩，100% 手绘", text(again, R.id.userSettingInfo));
    }

    /** A nickname in use, an empty one (the server's message), and an unchanged one saved without the check. */
    @Test
    public void nicknameInUseAndUnchanged() {
        login();
        UserSettingActivity user = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        type(user, R.id.userSettingName, "陈墨");
        user.findViewById(R.id.saveButton).performClick();
        waitForToast("用户名已被使用");
        type(user, R.id.userSettingName, "  ");
        user.findViewById(R.id.saveButton).performClick();
        waitForToast("昵称不能为空");
        // Neither refused save closes the screen, and the store keeps 林小画.
        assertFalse(user.isFinishing());
        synchronized (server.store()) {
            assertEquals("林小画", server.store().user(1).nickname);
        }

        // Putting back the current nickname lets the intro alone be saved.
        type(user, R.id.userSettingName, "林小画");
        type(user, R.id.userSettingInfo, "只改简介");
        user.findViewById(R.id.saveButton).performClick();
        waitFor(user::isFinishing);
        synchronized (server.store()) {
            assertEquals("只改简介", server.store().user(1).intro);
        }
    }

    /** tap the avatar -> (storage permission) -> pick -> uCrop 1:1, max 250 px -> upload -> the new avatar is served. */
    @Test
    public void changeTheAvatar() throws Exception {
        login();
        UserSettingActivity user = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(user);
        user.findViewById(R.id.my_head_image).performClick();
        // Without storage permission the tap only requests it, with request code 1.
        assertEquals(1, shadow.getLastRequestedPermission().requestCode);
        shadow.getNextStartedActivityForResult(); // the permission request itself
        // No picker was started after the permission request.
        assertNull(shadow.getNextStartedActivityForResult());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        user.findViewById(R.id.my_head_image).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(2, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Returning the picked URI makes the screen start the crop step.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.intent.getComponent().getClassName());
        assertEquals(picked, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        // The crop is fixed at a 1:1 ratio, with both sides at most 250 px.
        assertEquals(1f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0);
        assertEquals(1f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
        assertEquals(250, crop.intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0));
        assertEquals(250, crop.intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        File cropped = new File(out.getPath());
        // The crop output is a file whose name starts with tempHeadImage+.
        assertTrue(cropped.getName().startsWith("tempHeadImage+"));
        // A blank 250x250 PNG is written to the output path, and its bytes are kept to compare
        // with the upload.
        ImageIO.write(new BufferedImage(250, 250, BufferedImage.TYPE_INT_RGB), "png", cropped);
        byte[] bytes = Files.readAllBytes(cropped.toPath());

        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        assertEquals("上传头像中...", lastToast());
        waitForToast("上传成功");
        // The cropped file is deleted once the upload succeeds.
        assertFalse(cropped.exists());
        synchronized (server.store()) {
            String stored = server.store().user(1).avatar;
            // The stored key starts with avatar/u1_ for user 1, and the current user's AVATAR is
            // the server's base URL plus that key.
            assertTrue(stored.startsWith("avatar/u1_"));
            assertArrayEquals(bytes, server.store().uploads.get(stored));
            assertEquals(server.baseUrl() + stored, AppUtils.getCurrentUser().AVATAR);
        }
        // Fetching AVATAR over HTTP must return the same bytes that were uploaded.
        try (InputStream in = new URL(AppUtils.getCurrentUser().AVATAR).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }
}
