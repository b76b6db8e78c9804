/*
 * Turns the JSON text of a reply into a FindTopicListBean with the gson that JsonParser provides;
 * malformed JSON is printed and yields null, so callers must check.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.FindTopicListBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class FindTopicListBeanParser extends JsonParser<FindTopicListBean> {
	@Override
	public FindTopicListBean parserJson(String data) {
		FindTopicListBean bean = null;
		try {
			bean = gson.fromJson(data, FindTopicListBean.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
