/*
 * Builds the one netroid RequestQueue the app shares, with a TLS HurlStack and a disk cache, then
 * layers a bitmap image loader and a file downloader on it and starts the queue. init must be
 * called exactly once before anything else. A second call throws IllegalStateException, and before
 * the first call the static fields are null, so the display methods fail. The display methods pass
 * URLs to the image loader together with placeholder and error drawables. Http reaches the same
 * queue through getRequestQueue.
 */
package com.eldevel.yuntooapk.utils.http.core;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.vincestyling.netroid.RequestQueue;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.base.Continuable;
import com.eldevel.yuntooapk.utils.FileUtils;
import com.eldevel.yuntooapk.utils.UiUtils;

import java.io.File;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class ImageLoader {

    private static RequestQueue requestQueue;
    private static Context context;

    private static com.vincestyling.netroid.toolbox.ImageLoader imageLoader;
    private static com.vincestyling.netroid.toolbox.FileDownloader imageRequester;

    public static void init(Context applicationContext) {
        SSLSocketFactory ssf = null;
        context = applicationContext;

        // This guard runs after context is assigned, so a repeated call replaces context before it
        // throws.
        if(requestQueue != null) {
            throw new IllegalStateException("initialized");
        }

        // Init SSLContext with the platform's default certificate checks
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, null, new SecureRandom());
            // If building the SSLContext throws, ssf stays null and is passed to HurlStack as it
            // is.
            ssf = ctx.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        com.vincestyling.netroid.toolbox.BasicNetwork httpStack;
        httpStack = new com.vincestyling.netroid.toolbox.BasicNetwork(new com.vincestyling.netroid.stack.HurlStack("sampleapp.example", ssf), "UTF-8");

        // The disk cache lives in cacheDir/sampleapp and is capped at 52428800 bytes, which is 50
        // MiB.
        requestQueue = new RequestQueue(
                httpStack,
                4,
                new com.vincestyling.netroid.cache.DiskCache(
                        new File(applicationContext.getCacheDir(), "sampleapp"),
                        52428800)
        );

        // The in-memory bitmap cache is sized 2097152, which is 2 MiB.
        imageLoader = new DisplayImageLoader(requestQueue, new com.vincestyling.netroid.cache.BitmapImageCache(
                2097152), context.getResources(), context.getAssets());

        imageRequester = new com.vincestyling.netroid.toolbox.FileDownloader(requestQueue, 1);
        // The queue is started only after the image loader and the downloader are attached to it.
        requestQueue.start();
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public static void displayImage(String imageUrl, ImageView imageView) {
        com.vincestyling.netroid.toolbox.ImageLoader imageLoader = ImageLoader.imageLoader;
        // Shows placehold while the image loads and lostimage if the request fails.
        imageLoader.get(imageUrl, com.vincestyling.netroid.toolbox.ImageLoader.getImageListener(imageView, R.drawable.placehold, R.drawable.lostimage), 0, 0);
    }

    // Shows the colour parsed from defaultBackground while the image loads
    public static void displayImageWithPlaceholder(String imageUrl, ImageView imageView, String defaultBackground, Continuable callback) {
        // parseColor never throws: on any problem it falls back to the colorWhiteS colour.
        ColorDrawable defaultBackgroundDrawable = parseColor(defaultBackground);
        com.vincestyling.netroid.toolbox.ImageLoader imageLoader = ImageLoader.imageLoader;
        imageLoader.get(imageUrl, DisplayImageLoader.createListener(imageView, defaultBackgroundDrawable, R.drawable.lostimage, callback), 0, 0);
    }

    /**
     * 加载大图
     * @param imageUrl 图片路径
     */
    public static void displayLargeImage(String imageUrl, SubsamplingScaleImageView largeImageView, String type) {
        // Local files are handed straight to the view and bypass the request queue and its caches.
        if (FileUtils.isLocalFile(imageUrl)) {
            largeImageView.setImage(ImageSource.uri(FileUtils.getLocalFileUri(imageUrl)));
        } else {
            com.vincestyling.netroid.toolbox.ImageLoader imageLoader = ImageLoader.imageLoader;
            imageLoader.get(imageUrl, DisplayImageLoader.createListener(largeImageView, imageUrl, R.drawable.lostimage), 0, 0);
        }
    }

    // Parses "0xRRGGBB"; the result is made opaque by shifting the alpha byte
    private static ColorDrawable parseColor(String text) {
        ColorDrawable defaultBackground;
        try {
            // The literal strings "null" and "0" count as no colour, just like an empty string.
            if (TextUtils.isEmpty(text) || "null".equals(text) || "0".equals(text)) {
                defaultBackground = new ColorDrawable(UiUtils.getColor2(R.color.colorWhiteS));
            } else {
                int color = UiUtils.getColor2(R.color.colorWhiteS);;
                // Text without a 0x prefix keeps colorWhiteS, so "#336699" gives the default
                // colour.
                if (text.startsWith("0x") || text.startsWith("0X")) {
                    // Eight-digit input such as 0xFF336699 exceeds int range in parseInt, so it
                    // also ends in the catch and keeps colorWhiteS.
                    try {
                        // A bad hex string is only printed; color keeps the colorWhiteS value.
                        // Subtracting 0x01000000 sets the top byte for six-digit input: 0x336699
                        // becomes 0xFF336699.
                        color = Integer.parseInt(text.substring(2), 16) - 16777216;
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }
                defaultBackground = new ColorDrawable(color);
            }
        } catch (Exception e) {
            // Any other failure, for example while reading the colour resource, falls back to
            // colorWhiteS here too.
            e.printStackTrace();
            defaultBackground = new ColorDrawable(UiUtils.getColor2(R.color.colorWhiteS));
        }
        return defaultBackground;
    }

}
