/*
 * Holds a reply listing the paintings picked for the day, one DataBean per painting with its image
 * url, size and text. The whole object is meant to travel as an Intent extra, which is why both
 * levels implement Serializable.
 */
package com.eldevel.yuntooapk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Daily picked paintings; passed whole to DialogActivity as a Serializable extra.
 */
public class ViewPaperBean implements Serializable {
    private int success;
    private int error_code;
    private String error_message;
    /**
     * Java serialization writes the list and each element in it, so every element must itself be
     * Serializable.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Must stay Serializable: if it were not, serializing the outer bean would fail with
     * NotSerializableException as soon as data holds any element.
     */
    public static class DataBean implements Serializable {
        private int picture_id;
        private int image_id;
        private String image_url;
        private int image_width;
        private int image_height;
        private String image_ave;
        private String picture_intro;
        private String picture_ref_info;
        private String pro_tag_list;
        private String update_time;

        public int getPicture_id() {
            return picture_id;
        }

        public int getImage_id() {
            return image_id;
        }

        public String getImage_url() {
            return image_url;
        }

        public int getImage_width() {
            return image_width;
        }

        public int getImage_height() {
            return image_height;
        }

        public String getImage_ave() {
            return image_ave;
        }

        public String getPicture_intro() {
            return picture_intro;
        }

        /**
         * picture_intro and picture_ref_info are the only fields with setters, so callers can
         * replace these two texts on a bean after it has been parsed.
         */
        public void setPicture_intro(String picture_intro) {
            this.picture_intro = picture_intro;
        }

        public String getPicture_ref_info() {
            return picture_ref_info;
        }

        public void setPicture_ref_info(String picture_ref_info) {
            this.picture_ref_info = picture_ref_info;
        }

        public String getPro_tag_list() {
            return pro_tag_list;
        }

        public String getUpdate_time() {
            return update_time;
        }
    }
}
