/*
 * Holds one response whose data groups two lists, subjects and exhibitions. Both element types are
 * reused elsewhere in the package, SubjectsEntity by HotTopicListBean and ExhibitionsEntity by
 * ExhibitListBean, so changing their fields changes those beans too.
 */
package com.eldevel.yuntooapk.bean;

import java.util.List;

public class FindListBean {

    public int success;
    public int error_code;
    public String error_message;
    public DataEntity data;

    public static class DataEntity {
        public List<SubjectsEntity> subjects;
        public List<ExhibitionsEntity> exhibitions;

        public static class SubjectsEntity {

            public int id;
            public String subject_name;
            public String description;
            public String url;
            public String cover;
            public int read_count;
            public int sequence;
            public String activity_url;
            public String update_time;
        }

        public static class ExhibitionsEntity {
            /**
             * story_id is a String here while exhibition_ref_story_id is an int, so comparing them
             * needs a conversion.
             */
            public String story_id;
            public String image_ave;
            public String gallery_name;
            public String gallery_cover;
            public int exhibition_id;
            public String exhibition_title;
            public String exhibition_cover;
            public String exhibition_intro;
            public String exhibition_start_time;
            public String exhibition_end_time;
            public String exhibition_location;
            public int exhibition_sequence;
            public int exhibition_ref_story_id;
        }
    }
}
