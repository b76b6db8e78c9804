// Stands in for netroid's toolbox.ImageLoader (com.vincestyling.netroid, not served): our own code, written from the app's callers.
package com.vincestyling.netroid.toolbox;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.vincestyling.netroid.Listener;
import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.Request;
import com.vincestyling.netroid.RequestQueue;

/**
 * Loads images through the RequestQueue and keeps the decoded bitmaps in an ImageCache. Subclasses
 * build the request for a url.
 */
public abstract class ImageLoader {

    private final RequestQueue requestQueue;
    private final ImageCache imageCache;

    public ImageLoader(RequestQueue requestQueue, ImageCache imageCache) {
        this.requestQueue = requestQueue;
        this.imageCache = imageCache;
    }

    protected abstract Request<Bitmap> buildRequest(String requestUrl, int maxWidth, int maxHeight);

    /**
     * A cached bitmap is handed over at once. Otherwise the listener first gets a null bitmap (show
     * the placeholder), then the loaded bitmap or the error, on the main thread.
     */
    public void get(String requestUrl, final ImageListener listener, int maxWidth, int maxHeight) {
        final String cacheKey = "#W" + maxWidth + "#H" + maxHeight + requestUrl;
        Bitmap cached = imageCache.getBitmap(cacheKey);
        if (cached != null) {
            listener.onSuccess(cached, true);
            return;
        }
        listener.onSuccess(null, true);
        Request<Bitmap> request = buildRequest(requestUrl, maxWidth, maxHeight);
        request.setListener(new Listener<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                imageCache.putBitmap(cacheKey, bitmap);
                listener.onSuccess(bitmap, false);
            }

            @Override
            public void onError(NetroidError error) {
                listener.onError(error);
            }
        });
        requestQueue.add(request);
    }

    /**
     * Shows defaultImageResId while loading, the bitmap when it arrives, errorImageResId on failure
     * (0 = leave the view as it is).
     */
    public static ImageListener getImageListener(final ImageView view, final int defaultImageResId, final int errorImageResId) {
        return new ImageListener() {
            @Override
            public void onSuccess(Bitmap bitmap, boolean isImmediate) {
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                } else if (defaultImageResId != 0) {
                    view.setImageResource(defaultImageResId);
                }
            }

            @Override
            public void onError(NetroidError error) {
                if (errorImageResId != 0) {
                    view.setImageResource(errorImageResId);
                }
            }
        };
    }

    public interface ImageListener {

        /**
         * bitmap is null while the image is still loading.
         */
        void onSuccess(Bitmap bitmap, boolean isImmediate);

        void onError(NetroidError error);
    }

    public interface ImageCache {

        Bitmap getBitmap(String key);

        void putBitmap(String key, Bitmap bitmap);
    }
}
