/*
 * Holds the record for one created comment; unlike the other comment beans it does not implement
 * Serializable, so it cannot be passed where Java serialization is required.
 */
package com.eldevel.yuntooapk.bean;

public class CreateCommentInfoBean  {

    public int success;
    public int error_code;
    public String error_message;
    public DataEntity data;

    public static class DataEntity {

        public int id;
        public int user_id;
        public int story_id;
        public int comment_type;
        public String reply_comment_id;
        public String comment_text;
        public String create_time;
        public int resource_id;
    }
}
