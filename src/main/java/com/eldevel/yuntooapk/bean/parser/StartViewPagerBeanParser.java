/*
 * Parses a JSON string into a StartViewPagerListBean via Gson, returning null instead of throwing
 * when the JSON is malformed.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.StartViewPagerListBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class StartViewPagerBeanParser extends JsonParser<StartViewPagerListBean> {

    @Override
    public StartViewPagerListBean parserJson(String data) {
        StartViewPagerListBean bean = null;
        try {
            bean = gson.fromJson(data, StartViewPagerListBean.class);
        } catch (JsonSyntaxException e) {
            // Only JsonSyntaxException is caught; any other Gson exception still reaches the
            // caller.
            e.printStackTrace();
        }
        return bean;
    }
}
