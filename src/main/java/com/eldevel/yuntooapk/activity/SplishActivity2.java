/*
 * Plays a raw-resource splash video full screen and hands over to MainActivity when the video
 * completes, when setup throws, or when the screen comes back after a pause. onStart starts the
 * video only while playbackPosition is still 0. onPause stores the position, stops playback and
 * sets isPaused, so the next onResume finishes this screen and opens MainActivity instead of
 * replaying.
 */
package com.eldevel.yuntooapk.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.utils.UiUtils;

public class SplishActivity2 extends BaseActivity {
    /**
     * Set only in onPause, and only when the video view exists; onResume reads it to decide
     * whether to leave.
     */
    boolean isPaused = false;
    /**
     * Stays 0 until onPause records the video position, and onStart starts playback only while it
     * is 0.
     */
    private int playbackPosition = 0;
    private VideoView videoView;

    @Override
    protected void initData() {
        enterAnimEnabled = false;
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected View createContentView() {
        return UiUtils.inflateView(R.layout.activity_splash2);
    }

    @Override
    protected void initView() {
        try {
            videoView = (VideoView) findViewById(R.id.video_view);
            // Completion of the video is the normal exit to MainActivity.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    startMainActivity();
                }
            });
        } catch (Exception e) {
            // If the view lookup or the listener setup throws, the splash is skipped.
            startMainActivity();
        }
    }

    private void startMainActivity() {
        final Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing takes the splash off the back stack, so pressing back in MainActivity doesn't
        // return here.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (playbackPosition == 0) {
            try {
                if (videoView != null) {
                    // The URI is the package name plus the raw resource id, so it resolves to
                    // splash_video inside this app.
                    videoView.setVideoURI(Uri.parse("android.resource://com.eldevel.yuntooapk/" + R.raw.splash_video));
                    videoView.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
                startMainActivity();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            if (isPaused) {
                // Reached only after a pause, so returning to this screen goes straight to
                // MainActivity with the main_in/splash_out transition instead of replaying.
                finish();
                overridePendingTransition(R.anim.main_in, R.anim.splash_out);

                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (videoView != null) {
                playbackPosition = videoView.getCurrentPosition();
                videoView.stopPlayback();
                isPaused = true;
            }
        } catch (Exception e) {
            startMainActivity();
        }
    }
}
