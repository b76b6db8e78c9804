package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;

import java.util.UUID;

/**
 * Stands in for Umeng feedback's FeedbackAgent: keeps the welcome text shown at the top of
 * FeedbackFragment and one default conversation, whose id is kept in the app's prefs "umeng_fb" across
 * starts. Audio feedback never exists here.
 */
public class FeedbackAgent {
    private static Conversation defaultConversation;
    private static String welcomeInfo;
    private final SharedPreferences prefs;

    public FeedbackAgent(Context context) {
        prefs = context.getSharedPreferences("umeng_fb", Context.MODE_PRIVATE);
    }

    public void setWelcomeInfo(String info) {
        welcomeInfo = info;
    }

    public static String getWelcomeInfo() {
        return welcomeInfo;
    }

    public void closeAudioFeedback() {
    }

    public synchronized Conversation getDefaultConversation() {
        if (defaultConversation == null) {
            String id = prefs.getString("default_conversation", UUID.randomUUID().toString());
            prefs.edit().putString("default_conversation", id).apply();
            defaultConversation = new Conversation(id);
        }
        return defaultConversation;
    }
}
