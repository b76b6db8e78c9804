/*
 * Holds a status and error pair plus a list of tag_name strings, each wrapped in a DataEntity.
 */
package com.eldevel.yuntooapk.bean;

import java.util.List;

public class SearchPlanListBean {
    public int success;
    public int error_code;
    public String error_message;

    public List<DataEntity> data;

    public static class DataEntity {
        public String tag_name;
    }
}
