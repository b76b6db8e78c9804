/*
 * Holds one page of gallery entries as plain public fields: a status and error pair, paging
 * counters, and DataEntity rows giving each gallery's identity, cover, owner and counts.
 */
package com.eldevel.yuntooapk.bean;

import java.util.List;

public class MyArtsListBean {
    public int success;
    public int error_code;
    public String error_message;
    public int total;
    public int offset;
    public int limit;

    public List<DataEntity> data;


    public static class DataEntity {
        public int id;
        public String name;
        public String en_name;
        public String cover;
        public String description;
        public int category;
        public int owner_id;
        public int inspired_count;
        public int subscribed_count;
        public int gallery_story_count;
        public int gallery_read_count;

    }
}
