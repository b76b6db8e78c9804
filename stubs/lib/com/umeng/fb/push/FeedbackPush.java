package com.umeng.fb.push;

import android.content.Context;

/**
 * Stands in for Umeng feedback push (FeedbackPush): there is no feedback service, so no replies are pushed.
 */
public class FeedbackPush {
    private static FeedbackPush instance;

    public static synchronized FeedbackPush getInstance(Context context) {
        if (instance == null) {
            instance = new FeedbackPush();
        }
        return instance;
    }

    public void init(boolean enabled) {
    }
}
