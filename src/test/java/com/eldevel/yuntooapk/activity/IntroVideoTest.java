/*
 * Builds the intro video screen and checks that its VideoView points at the raw clip and has
 * started. It then fires the completion listener and checks that MainActivity comes next and the
 * intro finishes.
 */
package com.eldevel.yuntooapk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

/** SplishActivity2, the intro video SplashActivity opens below API 24. */
public class IntroVideoTest extends AppTestBase {

    @Test
    public void introVideoPlaysTheRawClipAndItsEndOpensMain() {
        SplishActivity2 intro = Robolectric.buildActivity(SplishActivity2.class).setup().get();
        ShadowVideoView video = shadowOf((VideoView) intro.findViewById(R.id.video_view));
        assertEquals("android.resource://com.eldevel.yuntooapk/2131230720", video.getVideoURIString());
        // Resolves the id used in the URI to its resource name, which ties the literal to the raw
        // clip.
        assertEquals("com.eldevel.yuntooapk:raw/splash_video", intro.getResources().getResourceName(2131230720));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // The listener is called with a null player, so it must not use its argument.
        video.getOnCompletionListener().onCompletion(null);
        next(MainActivity.class);
        assertTrue(intro.isFinishing());
    }
}
