/*
 * Converts a JSON string into a StartADInfoBean with Gson and returns null if parsing hits a
 * syntax error.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.StartADInfoBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class StartInfoBeanParser extends JsonParser<StartADInfoBean> {

    @Override
    public StartADInfoBean parserJson(String data) {
        StartADInfoBean bean = null;
        try {
            bean = gson.fromJson(data, StartADInfoBean.class);
        } catch (JsonSyntaxException e) {
            // The exception is swallowed here, so callers must treat a null bean as a failed
            // parse.
            e.printStackTrace();
        }
        return bean;
    }
}
