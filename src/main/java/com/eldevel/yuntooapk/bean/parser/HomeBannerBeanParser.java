/*
 * Turns the JSON text of a reply into a HomeBannerBean with the gson from JsonParser; malformed
 * JSON is printed and yields null, so callers must check.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.HomeBannerBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class HomeBannerBeanParser extends JsonParser<HomeBannerBean> {
	@Override
	public HomeBannerBean parserJson(String data) {
		HomeBannerBean bean = null;
		try {
			bean = gson.fromJson(data, HomeBannerBean.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
