/*
 * Launches SplashActivity and follows it into MainActivity. The splash marks first entry done in
 * prefs and consumes Back; after 1600 ms it has started main and is finishing. The test then waits
 * until the main pager shows the title of any non-empty story in the store, and for DialogActivity
 * to be started.
 */
package com.eldevel.yuntooapk.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.server.Store;
import com.eldevel.yuntooapk.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartAppTest extends AppTestBase {

    @Test
    public void splashLeadsToMainWhichLoadsTheFeedAndThePickedPictures() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(AppUtils.getPrefs().getBoolean("isFirstEntrying", true));
        // onKeyDown returns true for Back, so the key is consumed and the splash does not close
        // early.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle(1600);
        MainActivity main = next(MainActivity.class);
        assertTrue(splash.isFinishing());
        waitFor(() -> {
            String text = textOf(main.findViewById(R.id.main_viewPager));
            // Empty titles are skipped because contains("") is true for any text.
            for (Store.Story s : server.store().stories) if (!s.title.isEmpty() && text.contains(s.title)) return true;
            return false;
        });
        waitForStart(DialogActivity.class);
    }
}
