/*
 * Holds a topic's items as plain public fields. data is declared as an ArrayList of Data rows
 * rather than a List, next to a status and error pair.
 */
package com.eldevel.yuntooapk.bean;

import java.util.ArrayList;

public class TopicDetailListBean {
    public int success;
    public int error_code;
    public String error_message;
    public ArrayList<Data> data;


    public static class Data{
        public int id;
        public String story_title;

        public int subject_id;
        /**
         * item_category and item_sub_category are plain ints, and nothing here names their values.
         */
        public int item_category;
        public int item_ref_id;

        public String item_subject_desc;
        public String item_ref_cover;
        public String item_ref_desc;
        public String item_ref_text_intro;
        public String item_ref_name;
        public int item_sub_category;
        public String description;
        public String item_ref_name_cn;
        public String activity_url;


    }
}
