/*
 * Holds one page of image search hits as plain public fields, with status, error and paging values
 * around a list of DataEntity rows.
 */
package com.eldevel.yuntooapk.bean;

import java.util.List;

public class SearchImageListBean {
    public int success;
    public int error_code;
    public String error_message;
    public int total;
    public int offset;
    public int limit;

    public List<DataEntity> data;

    public static class DataEntity {
        /**
         * Every field here is a String, including the width, height and ids that
         * EldevelImageListBean holds as ints, so numeric use needs parsing.
         */
        public String image_width;
        public String image_height;
        public String image_url;
        public String image_url_retina;
        public String image_ave;
        public String image_id;
        public String picture_id;
        public String picture_intro;
        public String artist_name_ch;
        public String artwork_name_ch;
        public String artwork_name_en;
        public String artwork_id;
        public String artwork_ref;
        public String artwork_place;
        public String artwork_date;
        public String artwork_dimensions;
        public String pro_tag_list;
        public String db_ref_info;
    }
}
