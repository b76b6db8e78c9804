/*
 * Reads a JSON string into a TagsListBean with Gson, returning null if the JSON has a syntax
 * error.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.TagsListBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class TagsListBeanParser extends JsonParser<TagsListBean> {
    @Override
    public TagsListBean parserJson(String data) {
        TagsListBean tagListBean = null;
        try {
            tagListBean = gson.fromJson(data, TagsListBean.class);
        } catch (JsonSyntaxException e) {
            // The error is swallowed after printing, so a null result marks a failed parse.
            e.printStackTrace();
        }
        return tagListBean;
    }
}
