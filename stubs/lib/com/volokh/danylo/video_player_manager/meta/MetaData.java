package com.volokh.danylo.video_player_manager.meta;

/**
 * Stands in for VideoPlayerManager's MetaData: whatever identifies the list item a video plays for.
 */
public interface MetaData {
}
