/*
 * Deserializes a JSON string into a TopicDetailBean with Gson and yields null for malformed input.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.TopicDetailBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class TopicDetailsBeanParser extends JsonParser<TopicDetailBean> {

	@Override
	public TopicDetailBean parserJson(String data) {
		TopicDetailBean topicDetailBean = null;
		try {
			topicDetailBean = gson.fromJson(data, TopicDetailBean.class);
		} catch (JsonSyntaxException e) {
			// Only the stack trace is printed, so callers see a null return rather than an
			// exception.
			e.printStackTrace();
		}
		return topicDetailBean;
	}
}
