/*
 * Parses a JSON string into a TopicListBean with Gson and returns null on a syntax error.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.TopicListBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class TopicListBeanParser extends JsonParser<TopicListBean> {
	@Override
	public TopicListBean parserJson(String data) {
		TopicListBean topicListBean = null;
		try {
			topicListBean = gson.fromJson(data, TopicListBean.class);
		} catch (JsonSyntaxException e) {
			// The error is printed and swallowed, so callers must test the result for null.
			e.printStackTrace();
		}
		return topicListBean;
	}
}
