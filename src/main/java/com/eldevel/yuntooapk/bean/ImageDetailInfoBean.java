/*
 * Holds one image's detail record, with size, intro, reference, tag and update fields plus an
 * is_collected flag, under status and error fields; both classes are Serializable.
 */
package com.eldevel.yuntooapk.bean;

import java.io.Serializable;

public class ImageDetailInfoBean implements Serializable {

    public int success;
    public int error_code;
    public String error_message;
    public DataEntity data;


    public static class DataEntity implements Serializable {
        public int picture_id;
        public int image_id;
        public String image_url;
        public int image_width;
        public int image_height;
        public String image_ave;
        public String picture_intro;
        public String picture_ref_url;
        public String picture_ref_info;
        public String db_ref_info;
        /**
         * pro_tag_list and tag_list are single Strings rather than lists, so any splitting into
         * tags happens outside this class.
         */
        public String pro_tag_list;
        public String tag_list;
        public String update_time;
        public boolean is_collected;

    }
}
