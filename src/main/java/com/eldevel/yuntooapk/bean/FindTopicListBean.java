/*
 * Holds a paged list of topic records with id, name, description, url, cover, read count and
 * sequence. Its DataEntity is a separate class from FindListBean's SubjectsEntity and lacks
 * activity_url and update_time.
 */
package com.eldevel.yuntooapk.bean;

import java.util.List;

public class FindTopicListBean {

    public int success;
    public int total;
    public int limit;
    public int offset;
    public int error_code;
    public String error_message;
    public List<DataEntity> data;

    public static class DataEntity {

        public int id;
        public String subject_name;
        public String description;
        public String url;
        public String cover;
        public int read_count;
        public int sequence;
    }
}
