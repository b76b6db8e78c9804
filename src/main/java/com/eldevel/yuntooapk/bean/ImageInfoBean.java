/*
 * Holds a list of image records with size fields and artwork name, artist, date, dimensions and
 * place fields.
 */
package com.eldevel.yuntooapk.bean;

import java.util.List;

public class ImageInfoBean {

    public int success;
    public int total;
    public int error_code;
    public String error_message;
    public List<DataEntity> data;

    public static class DataEntity {
        public int image_id;
        public String image_url;
        public int image_width;
        public int image_height;
        public String artwork_name_en;


        public String artwork_name_ch;
        public String artist_name_ch;
        public String artwork_date;
        public String artwork_dimensions;
        public String artwork_place;
        public int artwork_id;
        /**
         * Typed as Object here, while ArtsImageListBean.DataEntity declares image_ave as a String
         * over otherwise similar fields.
         */
        public Object image_ave;

    }
}
