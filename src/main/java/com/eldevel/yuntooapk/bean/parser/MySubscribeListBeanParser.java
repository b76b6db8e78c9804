/*
 * Turns the JSON text of a reply into a SubscribeListBean with the gson that JsonParser provides;
 * malformed JSON is printed and yields null, so callers must check.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.SubscribeListBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class MySubscribeListBeanParser extends JsonParser<SubscribeListBean> {
	@Override
	public SubscribeListBean parserJson(String data) {
		SubscribeListBean bean = null;
		try {
			bean = gson.fromJson(data, SubscribeListBean.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
