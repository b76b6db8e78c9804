/*
 * Holds a story's reading, sharing, inspired, collected and comment counts plus two flags, under
 * status and error fields.
 */
package com.eldevel.yuntooapk.bean;

import java.util.List;

public class DetailCountInfoBean {

    public int success;
    public int error_code;
    public String error_message;
    public DataEntity data;

    public static class DataEntity {

        public int story_id;
        public int story_reading_count;
        public int story_shared_count;
        public int story_inspired_count;
        public int story_collected_count;
        public boolean is_collected;
        public boolean story_inspired;
        public int story_comment_count;
        /**
         * Reuses the Parcelable InspiredUserListEntity from DetailInfoBean, so both beans share
         * one user type.
         */
        public List<DetailInfoBean.DataEntity.InspiredUserListEntity> inspired_user_list;

    }
}
