/*
 * Collects state values for a story and its gallery: ids, titles, ints such as inspir, collect,
 * subscrib and height, a list of resource entries and a list of image position entries; it only
 * stores values.
 */
package com.eldevel.yuntooapk.bean;

import java.util.List;

public class DetailInfoStateBean {
    public String gelleryEnName;
    public int userId;
    /**
     * id and storyId are Strings, while userId and galleryId are ints.
     */
    public String id;
    public String userNickname;
    public String storyTitle;
    public String storyCover;
    public String storyId;
    public String galleryTitle;
    public String gelleryDescription;
    public int inspir;
    public int collect;
    public int subscrib;
    public String isDomLoad;
    public int height;
    public int galleryId;
    public int hasVideo;
    public int screenHeight;
    public List<ResourceEntity> resource;
    public List<ImgsInitPostEntity> imgsInitPost;

    public static class ResourceEntity{
        public String type;
        public int status;

    }
    public static class ImgsInitPostEntity{
        public int position;
        public int originY;
        public String image_url;
        public int sizeHeight;

        /**
         * Sets position, image_url and sizeHeight; originY is not a parameter and stays 0 until
         * assigned, and there is no no-argument constructor.
         */
        public ImgsInitPostEntity(int position, String image_url, int sizeHeight) {
            this.position = position;
            this.image_url = image_url;
            this.sizeHeight = sizeHeight;
        }
    }

}
