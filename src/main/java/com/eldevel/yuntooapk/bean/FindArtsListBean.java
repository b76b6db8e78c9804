/*
 * Holds a paged list of gallery records, each carrying a nested story_list of story summaries.
 */
package com.eldevel.yuntooapk.bean;

import java.util.List;

public class FindArtsListBean {

    public int success;
    public int error_code;
    public String error_message;
    public int limit;
    public int offset;
    public List<DataEntity> data;

    public static class DataEntity {

        public int id;
        public int category;
        public int owner_id;
        public int gallery_read_count;
        public String name;
        public String en_name;
        public String cover;
        public String description;
        /**
         * Declared as Object rather than String, so code reading it must check the runtime type
         * before casting.
         */
        public Object image_ave;
        public List<StoryListEntity> story_list;

        public static class StoryListEntity {

            public int user_id;
            /**
             * These story fields are a subset of those in ArtsStoryListBean.DataEntity.
             */
            public int story_id;
            public String story_cover;
            public String story_new_cover;
            public String story_title;
            public String story_create_time;
        }
    }
}
