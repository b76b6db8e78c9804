/*
 * Every player call and every listener event runs on the main thread in this stub: play,
 * prepareAsync and MediaPlayer's own callbacks. The library's manager instead drives the player
 * from a background thread and forwards the events to the main thread.
 */
package com.volokh.danylo.video_player_manager.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for VideoPlayerManager's VideoPlayerView: a TextureView showing an android.media.MediaPlayer.
 * play(url) prepares a new player and starts it once prepared; start/pause before that only decide
 * whether it starts. The player is created on the main thread, so its events reach the listeners there.
 */
public class VideoPlayerView extends TextureView implements TextureView.SurfaceTextureListener {
    private final List<MainThreadMediaPlayerListener> listeners = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private boolean prepared;
    private boolean playWhenPrepared;

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void addMediaPlayerListener(MainThreadMediaPlayerListener listener) {
        listeners.add(listener);
    }

    /**
     * The current player, or null when nothing was played or it was stopped.
     */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void play(String url) {
        release();
        playWhenPrepared = true;
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (playWhenPrepared) {
                    mp.start();
                }
                for (MainThreadMediaPlayerListener listener : new ArrayList<>(listeners)) {
                    listener.onVideoPreparedMainThread();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                for (MainThreadMediaPlayerListener listener : new ArrayList<>(listeners)) {
                    listener.onVideoCompletionMainThread();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                notifyError(what, extra);
                return true;
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                for (MainThreadMediaPlayerListener listener : new ArrayList<>(listeners)) {
                    listener.onBufferingUpdateMainThread(percent);
                }
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                for (MainThreadMediaPlayerListener listener : new ArrayList<>(listeners)) {
                    listener.onVideoSizeChangedMainThread(width, height);
                }
            }
        });
        if (surface != null) {
            player.setSurface(surface);
        }
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            notifyError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void start() {
        playWhenPrepared = true;
        if (prepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        playWhenPrepared = false;
        if (prepared) {
            mediaPlayer.pause();
        }
    }

    /**
     * Releases the player; the listeners hear onVideoStoppedMainThread before this returns.
     */
    public void stop() {
        if (mediaPlayer != null) {
            release();
            for (MainThreadMediaPlayerListener listener : new ArrayList<>(listeners)) {
                listener.onVideoStoppedMainThread();
            }
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    private void notifyError(int what, int extra) {
        for (MainThreadMediaPlayerListener listener : new ArrayList<>(listeners)) {
            listener.onErrorMainThread(what, extra);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    /**
     * Nothing rescales here, so the video fills the whole view whatever its aspect ratio. The
     * library's view scales its texture to the size the video reports.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
