/*
 * Stores a list of channel records, each with an id, name, description, style and sequence, plus
 * status and error fields and a total beside the list.
 */
package com.eldevel.yuntooapk.bean;

import java.io.Serializable;
import java.util.List;

public class ChoicePagerBean  implements Serializable{

    public int success;
    public int total;
    public int error_code;
    public String error_message;
    public List<DataEntity> data;

    public static class DataEntity implements Serializable{

        public int channel_id;
        public String channel_name;
        public String channel_description;
        public int style;
        public int sequence;
    }
}
