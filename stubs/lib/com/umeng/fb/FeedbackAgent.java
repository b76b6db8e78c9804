package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

/**
 * Stands in for Umeng feedback's FeedbackAgent: keeps the welcome text shown at the top of
 * FeedbackFragment and one default conversation for the process. Audio feedback never exists here.
 */
public class FeedbackAgent {
    private static Conversation defaultConversation;
    private static String welcomeInfo;

    public FeedbackAgent(Context context) {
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
            defaultConversation = new Conversation();
        }
        return defaultConversation;
    }
}
