/*
 * Holds a paged feed where each DataEntity mixes story, gallery, video, subject and image fields,
 * plus ints such as item_type and location whose values are not defined here. Entities can nest:
 * subject_items is a list of the same DataEntity type, and story_image_list holds image entries
 * that each carry a resource description and a professional info block. It only stores values; the
 * one piece of behaviour is a toString on DataEntity.
 */
package com.eldevel.yuntooapk.bean;

import java.util.List;

public class HomeListBeanV2 {

    public int success;
    public int error_code;
    public String error_message;
    public int offset;
    public int limit;
    public List<DataEntity> data;

    public static class DataEntity {
        public String user_avatar;

        @Override
        public String toString() {
            // Prints only seven fields (story_reading_count, story_id, story_title,
            // story_create_time, user_id, gallery_id and gallery_name), so video, subject and
            // image data never appear in the printed form.
            return "DataEntity{" +
                    "story_reading_count=" + story_reading_count +
                    ", story_id=" + story_id +
                    ", story_title='" + story_title + '\'' +
                    ", story_create_time='" + story_create_time + '\'' +
                    ", user_id=" + user_id +
                    ", gallery_id=" + gallery_id +
                    ", gallery_name='" + gallery_name + '\'' +
                    '}';
        }

        public int user_id;
        public int story_id;
        public String story_title;
        public String story_cover_info;
        public String story_create_time;
        public int story_reading_count;
        public int gallery_owner_id;
        public int gallery_id;
        public String gallery_name;
        public String gallery_en_name;
        public String user_nickname;
        public int gallery_category;
        public int user_is_pro;
        public int location;
        public int item_type;
        public String video_md5;
        public String video_url;
        public int video_size;
        public int video_total_time;
        public String video_share_cover_image;
        public int ref_item_id;
        public String subject_url;
        public String activity_url;
        public List<ImageListEntry> story_image_list;
        /**
         * Refers back to DataEntity, so a subject entry can contain further entries; the nesting
         * ends where a subject_items list is null or empty.
         */
        public List<DataEntity> subject_items;
        public String item_title;
        public int item_id;
        public String item_description;
        public String item_cover_url;
        public String gallery_cover;
        public String image_ave;
        public int image_width;
        public int image_height;
        public String update_time;
        public int video_id;
        public String channel_name;
        public String gallery_cover_ave;
        public String gallery_description;
        public String gif_image;
        public String description;
        public String story_tag;

        public static class ImageListEntry {
            public String image_url;
            public String image_ave;
            public int image_width;
            public int image_height;
            public int resource_id;

            public int image_id;
            public int material_id;

            public ResourceDescriptionEntity resource_description;
            public ProfessionalInfoEntity professional_info;

            public static class ResourceDescriptionEntity {
                public int type;
                public String ImageCropRect;
                public String ImageSize;
                public String ImageDescription;
                public String ImageDescriptionFontName;
                /**
                 * ImageDescriptionFontIsBold and ImageDescriptionAlignment are ints here, while
                 * DetailContentBean declares fields with the same names as Strings, so the two
                 * description types cannot be copied field for field.
                 */
                public int ImageDescriptionFontIsBold;
                public int ImageDescriptionAlignment;
                public String ImageDescriptionColor;
                public String ImageDisplayWidthRate;
                public String ImageCropRectRate;
            }

            public static class ProfessionalInfoEntity {
                /**
                 * Separate from resource_description; an ImageListEntry may carry either block,
                 * both or neither, since both start as null.
                 */
                public int production_id;
                public String production_name;
                public String production_create_year;
                public String production_dimensions;
                public String artist_name;
                public String production_category_name;
                public String production_collection_info;
            }
        }
    }
}
