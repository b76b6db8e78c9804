/*
 * Holds one page of picture tags as plain public fields. Each DataEntity gives an id, names with
 * _ch and _en suffixes, a cover and an is_subscribed flag.
 */
package com.eldevel.yuntooapk.bean;

import java.util.List;

public class TagsListBean {

    public int success;
    public int error_code;
    public String error_message;
    public int total;
    public int offset;
    public int limit;

    public List<DataEntity> data;

    public static class DataEntity {
        public int picture_tag_id;
        public String picture_tag_name_ch;
        public String picture_tag_name_en;
        public String picture_tag_cover;
        public boolean is_subscribed;

    }
}
