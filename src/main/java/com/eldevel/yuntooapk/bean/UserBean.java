/*
 * Holds a login or registration reply: the status and error fields at the top, with the user's
 * account and profile under data. Its fields are public with no accessors and are read directly.
 */
package com.eldevel.yuntooapk.bean;

/**
 * Login/registration response. success is a String ("1" on success).
 */
public class UserBean {
    public String success;
    public int error_code;
    public String error_message;
    public DataEntity data;

    public static class DataEntity {
        public String user_id;
        public String session_key;
        public String user_nickname;
        public String user_avatar;
        public String user_intro;
        public String user_email;
        public String phone;
        public String is_password_none;
        public String is_band;
    }
}
