/*
 * Plain data holder for a paged image listing: top-level status, paging and error fields plus a
 * list of per-image records, with no logic of its own.
 */
package com.eldevel.yuntooapk.bean;

import java.io.Serializable;
import java.util.List;

public class ArtsImageListBean implements Serializable{

    public int success;
    public int total;
    public int limit;
    public int offset;
    public int error_code;
    public String error_message;
    /**
     * Stays null until assigned; Java serialization of the outer bean needs the runtime List
     * implementation behind this field to be Serializable as well.
     */
    public List<DataEntity> data;

    public static class DataEntity implements Serializable{

        public int image_id;
        public String image_url;
        public int image_width;
        public int image_height;
        public String artist_name_ch;
        public String artwork_name_en;
        public String artwork_date;
        public String artwork_dimensions;
        public int artwork_id;
        public String image_ave;
        public String artwork_ref;
        public String artwork_place;
        public String artist_name_en;
        public String artwork_name_ch;
    }
}
