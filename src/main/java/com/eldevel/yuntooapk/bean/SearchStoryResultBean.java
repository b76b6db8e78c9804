/*
 * Holds one page of story search hits as plain public fields: status, error, and paging by start,
 * total and limit, around DataEntity rows.
 */
package com.eldevel.yuntooapk.bean;

import java.util.List;

public class SearchStoryResultBean {
    public int total;
    public int start;
    public int limit;
    public int success;
    public int error_code;
    public String error_message;

    public List<DataEntity> data;

    /**
     * Each row combines the story's counters and text with its author's user_ fields, plus the
     * boolean flags story_inspired, is_collected and is_subscribed_user.
     */
    public static class DataEntity {
        public int story_id;
        public String story_title;
        public String story_cover;
        public String story_new_cover;
        public String story_resource;
        public String story_details;
        public int status;
        public int story_inspired_count;
        public int story_reading_count;
        public int story_collected_count;
        public String story_create_time;
        public String story_location;
        public boolean story_inspired;
        public int story_shared_count;
        public int user_id;
        public String user_nickname;
        public String user_avatar;
        public int user_is_pro;
        public boolean is_collected;
        public boolean is_subscribed_user;
        public String activity_url;

    }
}
