/*
 * Holds a list of comments where each comment carries its own nested reply_comment_list, so the
 * data is two levels deep and every level implements Serializable.
 */
package com.eldevel.yuntooapk.bean;

import java.io.Serializable;
import java.util.List;

public class CommentListBean implements Serializable{

    public int success;
    public int error_code;
    public String error_message;
    public int total;
    public List<DataEntity> data;

    public static class DataEntity implements Serializable{

        public int id;
        public int user_id;
        public String user_email;
        public int resource_id;
        public int comment_type;
        public String comment_text;
        public String create_time;
        public int inspired_count;
        public String user_avatar;
        public boolean is_inspired_comment;
        public int story_id;
        /**
         * Named is_pro here, while the reply entries below declare an int field named user_is_pro.
         */
        public int is_pro;
        public String user_nickname;

        public String user_intro;

        /**
         * Null until assigned, so code iterating replies must handle both null and an empty list.
         */
        public List<ReplyCommentListEntity> reply_comment_list;

        public static class ReplyCommentListEntity  implements Serializable{

            public int id;
            /**
             * reply_comment_id is an int here, whereas CreateCommentInfoBean declares a field of
             * the same name as a String.
             */
            public int reply_comment_id;
            public int resource_id;
            public int comment_type;
            public String comment_text;
            public int user_id;
            public String user_email;
            public String user_nickname;
            public String user_avatar;
            public String create_time;
            public int inspired_count;
            public boolean is_inspired_comment;

            public int user_is_pro;
            public String user_intro;
        }
    }
}
