/*
 * Holds only a success flag and a list of tag name and image URL pairs.
 */
package com.eldevel.yuntooapk.bean;

import java.util.List;

public class FindArtsHeadGridListBean {

    public int success;
    public List<DataEntity> data;

    public static class DataEntity {

        public String tag_name;
        public String image_url;
    }
}
