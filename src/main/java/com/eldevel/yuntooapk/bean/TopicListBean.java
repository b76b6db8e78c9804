/*
 * Wraps a list of FindListBean.DataEntity.SubjectsEntity with a status and error pair.
 */
package com.eldevel.yuntooapk.bean;

import java.util.List;

public class TopicListBean {
    public int success;
    public int error_code;
    public String error_message;
    public List<FindListBean.DataEntity.SubjectsEntity> data;

}
