/*
 * Holds one page of messages as plain public fields: status, error and paging counters, plus a
 * server_time string, around the DataEntity list.
 */
package com.eldevel.yuntooapk.bean;

import java.util.List;

public class MyMessageListBean {
    public int success;
    public int error_code;
    public String error_message;
    public int total;
    public int offset;
    public int limit;
    public String server_time;

    public List<DataEntity> data;

    public static class DataEntity {
        public int message_type;
        public int user_id;
        public int user_count;
        public String user_nickname;
        public String user_avatar;
        public int is_pro;
        public int story_id;
        public String story_title;
        public int gallery_id;
        public String gallery_title;
        public String message_text;
        public String comment_text;
        public int comment_id;
        public int is_new;
        public String update_time;

        /**
         * Users grouped into one message. user_count is a separate int, and nothing here ties it
         * to this list's size.
         */
        public List<UserArrayEntity> user_array;

        public static class UserArrayEntity {
            public int user_id;
            public String user_nickname;
            public String user_avatar;
            public int is_pro;

        }
    }
}
