/*
 * Wraps a list of exhibition entries, whose type is borrowed from FindListBean, with status and
 * error fields.
 */
package com.eldevel.yuntooapk.bean;

import java.util.List;

public class ExhibitListBean {

    public int success;
    public int error_code;
    public String error_message;
    public List<FindListBean.DataEntity.ExhibitionsEntity> data;


}
