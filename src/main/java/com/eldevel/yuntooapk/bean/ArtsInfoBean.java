/*
 * Holds a single detail record under status and error fields, using public fields and no
 * behaviour.
 */
package com.eldevel.yuntooapk.bean;

import java.io.Serializable;

public class ArtsInfoBean implements Serializable {

    public int success;
    public int error_code;
    public String error_message;
    /**
     * A single DataEntity rather than a list; it stays null until assigned, so readers must check
     * it before reading nested fields.
     */
    public DataEntity data;

    /**
     * Serializable like the outer class, which the outer bean needs because data is a
     * non-transient field of this type.
     */
    public static class DataEntity implements Serializable {

        public int id;
        public int category;
        public int user_id;
        public int gallery_read_count;
        public String name;
        public String en_name;
        public String user_nickname;
        public String user_avatar;
        public String user_intro;
        public String cover;
        public String description;
        public int user_is_pro;
        public int owner_id;
        public String owner_nickname;
        public String owner_avatar;
        public String owner_intro;
        public int owner_is_pro;
        public int story_reading_count;
        public int inspired_count;
        public boolean is_subscribed_gallery;
        public boolean is_subscribed_user;
        public boolean has_artwork;
    }
}
