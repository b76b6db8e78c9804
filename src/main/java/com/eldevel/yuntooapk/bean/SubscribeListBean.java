/*
 * Holds one page of subscription entries as plain public fields: status, error and paging
 * counters, plus a server_time string.
 */
package com.eldevel.yuntooapk.bean;

import java.util.List;

public class SubscribeListBean {
    public int success;
    public int error_code;
    public String error_message;
    public int total;
    public int offset;
    public int limit;
    public String server_time;

    public List<DataEntity> data;

    /**
     * Gallery fields such as name, cover and category share one flat type with story fields and
     * user fields, so each row may fill only some of them.
     */
    public static class DataEntity {
        public int id;
        public String name;
        public String en_name;
        public String cover;
        public String description;
        public int category;
        public int owner_id;
        public int user_id;
        public int story_id;
        public String story_title;
        public String story_create_time;
        public String story_update_time;
        public String user_nickname;
        public String user_email;
        public String user_avatar;
        public String user_intro;
        public int user_is_pro;

    }
}
