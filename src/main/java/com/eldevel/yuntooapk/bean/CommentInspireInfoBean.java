/*
 * Holds the record for one comment's inspired count, with update time and user id, under the usual
 * status and error fields; both classes are Serializable.
 */
package com.eldevel.yuntooapk.bean;

import java.io.Serializable;

public class CommentInspireInfoBean  implements Serializable {

    public int success;
    public int error_code;
    public String error_message;
    public DataEntity data;

    public static class DataEntity  implements Serializable {

        public int comment_id;
        public int inspired_count;
        public String update_time;
        public int user_id;
    }
}
