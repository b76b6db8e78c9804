/*
 * Carries a paged list of story summaries, with status, paging and error fields on the outer bean
 * and one DataEntity per story; it only stores values.
 */
package com.eldevel.yuntooapk.bean;

import java.io.Serializable;
import java.util.List;

public class ArtsStoryListBean implements Serializable {

    public int success;
    public int total;
    public int limit;
    public int offset;
    /**
     * start sits beside limit and offset here, unlike ArtsImageListBean, which has only limit and
     * offset.
     */
    public int start;
    public int error_code;
    public String error_message;
    public List<DataEntity> data;

    public static class DataEntity implements Serializable {

        public int story_id;
        public String story_title;
        public String story_desc;
        public String story_cover;
        public String story_new_cover;
        public String story_location;
        public String story_create_time;
        public int story_reading_count;
        public int story_shared_count;
        public int story_inspired_count;
        public String story_cover_info;
        public int user_id;
        public String activity_url;
        public String user_nickname;
        public int user_is_pro;
        public String user_avatar;
        public int status;
        public String story_cover_url;
        /**
         * A boolean, while the neighbouring counts are ints; it stays false until set.
         */
        public boolean story_inspired;
        public int scroll;
    }
}
