/*
 * Holds one page of image results as plain public fields: a status and error pair, the paging
 * counters total, offset and limit, and a list of DataEntity items.
 */
package com.eldevel.yuntooapk.bean;

import java.util.List;

public class EldevelImageListBean {

    public int success;
    public int error_code;
    public String error_message;
    public int total;
    public int offset;
    public int limit;

    public List<DataEntity> data;

    public static class DataEntity implements Cloneable {
        public int picture_id;
        public int image_id;
        public String image_url;
        public int image_width;
        public int image_height;
        public String image_ave;
        public String db_ref_info;
        public String picture_intro;
        public String picture_ref_url;
        public String picture_ref_info;
        public boolean is_collected;
        public String tag_list;
        public String pro_tag_list;

        public String update_time;
        public String time_stamp;

        /**
         * Returns a shallow field-by-field copy through Object.clone. The declared exception
         * cannot occur because the class implements Cloneable, but callers must still catch it.
         */
        public DataEntity copy() throws CloneNotSupportedException {
            return (DataEntity) clone();
        }

    }


}
