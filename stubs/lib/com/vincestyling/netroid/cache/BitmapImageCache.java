// Stands in for netroid's cache.BitmapImageCache (com.vincestyling.netroid, not served): our own code, written from the app's callers.
package com.vincestyling.netroid.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.vincestyling.netroid.toolbox.ImageLoader;

/**
 * The ImageLoader's in-memory bitmaps, limited to maxSize bytes.
 */
public class BitmapImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapImageCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    @Override
    public Bitmap getBitmap(String key) {
        return get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        put(key, bitmap);
    }
}
