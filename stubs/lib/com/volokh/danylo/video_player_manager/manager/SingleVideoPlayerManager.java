package com.volokh.danylo.video_player_manager.manager;

import com.volokh.danylo.video_player_manager.meta.MetaData;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;

/**
 * Stands in for VideoPlayerManager's SingleVideoPlayerManager: plays one video at a time; a new video
 * first stops the one playing. Called on the main thread.
 */
public class SingleVideoPlayerManager implements VideoPlayerManager<MetaData> {
    private final PlayerItemChangeListener playerItemChangeListener;
    private VideoPlayerView currentPlayer;

    public SingleVideoPlayerManager(PlayerItemChangeListener playerItemChangeListener) {
        this.playerItemChangeListener = playerItemChangeListener;
    }

    @Override
    public void playNewVideo(MetaData metaData, VideoPlayerView videoPlayerView, String url) {
        // The old player is stopped before the new one becomes current, so the old one's "stopped"
        // listeners cannot stop the new one.
        stopAnyPlayback();
        currentPlayer = videoPlayerView;
        videoPlayerView.play(url);
        playerItemChangeListener.onPlayerItemChanged(metaData);
    }

    @Override
    public void stopAnyPlayback() {
        VideoPlayerView player = currentPlayer;
        currentPlayer = null;
        if (player != null) {
            player.stop();
        }
    }
}
