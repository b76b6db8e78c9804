/*
 * Holds a list of banner records with story, gallery and link fields plus a sequence. DataEntity
 * declares the same twelve fields as HomeBannerBean.DataEntity but has no toString override, so it
 * prints in the default Object form.
 */
package com.eldevel.yuntooapk.bean;

import java.util.List;

public class FindHotBannerBean {

    public int success;
    public int total;
    public int error_code;
    public String error_message;
    public List<DataEntity> data;

    public static class DataEntity {

        public int id;
        public int banner_type;
        public int story_id;
        public String story_title;
        public String cover;
        public String gallery_name;
        public String gallery_cover;
        public int sequence;
        public int gallery_id;
        public String ref_url;
        public String intro;
        public String gallery_en_name;
    }
}
