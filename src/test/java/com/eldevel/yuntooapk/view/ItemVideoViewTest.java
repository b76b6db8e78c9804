/*
 * Plays video cards in MainActivity's feeds, with ShadowMediaPlayer told about each media URL in
 * advance. The first test starts one card, then a second, and checks that the first is stopped and
 * its player released; it then moves the second to full screen and back, checking orientation, the
 * keep-screen-on flag and that playback resumes each time. The second test checks that a card
 * without a video URL, and any card while every network is disconnected, shows a toast and plays
 * nothing. openTab stores the activity and list in fields that video and the assertions read.
 */
package com.eldevel.yuntooapk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.TimeZone;

/** a video card plays inline and full screen, one video at a time. */
public class ItemVideoViewTest extends AppTestBase {

    /**
     * Set by openTab and read by video and the window and orientation checks.
     */
    private MainActivity main;
    private RecyclerView list;
    /**
     * The zone in force before the test, put back after each test since one of them changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void aVideoPlaysInlineOneAtATimeAndGoesFullScreenAndBack() {
        // With a half-hour offset, 90000 ms formatted as a time of day would read "31:30", so
        // "01:30" shows the duration ignores the zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));                 // half an hour off UTC
        // Stories 117 to 122 each get 90000 ms of media with no preparation delay, so the shadow
        // player can prepare their URLs.
        for (int id = 117; id <= 122; id++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "media/video/" + id + ".mp4"),
                    new ShadowMediaPlayer.MediaInfo(90000, 0));
        }
        openTab(1);
        ItemVideoView first = video(0);
        first.findViewById(R.id.home_rl_item_playerButton).performClick();
        // Right after the click the player may not exist or play yet, so the wait needs both.
        waitFor(() -> first.getVideoPlayerView().getMediaPlayer() != null && first.getVideoPlayerView().getMediaPlayer().isPlaying());
        assertTrue(first.isPlay());
        assertEquals(View.GONE, first.findViewById(R.id.home_rl_item_playerButton).getVisibility());
        assertEquals("01:30", text(first, R.id.video_toteTime));  // 90 s

        ItemVideoView second = video(1);
        assertNotSame(first, second);
        second.findViewById(R.id.home_rl_item_playerButton).performClick();
        waitFor(() -> second.getVideoPlayerView().getMediaPlayer() != null && second.getVideoPlayerView().getMediaPlayer().isPlaying());
        // Starting the second card stops the first, drops its player and shows its play button
        // again.
        assertFalse(first.isPlay());                                                // the first one stopped
        assertEquals(null, first.getVideoPlayerView().getMediaPlayer());
        assertEquals(View.VISIBLE, first.findViewById(R.id.home_rl_item_playerButton).getVisibility());

        // Kept to check that the card returns to this same parent after full screen.
        View inlineParent = (View) second.getParent();
        second.findViewById(R.id.videoViewFull_button).performClick();
        waitFor(() -> second.getParent() != inlineParent);
        // In full screen the card sits in a container placed directly in the activity's content
        // view.
        assertSame(main.getContentView(), ((View) second.getParent()).getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Moving the view breaks playback, and the card starts it again.
        waitFor(() -> second.getVideoPlayerView().getMediaPlayer().isPlaying());    // resumes after the move

        second.findViewById(R.id.videoViewFull_button).performClick();
        waitFor(() -> second.getParent() == inlineParent);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        waitFor(() -> second.getVideoPlayerView().getMediaPlayer().isPlaying());
    }

    @Test
    public void withoutNetworkOrWithoutAUrlNothingPlays() {
        synchronized (server.store()) {
            // Story 122 loses its video, so the first card of tab 0 has no URL and the click fails
            // at once with a toast.
            server.store().story(122).video = false;                                 // a video card with no video_url
        }
        openTab(0);
        ItemVideoView noUrl = video(0);
        noUrl.findViewById(R.id.home_rl_item_playerButton).performClick();
        assertEquals("播放失败: 0", lastToast());
        // idle(600) lets any delayed start run before checking that nothing plays.
        idle(600);
        assertFalse(noUrl.isPlay());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network is marked disconnected, so the click is refused with a toast and no player
        // is made.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        ItemVideoView other = video(1);
        other.findViewById(R.id.home_rl_item_playerButton).performClick();
        assertEquals("无法连接网络", lastToast());
        idle(600);
        assertFalse(other.isPlay());
        assertEquals(null, other.getVideoPlayerView().getMediaPlayer());
    }

    private void openTab(int tab) {
        main = openMain();
        list = feedList(main, tab);
        // Waits for more than three items, so the rows at indexes 0 and 1 exist.
        waitFor(() -> list.getAdapter().getItemCount() > 3);
    }

    /** The video view of the feed item at this index (the first items of both feeds are videos). */
    private ItemVideoView video(int index) {
        return (ItemVideoView) row(list, index).findViewById(R.id.home_itemVideoView);
    }
}
