/*
 * Holds one story's counters as plain public fields: a single DataEntity with reading, inspired,
 * collected, shared and comment counts, two boolean flags and a list of inspired users.
 */
package com.eldevel.yuntooapk.bean;

import java.util.List;

public class StoryStatisticsInfoBean {
    public int success;
    public int error_code;
    public String error_message;

    public DataEntity data;

    public static class DataEntity {
        public int story_id;
        public int story_reading_count;
        public int story_inspired_count;
        public boolean story_inspired;
        public int story_collected_count;
        public boolean is_collected;
        public int story_shared_count;
        public int story_comment_count;

        public List<InspiredUserListEntity> inspired_user_list;

        /**
         * A type local to this bean, separate from the InspiredUserListEntity nested in
         * DetailInfoBean, so the two are not interchangeable.
         */
        public static class InspiredUserListEntity {
            public int user_id;
            public String user_nickname;
            public String user_email;
            public String user_avatar;
            public String user_intro;
            public int is_pro;

        }
    }
}
