/*
 * Callback that receives an ItemVideoView through its onVideoPlay method.
 */
package com.eldevel.yuntooapk.base;

import com.eldevel.yuntooapk.view.ItemVideoView;

public interface VideoPlayListener {
    void onVideoPlay(ItemVideoView videoView);
}
