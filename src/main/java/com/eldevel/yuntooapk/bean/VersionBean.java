/*
 * Holds the reply that describes the newest app version: a status, error fields, and under data
 * the version string, its download url and the update notes. Only success and data can be read
 * from outside, since the error fields have no getters.
 */
package com.eldevel.yuntooapk.bean;

/**
 * Latest app version response.
 */
public class VersionBean {
    private int success;
    private int error_code;
    private String error_message;
    private DataBean data;

    public int getSuccess() {
        return success;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String version;
        private String download_url;
        private String update_intro;

        public String getVersion() {
            return version;
        }

        public String getDownload_url() {
            return download_url;
        }

        public String getUpdate_intro() {
            return update_intro;
        }
    }
}
