package com.eldevel.yuntooapk.event;

/**
 * Posted by a list when its first page has been handled, so the screen can drop its loading overlay.
 */
public class LoadingEvent {
    private boolean finished;

    public LoadingEvent(boolean finished) {
        this.finished = finished;
    }

    public boolean isFinished() {
        return finished;
    }
}
