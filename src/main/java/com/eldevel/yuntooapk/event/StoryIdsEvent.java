package com.eldevel.yuntooapk.event;

import java.util.List;

/**
 * Ids of stories newly loaded by a list, for the story page to page through.
 */
public class StoryIdsEvent {
    private List<String> storyIds;
    private int initialPosition;

    public StoryIdsEvent(List<String> storyIds, int initialPosition) {
        this.storyIds = storyIds;
        this.initialPosition = initialPosition;
    }

    public List<String> getStoryIds() {
        return storyIds;
    }
}
