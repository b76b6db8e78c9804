package com.volokh.danylo.video_player_manager.manager;

import com.volokh.danylo.video_player_manager.meta.MetaData;

/**
 * Stands in for VideoPlayerManager's PlayerItemChangeListener: told which item a new video plays for.
 */
public interface PlayerItemChangeListener {

    void onPlayerItemChanged(MetaData currentItem);
}
