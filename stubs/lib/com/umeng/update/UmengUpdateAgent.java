package com.umeng.update;

import android.content.Context;

/**
 * Stands in for Umeng update (UmengUpdateAgent): a check always finds no update, so nothing is shown.
 * The app sets no update listener, so there is nobody to tell.
 */
public class UmengUpdateAgent {

    public static void update(Context context) {
    }
}
