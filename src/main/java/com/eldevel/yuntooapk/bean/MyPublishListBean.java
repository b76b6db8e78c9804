/*
 * Holds one page of published stories as plain public fields. Unlike most list beans here, its
 * paging uses start rather than offset, next to total and limit.
 */
package com.eldevel.yuntooapk.bean;

import java.util.List;

public class MyPublishListBean {
    public int success;
    public int error_code;
    public String error_message;
    public int total;
    public int start;
    public int limit;

    public List<DataEntity> data;


    public static class DataEntity {
        public int user_id;
        public int story_id;
        public String story_title;
        public String story_cover;
        public String story_new_cover;
        public int scroll;
        public int status;
        public int story_reading_count;
        public String story_location;
        public int story_inspired_count;
        public boolean story_inspired;
        public String story_create_time;

    }
}
