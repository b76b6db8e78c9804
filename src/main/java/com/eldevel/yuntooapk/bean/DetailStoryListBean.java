/*
 * Holds a story's id, title and cover alongside status fields, with story_id kept as a String.
 */
package com.eldevel.yuntooapk.bean;

public class DetailStoryListBean {

    public int success;
    public int error_code;
    public String error_message;
    public String story_id;
    public String story_title;
    public String story_cover;

}
