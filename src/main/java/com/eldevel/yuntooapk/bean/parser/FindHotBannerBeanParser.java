/*
 * Turns the JSON text of a reply into a FindHotBannerBean with the gson that JsonParser provides;
 * malformed JSON is printed and yields null, so callers must check.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.FindHotBannerBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class FindHotBannerBeanParser extends JsonParser<FindHotBannerBean> {
	@Override
	public FindHotBannerBean parserJson(String data) {
		FindHotBannerBean bean = null;
		try {
			bean = gson.fromJson(data, FindHotBannerBean.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
