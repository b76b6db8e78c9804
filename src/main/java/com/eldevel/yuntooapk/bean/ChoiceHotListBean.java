/*
 * Holds one response whose data splits into two parts: a hot_story block, itself made of
 * ranking_info and a story_list, and a picture_pick list whose element type comes from
 * EldevelImageListBean. Every nested entity declared here is Serializable, so a whole tree of
 * these can go through Java serialization, subject to the note on picture_pick.
 */
package com.eldevel.yuntooapk.bean;

import java.io.Serializable;
import java.util.List;

public class ChoiceHotListBean implements Serializable {

    public int success;
    public int limit;
    public int offset;
    public int error_code;
    public String error_message;
    public DataEntity data;

    public static class DataEntity implements Serializable {

        public HotStoryEntity hot_story;
        /**
         * Serializing this bean with a non-empty picture_pick also needs
         * EldevelImageListBean.DataEntity to be Serializable at runtime.
         */
        public List<EldevelImageListBean.DataEntity> picture_pick;

        public static class HotStoryEntity implements Serializable {

            public RankingInfoEntity ranking_info;
            public List<StoryListEntity> story_list;

            public static class RankingInfoEntity  implements Serializable{

                public int ranking_id;
                public String ranking_name;
                public int ranking_type;
                public String ranking_description;
            }

            public static class StoryListEntity  implements Serializable{

                public int ranking_id;
                public int item_id;
                public String item_name;
                public String description;
                public String cover;
                public String create_time;
                public int read_count;
                /**
                 * user_id and user_is_pro are Strings in this entity, whereas other beans in this
                 * package declare the same names as int, so values cannot be copied across without
                 * conversion.
                 */
                public String user_id;
                public String user_nickname;
                public String user_avatar;
                public String user_intro;
                public String user_is_pro;
            }
        }

    }
}
