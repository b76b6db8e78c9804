package com.eldevel.yuntooapk.utils.http.core;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.Request;
import com.vincestyling.netroid.RequestQueue;
import com.vincestyling.netroid.toolbox.ImageRequest;
import com.eldevel.yuntooapk.base.Continuable;

/**
 * The netroid image loader set up by ImageLoader.init: every url is fetched over the request queue
 * and decoded, and the listeners below put the result into the views.
 */
public class DisplayImageLoader extends com.vincestyling.netroid.toolbox.ImageLoader {

    /**
     * resources and assetManager are what init passes; all the app's urls are network urls, so they
     * are not needed to build a request.
     */
    public DisplayImageLoader(RequestQueue queue, ImageCache imageCache, Resources resources, AssetManager assetManager) {
        super(queue, imageCache);
    }

    @Override
    protected Request<Bitmap> buildRequest(String requestUrl, int maxWidth, int maxHeight) {
        return new ImageRequest(requestUrl, maxWidth, maxHeight);
    }

    /**
     * Shows the placeholder while loading and the bitmap when it arrives. On failure the error image
     * is shown and the callback, if any, runs once with null params so the caller can retry.
     */
    public static ImageListener createListener(final ImageView imageView, final Drawable placeholder, final int errorResId, final Continuable callback) {
        return new ImageListener() {
            @Override
            public void onSuccess(Bitmap bitmap, boolean isImmediate) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setImageDrawable(placeholder);
                }
            }

            @Override
            public void onError(NetroidError error) {
                imageView.setImageResource(errorResId);
                if (callback != null) {
                    callback.continueRunnable(null);
                }
            }
        };
    }

    /**
     * Hands the loaded bitmap of imageUrl to the subsampling view; on failure it shows the error
     * image.
     */
    public static ImageListener createListener(final SubsamplingScaleImageView imageView, final String imageUrl, final int errorResId) {
        return new ImageListener() {
            @Override
            public void onSuccess(Bitmap bitmap, boolean isImmediate) {
                if (bitmap != null) {
                    imageView.setImage(ImageSource.bitmap(bitmap));
                }
            }

            @Override
            public void onError(NetroidError error) {
                imageView.setImage(ImageSource.resource(errorResId));
            }
        };
    }
}
