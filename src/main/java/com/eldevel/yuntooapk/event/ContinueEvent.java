package com.eldevel.yuntooapk.event;

/**
 * Posted when a page closes or hides; subclasses say whether the receiver should go on.
 */
public class ContinueEvent {

    public boolean shouldContinue() {
        return true;
    }
}
