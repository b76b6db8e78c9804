/*
 * Holds one page of gallery search hits as plain public fields. It keeps both offset and start
 * and, unlike most beans here, has no error_code or error_message.
 */
package com.eldevel.yuntooapk.bean;

import java.util.List;

public class SearchGalleryResultBean {
    public int total;
    public int offset;
    public int start;
    public int limit;
    public int success;

    public List<DataEntity> data;
    public static class DataEntity {
        public int id;
        public String name;
        public String en_name;
        public String cover;
        public String description;
        public int category;
        public int owner_id;
        public int inspired_count;
        public int subscribed_count;
        public int gallery_read_count;
        public boolean is_subscribed_gallery;
        /**
         * Owner fields and user fields sit side by side, each with its own pro flag: owner_is_pro
         * and user_is_pro, both ints.
         */
        public boolean is_subscribed_user;
        public String image_ave;
        public String owner_nickname;
        public String owner_avatar;
        public String owner_intro;
        public int owner_is_pro;
        public String user_nickname;
        public String user_avatar;
        public int user_is_pro;
        public int user_id;

    }
}
