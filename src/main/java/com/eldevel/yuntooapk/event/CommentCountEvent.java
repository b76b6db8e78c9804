package com.eldevel.yuntooapk.event;

/**
 * New comment count of the story at a list position.
 */
public class CommentCountEvent {
    private int position;
    private int count;

    public CommentCountEvent(int position, int count) {
        this.position = position;
        this.count = count;
    }

    public int getPosition() {
        return position;
    }

    public int getCount() {
        return count;
    }
}
