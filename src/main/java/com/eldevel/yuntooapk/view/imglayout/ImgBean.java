package com.eldevel.yuntooapk.view.imglayout;

import java.util.List;

/**
 * The images of one story image group, in story order.
 */
public class ImgBean {
    public List<ImgList> imgList;

    public ImgBean(List<ImgList> imgList) {
        this.imgList = imgList;
    }

    public static class ImgList {
        public String image_url;
        public String resource_id;
        /** "x,y,w,h" in pixels of the original image */
        public String ImageCropRect;
        /** share of the row width the author chose, e.g. "0.5" */
        public String ImageDisplayWidthRate;
        /** "x,y,w,h" as fractions of the original image */
        public String ImageCropRectRate;
        /** TYPE_1_1, TYPE_1_2, TYPE_1_3 or TYPE_2_3: the share of the row width (set by ImageLayoutUtils.setData) */
        public String imgType;
        /** height / width of the cropped image (set by ImageLayoutUtils.setData) */
        public float ratio;

        public ImgList(String image_url, String resource_id, String ImageCropRect, String ImageDisplayWidthRate, String ImageCropRectRate) {
            this.image_url = image_url;
            this.resource_id = resource_id;
            this.ImageCropRect = ImageCropRect;
            this.ImageDisplayWidthRate = ImageDisplayWidthRate;
            this.ImageCropRectRate = ImageCropRectRate;
        }
    }
}
