/*
 * Checks that the settings page's clear-cache sheet wipes shared preferences except the session
 * and cached-profile entries, empties the internal and external cache folders, and leaves the user
 * logged in. The test seeds preferences and cache files, then uses the sheet twice through
 * sheetItem: first cancel, to prove it changes nothing, then the clear item.
 */
package com.eldevel.yuntooapk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Arrays;

public class ClearCacheTest extends AppTestBase {

    /**
     * Makes the parent folders first so a nested path such as netroid/a.bin can be created in a
     * bare cache folder; the stream is closed at once, leaving an empty file.
     */
    private static void touch(File f) throws Exception {
        f.getParentFile().mkdirs();
        new FileOutputStream(f).close();
    }

    /**
     * Opens the sheet from its settings row, then clicks the clickable view with the given text in
     * the latest dialog; the final assertion requires every item, cancel included, to close the
     * sheet.
     */
    private static void sheetItem(SettingActivity setting, String text) {
        setting.findViewById(R.id.clearCache).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        clickableWithText(sheet.getWindow().getDecorView(), text).performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void clearingEmptiesThePrefsAndCacheFoldersButKeepsTheSession() throws Exception {
        login();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, new Intent().putExtra("userNickname", "林小画")).setup().get();
        SharedPreferences prefs = AppUtils.getPrefs();
        // The session must exist before clearing, so the later survival check compares against a
        // real value and not the empty default.
        String session = prefs.getString("CACHE_SESSION_KEY", "");
        assertFalse(session.isEmpty());
        // Seeds one entry that should survive (the cached profile) and two that should go; commit
        // writes synchronously, so the values are in place before the click.
        prefs.edit().putString("CACHE_MYINFO", "{\"success\":1}").putBoolean("isFirstEntrying", false).putInt("dialog_image_id", 7).commit();
        assertFalse(prefs.getString("ytart_UUID", "").isEmpty());
        // One file inside a subfolder under each cache root, so the zero-length listings below
        // show that subfolders are removed too.
        touch(new File(setting.getCacheDir(), "netroid/a.bin"));
        touch(new File(setting.getExternalCacheDir(), "image/b.jpg"));

        sheetItem(setting, "取消");
        // Cancel leaves the preferences alone: the seeded 7 still reads back.
        assertEquals(7, prefs.getInt("dialog_image_id", -1));

        sheetItem(setting, "清除缓存");
        assertEquals("清理完成", lastToast());
        // Exactly two keys remain, so the uuid, the flag and the dialog id were all removed.
        assertEquals(new HashSet<>(Arrays.asList("CACHE_SESSION_KEY", "CACHE_MYINFO")), prefs.getAll().keySet());
        assertEquals(session, prefs.getString("CACHE_SESSION_KEY", ""));
        assertEquals("{\"success\":1}", prefs.getString("CACHE_MYINFO", ""));
        assertEquals(0, setting.getCacheDir().list().length);
        assertEquals(0, setting.getExternalCacheDir().list().length);
        assertTrue(AppUtils.isLoggedIn());
    }
}
