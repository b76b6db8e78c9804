/*
 * Holds the current user's profile reply as plain public fields: a status and error pair and one
 * DataEntity with identity, contact details, counters and pro flags. Posted, draft and inspired
 * story summaries each nest as a count plus a cover string.
 */
package com.eldevel.yuntooapk.bean;

import java.util.List;

public class MyInfoBean {
    public int success;
    public int error_code;
    public String error_message;

    public DataEntity data;


    public static class DataEntity {
        public int user_id;
        public String user_nickname;
        public String user_avatar;
        public String user_email;
        public String user_intro;
        public String is_password_none;
        public int inspired_count;
        public int collected_count;
        public int subscribe_count;
        public int subscribed_count;
        public String phone;
        public int subscribe_gallery_count;
        public int new_message_count;
        public int total_message_count;
        public int user_is_pro;
        public int is_pro;
        public MyPostStoryEntity my_post_story;
        public MyDraftStoryEntity my_draft_story;
        /**
         * my_post_story, my_draft_story and my_inspired_story are objects, while my_collect_story
         * and my_collect_picture are plain ints.
         */
        public int my_collect_story;
        public int my_collect_picture;
        public MyInspiredStoryEntity my_inspired_story;
        public int my_gallery_count;
        public int my_subscribe_count;
        /**
         * Reuses UserInfo.MyInfo.BandInfoEntity, so a change to that class also changes how this
         * list is read.
         */
        public List<UserInfo.MyInfo.BandInfoEntity> band_info;

        public static class MyPostStoryEntity {
            public int post_story_count;
            public String post_story_cover;

        }

        public static class MyDraftStoryEntity {
            public int draft_story_count;
            public String draft_story_cover;

        }

        public static class MyInspiredStoryEntity {
            public int inspired_story_count;
            public String inspired_story_cover;

        }

    }
}
