/*
 * Empties the app's internal and external cache directories but keeps the two directories
 * themselves. It deletes entries depth first and ignores any deletion that fails.
 */
package com.eldevel.yuntooapk.utils;

import android.content.Context;

import java.io.File;

/**
 * Clears the app's cache directories (the Fresco and netroid disk caches live there too).
 */
public class CacheUtils {

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // A subdirectory is emptied first because File.delete fails on a directory that still
            // has entries.
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
