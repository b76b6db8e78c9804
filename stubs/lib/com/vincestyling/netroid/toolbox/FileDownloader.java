// Stands in for netroid's toolbox.FileDownloader (com.vincestyling.netroid, not served): our own code, written from the app's callers.
package com.vincestyling.netroid.toolbox;

import com.vincestyling.netroid.RequestQueue;

/**
 * The app only constructs and keeps one; it never starts a download through it.
 */
public class FileDownloader {

    private final RequestQueue requestQueue;
    private final int parallelTaskCount;

    public FileDownloader(RequestQueue requestQueue, int parallelTaskCount) {
        this.requestQueue = requestQueue;
        this.parallelTaskCount = parallelTaskCount;
    }
}
