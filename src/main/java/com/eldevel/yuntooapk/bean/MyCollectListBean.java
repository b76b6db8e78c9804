/*
 * Holds one page of collected items as plain public fields: status and error values, the paging
 * counters total, offset and limit, and a list of DataEntity rows.
 */
package com.eldevel.yuntooapk.bean;

import java.util.List;

public class MyCollectListBean {
    public int success;
    public int error_code;
    public String error_message;
    public int total;
    public int offset;
    public int limit;

    public List<DataEntity> data;

    /**
     * One flat row type carries two groups of fields, story ones with the story_ prefix and
     * picture ones such as picture_id and the image_ fields. item_type sits beside both groups, so
     * code reading a row must check which group is filled.
     */
    public static class DataEntity {
        public int item_id;
        public int item_type;
        public int user_id;
        public String user_nickname;
        public String user_avatar;
        public int story_id;
        public String story_title;
        public String story_cover;
        public String story_new_cover;
        public int story_reading_count;
        public String story_location;
        public int story_inspired_count;
        public boolean story_inspired;
        public boolean is_collected;
        public String story_create_time;
        public String update_time;
        public String activity_url;
        public int picture_id;
        public String story_cover_url;
        public String story_cover_info;
        public String picture_ref_url;
        public String picture_ref_info;
        public String picture_intro;
        public String description;
        public String db_ref_info;
        public int image_id;
        public int image_width;
        public int image_height;
        public String image_ave;
        public String image_url;

    }
}
