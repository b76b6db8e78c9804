/*
 * Turns the JSON text of a reply into an ArtsInfoBean with the gson from JsonParser; malformed
 * JSON is printed and yields null, so callers must check.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.ArtsInfoBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class ArtsInfoBeanParser extends JsonParser<ArtsInfoBean> {
	@Override
	public ArtsInfoBean parserJson(String data) {
		ArtsInfoBean bean = null;
		try {
			bean = gson.fromJson(data, ArtsInfoBean.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
