/*
 * Models a content document as client_version plus a list of ResourceArrayDataEntity blocks. Each
 * block is tagged by an int type and carries text styling, image fields, an optional image list
 * and a nested ResourceDescriptionEntity with cover, video, image, text and title settings. The
 * classes hold values only, and none of them implement Serializable.
 */
package com.eldevel.yuntooapk.bean;

import java.util.ArrayList;
import java.util.List;

public class DetailContentBean {

    public String client_version;
    public List<ResourceArrayDataEntity> resource_array_data;

    public static class ResourceArrayDataEntity {
        /**
         * Created eagerly with every instance, so resource_description is non-null unless
         * something later assigns null to it.
         */
        public ResourceDescriptionEntity resource_description = new ResourceDescriptionEntity();
        /**
         * TextColor, TextFontIsItalic and TextFontIsBold are lists of start/end ranges here, while
         * ResourceDescriptionEntity declares fields with the same names as single Strings.
         */
        public ArrayList<Pos> TextColor;
        public String image_url;
        public ArrayList<Pos> TextFontIsItalic;
        public String TextFontSize;
        public String image_ave;
        public ArrayList<Pos> TextFontIsBold;
        public String TextInfo;
        public String material_id;
        public String TextAlignment;
        /**
         * type is the only field the constructor sets; all others start at their defaults.
         */
        public int type;
        public int types;
        public int start;

        public ArrayList<ImgList> imgList;
        public String image_cut_url;//裁切图image_cut_url

        public int imgs;
        public String resource_id;

        /**
         * The only constructor, so the class has no no-argument constructor and every instance
         * must be created with a type; for example, new ResourceArrayDataEntity(2) leaves type at
         * 2 and types, start and imgs at 0.
         */
        public ResourceArrayDataEntity(int type) {
            this.type = type;
        }
        public static class ImgList {
            public String image_url;
            /**
             * material_id is an int in this entry, while the enclosing block declares material_id
             * as a String.
             */
            public int material_id;
            public String image_cut_url;//裁切图image_cut_url
            public String image_ave;
            public String ImageCropRect;
            public String ImageCropRectRate;
            public String ImageSize;
            public String ImageDisplayWidthRate;
            public String ImageDescription;

        }
        /**
         * A start/end pair of ints; both default to 0, and no ordering between them is checked
         * here.
         */
        public static class Pos {
            public int start;
            public int end;
        }

        public static class ResourceDescriptionEntity {
            /**
             * 封面的状态
             */
            public String CoverSize;
            public String CoverDisplayWidthRate;
            public String CoverDescription;
            public String CoverDescriptionAlignment;
            public String CoverDescriptionFontSize;
            public String CoverDescriptionFontName;
            public String CoverDescriptionColor;
            public String CoverDescriptionFontIsBold;
            public String CoverCropRect;
            public String CoverCropRectRate;
            /**
             * VideoTotalTime and type are the only int fields in this entity; every other setting
             * is held as a String and is null until assigned.
             */
            public int VideoTotalTime;
            public String VideoUrl;
            public String VideoPicUrl;
            public String VideoTextInfo;
            public int type;
            /**
             * 图片的状态
             */
            public String ImageSize;
            public String ImageDisplayWidthRate; // 展示的宽度
            public String ImageDescription;// 描述
            public String ImageDescriptionAlignment;// 对齐方式
            public String ImageDescriptionFontSize;//字号
            public String ImageDescriptionFontName;//字样
            public String ImageDescriptionColor;//颜色
            public String ImageDescriptionFontIsBold;//是否加粗
            public String ImageCropRect;// 裁切矩形
            public String ImageCropRectRate; // 裁切比例
            public String image_url;
            /**
             * 文本的状态
             */
            public String TextInfo;
            public String TextAlignment;
            public String TextFontSize;
            public String TextColor;
            public String TextFontName;
            public String TextFontIsBold;
            public String TextFontIsItalic;

            /**
             * 标题的状况
             */
            public String TitleInfo;//标题
            public String TitleFontName;
            public String TitleAlignment;
            public String TitleFontSize;
            public String TitleFontIsBold;
            public String TitleColor;
        }
    }
}
