/*
 * Turns a JSON string into a StoryStatisticsInfoBean with the inherited gson member and returns
 * null when the text cannot be parsed as that type.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.StoryStatisticsInfoBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class StoryStatisticsInfoParser extends JsonParser<StoryStatisticsInfoBean> {
    @Override
    public StoryStatisticsInfoBean parserJson(String data) {
        StoryStatisticsInfoBean storysListBean = null;
        try {
            storysListBean = gson.fromJson(data, StoryStatisticsInfoBean.class);
        } catch (JsonSyntaxException e) {
            // The failure is printed, not rethrown, so the variable keeps its initial null.
            e.printStackTrace();
        }
        return storysListBean;
    }
}
