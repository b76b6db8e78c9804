/*
 * Each asset font path is loaded once through UiUtils' context and the same Typeface is returned
 * after that.
 */
package com.eldevel.yuntooapk.view;

import android.graphics.Typeface;

import com.eldevel.yuntooapk.utils.UiUtils;

import java.util.Hashtable;

/**
 * Caches typefaces loaded from the app's assets.
 */
public class FontCache {
    private static Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();

    public static Typeface get(String path) {
        Typeface tf = fontCache.get(path);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(UiUtils.getContext().getAssets(), path);
            } catch (Exception e) {
                // A failed load is not cached, so the next call for that path tries again.
                return null;
            }
            fontCache.put(path, tf);
        }
        return tf;
    }
}
