/*
 * Tests the "recommend the app" share popup opened from SettingActivity's shareApk view. It checks
 * the title, description and link the popup leaves in ShareUtil's private static fields, copying
 * the link to the clipboard, the WeChat share target, and the title used when no nickname is
 * passed. sharePopup clicks the view and returns the newest popup after checking it is showing.
 * shared reads a ShareUtil field by reflection, so the assertions check what the popup stored
 * there.
 */
package com.eldevel.yuntooapk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.utils.ShareUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

public class RecommendAppTest extends AppTestBase {

    private static final String LINK = "http://a.app.qq.com/o/simple.jsp?pkgname=com.eldevel.yuntooapk";

    /** What the popup hands to the share targets (ShareUtil keeps it for them). */
    private static String shared(String field) throws Exception {
        // getDeclaredField with setAccessible reads a private field, and f.get(null) works only
        // because the field is static; a renamed field throws NoSuchFieldException.
        Field f = ShareUtil.class.getDeclaredField(field);
        f.setAccessible(true);
        return (String) f.get(null);
    }

    private static PopupWindow sharePopup(SettingActivity setting) {
        setting.findViewById(R.id.shareApk).performClick();
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    public void recommendingTheAppSharesItsTextAndLink() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, new Intent().putExtra("userNickname", "林小画")).setup().get();
        PopupWindow popup = sharePopup(setting);
        // The nickname from the "userNickname" extra leads the title, followed by two spaces.
        assertEquals("林小画  邀请你开启专属全球视觉雷达", shared("shareTitle"));
        assertEquals("发现·分享·创造与艺术有关的一切", shared("shareDescription"));
        assertEquals(LINK, shared("shareUrl"));
        View content = popup.getContentView();
        content.findViewById(R.id.copyLink).performClick();
        // Copying the link closes the popup, then toasts and fills the clipboard.
        assertFalse(popup.isShowing());
        assertEquals("复制成功", lastToast());
        assertEquals(LINK, clipboardText());

        // A new popup is opened because the copy click dismissed the first one.
        sharePopup(setting).getContentView().findViewById(R.id.wechatShare).performClick();
        waitForToast("分享成功");
    }

    @Test
    public void withoutANicknameTheTextSpeaksForMe() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        sharePopup(setting).getContentView().findViewById(R.id.closeShare).performClick();
        // With no nickname extra, "我" takes the nickname's place in the same title.
        assertEquals("我  邀请你开启专属全球视觉雷达", shared("shareTitle"));
    }
}
