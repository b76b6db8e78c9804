package com.eldevel.yuntooapk.event;

/**
 * Posted when an item was removed from the user's published list.
 */
public class ItemRemovedEvent {
}
