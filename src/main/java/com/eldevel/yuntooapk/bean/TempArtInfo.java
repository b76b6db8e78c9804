/*
 * Holds a list of gallery rows as plain public fields next to a status and error pair.
 */
package com.eldevel.yuntooapk.bean;

import java.util.List;

public class TempArtInfo {
    public int success;
    public int error_code;
    public String error_message;

    public List<DataEntity> data;

    public static class DataEntity {
        public int gallery_id;
        public String gallery_name;
        public String gallery_en_name;
        public String gallery_cover;
        public String gallery_description;
        public int gallery_category;
        public int gallery_owner_id;

        /**
         * Typed as Object, so whatever the parser puts here must be checked or cast before use.
         */
        public Object image_ave;
        public int location;
        public int index_type;

    }
}
