/*
 * Turns the JSON text of a reply into a HotTopicListBean with the gson that JsonParser provides;
 * malformed JSON is printed and yields null, so callers must check.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.HotTopicListBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class HotTopicListBeanParser extends JsonParser<HotTopicListBean> {
	@Override
	public HotTopicListBean parserJson(String data) {
		HotTopicListBean bean = null;
		try {
			bean = gson.fromJson(data, HotTopicListBean.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
