/*
 * Holds groups of subject entries, each with a groupId.
 */
package com.eldevel.yuntooapk.bean;

import java.util.List;

public class HotTopicListBean {

    public int success;
    public int error_code;
    public String error_message;
    public List<Data> data;

    /**
     * Not static, so each Data needs an enclosing HotTopicListBean instance to be created.
     */
    public class Data {

        public int groupId;
        public List<FindListBean.DataEntity.SubjectsEntity> items;

    }
}
