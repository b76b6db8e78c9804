/*
 * Tests VersionUpdateService's update check against the version record in the server's store.
 * serverVersion sets that record under the store's lock. updateDialog finds the showing dialog
 * that has tv_info. check clears the static instance so getInstance runs a fresh check. answered
 * waits until the private localVersion field is set. The first test follows the offer through
 * Later, Back and Now; Now first asks for storage permission, then downloads myApp.apk, deletes it
 * and starts no ACTION_VIEW. The second test shows an equal or older version gives no dialog and a
 * newer one does, even after a restart with a null intent.
 */
package com.eldevel.yuntooapk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

public class VersionUpdateServiceTest extends AppTestBase {

    private void serverVersion(String version) {
        synchronized (server.store()) {
            server.store().version.version = version;
        }
    }

    private static Dialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tv_info) != null) return d;
        }
        return null;
    }

    /** A new check (the checker is a once-per-process singleton), as MainActivity starts it, and its dialog. */
    private Dialog check(MainActivity main) throws Exception {
        // Without clearing instance, getInstance would return the existing checker and no new
        // check would run.
        setStatic(VersionUpdateService.class, "instance", null);
        VersionUpdateService.getInstance(main);
        waitFor(() -> updateDialog() != null);
        return updateDialog();
    }

    /** Waits until the checker has the server's answer: it then knows the local version. */
    private static void answered(VersionUpdateService checker) throws Exception {
        Field local = VersionUpdateService.class.getDeclaredField("localVersion");
        local.setAccessible(true);
        waitFor(() -> {
            try {
                return local.get(checker) != null;
            } catch (IllegalAccessException e) {
                // The checked IllegalAccessException is wrapped because the lambda passed to
                // waitFor cannot throw it.
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void aNewerServerVersionIsOfferedAndItsDownloadFailingTheSignatureCheckIsDeleted() throws Exception {
        serverVersion("1.1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 1.1 is newer than the local 1.0, so MainActivity's own check shows the dialog.
        waitFor(() -> updateDialog() != null);
        Dialog dialog = updateDialog();
        assertEquals("1. 优化了图片加载速度\n2. 修复了已知问题", ((TextView) dialog.findViewById(R.id.tv_info)).getText().toString());
        dialog.findViewById(R.id.tv_version_later).performClick();
        assertFalse(dialog.isShowing());

        dialog = check(main);
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());

        // "now" first asks for the storage permission
        dialog = check(main);
        dialog.findViewById(R.id.tv_version_now).performClick();
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Without permission the check section stays visible and nothing downloads.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_version_check).getVisibility());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "myApp.apk");
        apk.getParentFile().mkdirs();
        dialog.findViewById(R.id.tv_version_now).performClick();
        // With permission and mounted storage, Now switches the dialog to its download section.
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_version_check).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_version_down).getVisibility());
        // the file arrives from the server; the install step runs on the main thread, which is held here
        byte[] served = "PK\3\4 app file 1.1".getBytes("UTF-8");
        long end = System.currentTimeMillis() + 10000;
        while (!(apk.exists() && apk.length() == served.length) && System.currentTimeMillis() < end) Thread.sleep(20);
        assertTrue(Arrays.equals(served, Files.readAllBytes(apk.toPath())));
        // The downloaded file then disappears, since it fails the signature check.
        waitFor(() -> !apk.exists());
        Intent started;
        // Every started activity is drained, and none may be an ACTION_VIEW install.
        while ((started = shadowOf(main).getNextStartedActivity()) != null) {
            assertFalse(Intent.ACTION_VIEW.equals(started.getAction()));
        }
        dialog.findViewById(R.id.tv_version_back).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void onlyANewerVersionIsOfferedAlsoWhenTheSystemRestartsTheService() throws Exception {
        MainActivity main = openMain();
        answered(VersionUpdateService.getInstance(main));                       // MainActivity's check
        assertEquals(null, updateDialog());                                     // the same version, 1.0

        // 0.11 against 1.0: the first segment 0 is below 1, so no offer even though 11 exceeds 0
        // in the second segment.
        serverVersion("0.11");                                                  // older, with a two-digit segment
        setStatic(VersionUpdateService.class, "instance", null);
        answered(VersionUpdateService.getInstance(main));
        assertEquals(null, updateDialog());

        // 1.0.1 against 1.0: the extra third segment makes it newer, so a dialog is expected.
        serverVersion("1.0.1");                                                 // newer by a segment 1.0 lacks
        // the system restarts the sticky service without an intent
        Robolectric.buildService(VersionUpdateService.class).create().get().onStartCommand(null, 0, 1);
        waitFor(() -> updateDialog() != null);
    }
}
