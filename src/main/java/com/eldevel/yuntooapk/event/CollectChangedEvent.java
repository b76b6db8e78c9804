package com.eldevel.yuntooapk.event;

/**
 * Posted when the user's collections changed.
 */
public class CollectChangedEvent {
}
