/*
 * Walks from the settings screen to the about page and on to the terms page, checking each title
 * and a line of body text, then closes both pages in reverse order. Taps use performClick, and
 * each following page is taken with next, so the steps must run in this order.
 */
package com.eldevel.yuntooapk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutActivityTest extends AppTestBase {

    @Test
    public void aboutLeadsToTheTermsAndBackCloses() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, new Intent().putExtra("userNickname", "林小画")).setup().get();
        // the "video" row has a listener but nothing to do
        setting.findViewById(R.id.eldevelVideo).performClick();
        // Checked before the about row is tapped, so an empty result can belong only to the video
        // row.
        assertNull(shadowOf(setting).getNextStartedActivity());
        setting.findViewById(R.id.eldevel).performClick();
        AboutActivity about = next(AboutActivity.class);
        assertEquals("关于Acme传媒", text(about, R.id.titleName));
        assertTrue(textOf(about.getContentView()).contains("发现图片背后的故事"));
        about.findViewById(R.id.about_termButton).performClick();
        TermActivity term = next(TermActivity.class);
        assertEquals("服务条款", text(term, R.id.titleName));
        assertTrue(textOf(term.getContentView()).contains("使用本应用即表示您同意遵守以下条款"));
        tapText(term, "返回"); // the word laid over the back button lets the tap through
        // The terms page closes but the about page stays open.
        assertTrue(term.isFinishing());
        about.findViewById(R.id.backButton).performClick();
        assertTrue(about.isFinishing());
    }
}
