/*
 * Builds a Fresco controller for each url and attaches it to a drawee view with animation autoplay
 * on. The public overloads differ only in what else they do: nothing, report a result map to a
 * callback, or fill a second view with an animated image.
 */
package com.eldevel.yuntooapk.utils.image;

import android.graphics.drawable.Animatable;
import android.text.TextUtils;

import com.eldevel.yuntooapk.base.Continuable;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads images into Fresco SimpleDraweeViews. GIFs play as soon as they are loaded.
 */
public class ImageLoader {

    public static void loadImage(String url, SimpleDraweeView view) {
        // A null listener means nothing is told when loading ends or fails.
        load(url, view, null);
    }

    /**
     * The callback gets "isFailure" and "isGif" ("true"/"false") once the image is set or has
     * failed.
     */
    public static void loadImage(String url, SimpleDraweeView view, final Continuable callback) {
        // callback must not be null: both listener methods call it without a check and would throw
        // when the load ends.
        load(url, view, new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                Map<String, String> result = new HashMap<>();
                result.put("isFailure", "false");
                // Fresco hands over a non-null Animatable only for an animated image, so a GIF
                // gives "true" and a still image gives "false".
                result.put("isGif", String.valueOf(animatable != null));
                callback.continueRunnable(result);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                Map<String, String> result = new HashMap<>();
                result.put("isFailure", "true");
                result.put("isGif", "false");
                callback.continueRunnable(result);
            }
        });
    }

    /**
     * Loads the cover into view and, when there is one, the animated gifUrl into gifView.
     */
    public static void loadImage(String url, SimpleDraweeView view, String gifUrl, SimpleDraweeView gifView) {
        load(url, view, null);
        // If gifUrl is null or empty, gifView is not touched and keeps whatever it showed before.
        if (!TextUtils.isEmpty(gifUrl)) {
            load(gifUrl, gifView, null);
        }
    }

    /**
     * Every overload goes through here, so a change in how controllers are built applies to all of
     * them.
     */
    private static void load(String url, SimpleDraweeView view, ControllerListener<ImageInfo> listener) {
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(url)
                .setAutoPlayAnimations(true)
                .setControllerListener(listener)
                .setOldController(view.getController())
                .build();
        view.setController(controller);
    }
}
