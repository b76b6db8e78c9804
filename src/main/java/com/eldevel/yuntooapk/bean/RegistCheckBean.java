/*
 * Holds a registration check reply: status and error values, a ResultEntity with a single exist
 * int, and a UserEntity with nickname and email.
 */
package com.eldevel.yuntooapk.bean;

public class RegistCheckBean {
    public int success;
    public int error_code;
    public String error_message;
    public ResultEntity result;
    public UserEntity user;

    public static class ResultEntity {
        public int exist;
    }

    public static class UserEntity {
        public String user_nickname;
        public String user_email;
    }
}
