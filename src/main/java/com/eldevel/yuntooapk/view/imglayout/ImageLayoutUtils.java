package com.eldevel.yuntooapk.view.imglayout;

import android.graphics.Rect;

import com.google.gson.Gson;
import com.eldevel.yuntooapk.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out an image group in rows of maxWidth: each image takes 1, 1/2, 1/3 or 2/3 of a row
 * (its imgType) and is as high as that width times its ratio; an image that no longer fits in the
 * row starts the next one, and a row is as high as its highest image.
 */
public class ImageLayoutUtils {
    /** Width of a row in pixels: the window width, read by setData. */
    public static int maxWidth;

    public static int getWindowWidth() {
        return UiUtils.getScreenWidth();
    }

    /**
     * Parses the group's JSON and gives each image its imgType (from ImageDisplayWidthRate) and
     * ratio (height / width of ImageCropRect; 1 when the rectangle is missing or bad).
     */
    public static ImgBean setData(String json) {
        maxWidth = getWindowWidth();
        ImgBean imgBean = new Gson().fromJson(json, ImgBean.class);
        for (ImgBean.ImgList img : imgBean.imgList) {
            double rate = 1;
            try {
                rate = Double.parseDouble(img.ImageDisplayWidthRate);
            } catch (Exception e) {
            }
            if (rate < 0.4) {
                img.imgType = "TYPE_1_3";
            } else if (rate < 0.6) {
                img.imgType = "TYPE_1_2";
            } else if (rate < 0.9) {
                img.imgType = "TYPE_2_3";
            } else {
                img.imgType = "TYPE_1_1";
            }
            img.ratio = 1;
            try {
                String[] rect = img.ImageCropRect.split(",");
                float rectWidth = Float.parseFloat(rect[2]);
                if (rectWidth != 0) {
                    img.ratio = Float.parseFloat(rect[3]) / rectWidth;
                }
            } catch (Exception e) {
            }
        }
        return imgBean;
    }

    /** The images in layout order (the story order). */
    public static List<ImgBean.ImgList> measure(ImgBean imgBean) {
        return new ArrayList<>(imgBean.imgList);
    }

    /** Height in pixels of all rows. */
    public static int getMaxCustom(ImgBean imgBean) {
        int height = 0;
        for (Rect slot : getSlots(imgBean)) {
            height = Math.max(height, slot.bottom);
        }
        return height;
    }

    /** The slot of each image: its size (as DetailAdapter sizes it) placed in the rows. */
    static Rect[] getSlots(ImgBean imgBean) {
        Rect[] slots = new Rect[imgBean.imgList.size()];
        int x = 0, rowTop = 0, rowHeight = 0;
        for (int i = 0; i < slots.length; i++) {
            ImgBean.ImgList img = imgBean.imgList.get(i);
            int width, height;
            if ("TYPE_1_3".equals(img.imgType)) {
                width = maxWidth / 3;
                height = (int) (maxWidth * img.ratio) / 3;
            } else if ("TYPE_1_2".equals(img.imgType)) {
                width = maxWidth / 2;
                height = (int) (maxWidth * img.ratio) / 2;
            } else if ("TYPE_2_3".equals(img.imgType)) {
                width = maxWidth / 3 * 2;
                height = (int) (maxWidth * img.ratio) / 3 * 2;
            } else {
                width = maxWidth;
                height = (int) (maxWidth * img.ratio);
            }
            if (x > 0 && x + width > maxWidth) {
                x = 0;
                rowTop += rowHeight;
                rowHeight = 0;
            }
            slots[i] = new Rect(x, rowTop, x + width, rowTop + height);
            x += width;
            rowHeight = Math.max(rowHeight, height);
        }
        return slots;
    }
}
