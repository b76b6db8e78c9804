package com.umeng.fb.model;

import java.util.UUID;

/**
 * Stands in for Umeng feedback's Conversation: one feedback thread, known to the app only by its id.
 */
public class Conversation {
    private final String id;

    public Conversation() {
        id = UUID.randomUUID().toString();
    }

    public String getId() {
        return id;
    }
}
