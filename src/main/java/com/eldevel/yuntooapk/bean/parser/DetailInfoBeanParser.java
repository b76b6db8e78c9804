/*
 * Turns the JSON text of a reply into a DetailInfoBean with the gson from JsonParser; malformed
 * JSON is printed and yields null, so callers must check.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.DetailInfoBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class DetailInfoBeanParser extends JsonParser<DetailInfoBean> {
	@Override
	public DetailInfoBean parserJson(String data) {
		DetailInfoBean bean = null;
		try {
			bean = gson.fromJson(data, DetailInfoBean.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
