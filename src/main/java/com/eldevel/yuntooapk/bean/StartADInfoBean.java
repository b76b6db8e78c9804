/*
 * Holds a list of DataEntity ad entries, each with an id, name, image URL and show and end times,
 * plus a status and error pair.
 */
package com.eldevel.yuntooapk.bean;

import java.util.List;

public class StartADInfoBean {
    public int success;
    public int error_code;
    public String error_message;

    public List<DataEntity> data;

    /**
     * Prints data through List.toString, which calls each DataEntity's own toString, so the whole
     * list appears in one string. A null list prints as null.
     */
    @Override public String toString() {
        return "StartADInfoBean{" +
                "success=" + success +
                ", error_code=" + error_code +
                ", error_message='" + error_message + '\'' +
                ", data=" + data +
                '}';
    }

    public static class DataEntity {
        public int id;
        public String name;
        public String image_url;

        public String show_time;
        public String end_time;

        /**
         * Quotes the string fields but not id, so a null name prints as 'null' inside quotes.
         */
        @Override public String toString() {
            return "DataEntity{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", image_url='" + image_url + '\'' +
                    ", show_time='" + show_time + '\'' +
                    ", end_time='" + end_time + '\'' +
                    '}';
        }
    }
}
