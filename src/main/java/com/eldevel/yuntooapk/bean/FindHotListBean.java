/*
 * Holds one ranking block: ranking_info describes the ranking, and gallery_list holds its items
 * with name, description, cover and read count.
 */
package com.eldevel.yuntooapk.bean;

import java.util.List;

public class FindHotListBean  {

    public int success;
    public int error_code;
    public String error_message;
    public DataEntity data;

    public static class DataEntity {

        public RankingInfoEntity ranking_info;
        public List<GalleryListEntity> gallery_list;

        /**
         * Has the same fields as ChoiceHotListBean's RankingInfoEntity, but it is a separate,
         * non-Serializable class, so instances of one cannot be assigned to the other.
         */
        public static class RankingInfoEntity {

            public int ranking_id;
            public String ranking_name;
            public int ranking_type;
            public String ranking_description;
        }

        public static class GalleryListEntity {

            public int ranking_id;
            public int item_id;
            public String item_name;
            public String description;
            public String cover;
            public int read_count;
        }
    }
}
