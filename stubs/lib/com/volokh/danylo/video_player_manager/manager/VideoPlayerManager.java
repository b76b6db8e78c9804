package com.volokh.danylo.video_player_manager.manager;

import com.volokh.danylo.video_player_manager.meta.MetaData;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;

/**
 * Stands in for VideoPlayerManager's VideoPlayerManager: plays videos in VideoPlayerViews.
 */
public interface VideoPlayerManager<T extends MetaData> {

    void playNewVideo(T metaData, VideoPlayerView videoPlayerView, String url);

    void stopAnyPlayback();
}
