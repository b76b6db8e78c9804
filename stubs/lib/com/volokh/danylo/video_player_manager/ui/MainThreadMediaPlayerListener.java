package com.volokh.danylo.video_player_manager.ui;

/**
 * Stands in for VideoPlayerManager's MediaPlayerWrapper.MainThreadMediaPlayerListener: a VideoPlayerView's
 * player events, told on the main thread.
 */
public interface MainThreadMediaPlayerListener {

    void onVideoSizeChangedMainThread(int width, int height);

    void onVideoPreparedMainThread();

    void onVideoCompletionMainThread();

    void onErrorMainThread(int what, int extra);

    void onBufferingUpdateMainThread(int percent);

    void onVideoStoppedMainThread();
}
