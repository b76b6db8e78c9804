/*
 * Wraps one FindListBean.DataEntity.SubjectsEntity with a status and error pair.
 */
package com.eldevel.yuntooapk.bean;

public class TopicDetailBean {
    public int success;
    public int error_code;
    public String error_message;
    public FindListBean.DataEntity.SubjectsEntity data;
}
