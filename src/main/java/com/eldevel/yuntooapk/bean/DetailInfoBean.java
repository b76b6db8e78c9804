/*
 * Describes one story in full: status and error fields wrap a DataEntity with story text, counts,
 * author, gallery and subscription flags, a list of inspired users and a list of recommended
 * stories. Only InspiredUserListEntity has behaviour. It implements Parcelable by writing its six
 * fields to a Parcel in a fixed order and reading them back in the same order through its
 * protected constructor, which CREATOR calls.
 */
package com.eldevel.yuntooapk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 故事详情
 */

public class DetailInfoBean {

    public int success;
    public int error_code;
    public String error_message;
    public DataEntity data;

    public static class DataEntity {
        public String story_resource;
        public String video_share_cover_image;
        public String channel_name;
        public int story_id;
        public String story_title;
        public String story_desc;
        public String story_cover;
        public String story_cover_url;
        public String story_new_cover;
        public String story_details;
        public String story_ref_info;
        public String user_avatar;
        public String story_tag;
        public String story_location;
        public String story_create_time;
        public int story_reading_count;
        public int story_shared_count;
        public int story_inspired_count;
        public int status;
        public int user_id;
        public String user_nickname;
        public String user_intro;
        public int user_is_pro;
        public String story_cover_info;

        public boolean is_subscribed_gallery;
        public boolean is_subscribed_user;
        public int gallery_id;
        public String gallery_name;
        public String gallery_cover;
        public int story_collected_count;
        public boolean is_collected;
        public String gallery_en_name;
        public boolean story_inspired;

        public List<InspiredUserListEntity> inspired_user_list;

        /**
         * Parcelable, so these entries can go through Android Parcel machinery; the enclosing
         * beans are neither Parcelable nor Serializable.
         */
        public static class InspiredUserListEntity implements Parcelable {

            public int user_id;
            public String user_nickname;
            public String user_avatar;
            public String user_intro;
            public String user_email;
            public int user_is_pro;

            /**
             * The Parcelable contract requires a public static CREATOR field; createFromParcel
             * delegates to the Parcel constructor, and newArray only allocates an array of the
             * given size.
             */
            public static final Creator<InspiredUserListEntity> CREATOR = new Creator<InspiredUserListEntity>() {
                @Override
                public InspiredUserListEntity createFromParcel(Parcel in) {
                    return new InspiredUserListEntity(in);
                }

                @Override
                public InspiredUserListEntity[] newArray(int size) {
                    return new InspiredUserListEntity[size];
                }
            };

            @Override
            public int describeContents() {
                // Zero reports that the written data contains no file descriptors.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The write order must stay int, four Strings, int to match the reads in the
                // Parcel constructor; for example, user_id 7 is written first and read back first,
                // and swapping two lines here without swapping them there shifts every later
                // field.
                dest.writeInt(this.user_id);
                dest.writeString(this.user_nickname);
                dest.writeString(this.user_avatar);
                dest.writeString(this.user_intro);
                dest.writeString(this.user_email);
                dest.writeInt(this.user_is_pro);
            }

            /**
             * A no-argument constructor kept alongside the Parcel one, so instances can also be
             * built empty with every field at its default.
             */
            public InspiredUserListEntity() {
            }

            protected InspiredUserListEntity(Parcel in) {
                this.user_id = in.readInt();
                this.user_nickname = in.readString();
                this.user_avatar = in.readString();
                this.user_intro = in.readString();
                this.user_email = in.readString();
                this.user_is_pro = in.readInt();
            }
        }


        /**
         * Element type is DetailStoryListBean, which carries its own status fields as well as
         * story id, title and cover.
         */
        public List<DetailStoryListBean> recommend_story_list;
        public int recommend_story_count;
    }

}
