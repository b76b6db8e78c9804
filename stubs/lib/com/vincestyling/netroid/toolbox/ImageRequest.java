// Stands in for netroid's toolbox.ImageRequest (com.vincestyling.netroid, not served): our own code, written from the app's callers.
package com.vincestyling.netroid.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.NetworkResponse;
import com.vincestyling.netroid.Request;
import com.vincestyling.netroid.Response;

/**
 * GETs an image and decodes it, halving its size until it fits maxWidth x maxHeight (0 = no limit).
 * Its bytes are kept in the queue's DiskCache.
 */
public class ImageRequest extends Request<Bitmap> {

    private final int maxWidth;
    private final int maxHeight;

    public ImageRequest(String url, int maxWidth, int maxHeight) {
        super(url, null);
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public boolean shouldCache() {
        return true;
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(response.data, 0, response.data.length, options);
        int sampleSize = 1;
        while ((maxWidth > 0 && options.outWidth / (sampleSize * 2) >= maxWidth)
                || (maxHeight > 0 && options.outHeight / (sampleSize * 2) >= maxHeight)) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(response.data, 0, response.data.length, options);
        if (bitmap == null) {
            return Response.error(new NetroidError("cannot decode image " + getUrl()));
        }
        return Response.success(bitmap, response);
    }
}
