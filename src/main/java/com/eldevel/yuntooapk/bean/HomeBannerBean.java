/*
 * Holds a list of banner records with status and error fields, and overrides toString at both
 * levels so a printed bean shows every field.
 */
package com.eldevel.yuntooapk.bean;

import java.util.List;

public class HomeBannerBean  {

    public int success;
    public int total;
    public int error_code;
    public String error_message;
    public List<DataEntity> data;

    @Override
    public String toString() {
        // error_message is printed without quotes, so a null shows as null, while String fields in
        // DataEntity are wrapped in single quotes; data prints through List.toString, which calls
        // each element's toString, giving for example data=[DataEntity{id=1, ...}].
        return "HomeBannerBean{" +
                "success=" + success +
                ", total=" + total +
                ", error_code=" + error_code +
                ", error_message=" + error_message +
                ", data=" + data +
                '}';
    }

    public static class DataEntity  {

        public int id;
        public int banner_type;
        public int story_id;
        public String story_title;
        public String cover;
        public String gallery_name;
        public String gallery_cover;
        public int sequence;
        public int gallery_id;
        public String ref_url;
        public String intro;
        public String gallery_en_name;

        @Override
        public String toString() {
            // Lists all twelve fields, but not in declaration order: gallery_id comes right after
            // cover, and sequence and gallery_cover come last.
            return "DataEntity{" +
                    "id=" + id +
                    ", banner_type=" + banner_type +
                    ", story_id=" + story_id +
                    ", story_title='" + story_title + '\'' +
                    ", cover='" + cover + '\'' +
                    ", gallery_id=" + gallery_id +
                    ", gallery_name='" + gallery_name + '\'' +
                    ", gallery_en_name='" + gallery_en_name + '\'' +
                    ", ref_url='" + ref_url + '\'' +
                    ", intro='" + intro + '\'' +
                    ", sequence=" + sequence +
                    ", gallery_cover='" + gallery_cover + '\'' +
                    '}';
        }
    }
}
