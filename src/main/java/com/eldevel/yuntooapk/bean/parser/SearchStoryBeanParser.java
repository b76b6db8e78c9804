/*
 * Deserializes a search response string into a SearchStoryResultBean through the inherited gson
 * member, with null as the result for malformed JSON.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.SearchStoryResultBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class SearchStoryBeanParser extends JsonParser<SearchStoryResultBean> {
    @Override
    public SearchStoryResultBean parserJson(String data) {
        SearchStoryResultBean storysListBean = null;
        try {
            storysListBean = gson.fromJson(data, SearchStoryResultBean.class);
        } catch (JsonSyntaxException e) {
            // The syntax error is printed and swallowed, so the null set at the start is what gets
            // returned.
            e.printStackTrace();
        }
        return storysListBean;
    }
}
