/*
 * Holds one page of pager entries as plain public fields. Each DataEntity row is an image with
 * artist and artwork names, an inf_flag, show and end time strings, and a description.
 */
package com.eldevel.yuntooapk.bean;

import java.util.List;

public class StartViewPagerListBean {
    public int success;
    public int error_code;
    public String error_message;
    public int total;
    public int offset;
    public int limit;

    public List<DataEntity> data;

    public static class DataEntity {
        public int image_id;
        public String image_url;
        public String artist_name;
        public String artwork_name;
        public boolean inf_flag;
        public String show_time;
        public String end_time;
        public String description;

    }
}
