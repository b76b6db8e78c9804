/*
 * Converts a JSON string into a TopicDetailListBean through Gson, giving null when the JSON is
 * malformed.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.TopicDetailListBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class TopicDetailsListBeanParser extends JsonParser<TopicDetailListBean> {

	@Override
	public TopicDetailListBean parserJson(String data) {
		TopicDetailListBean topicListBean = null;
		try {
			topicListBean = gson.fromJson(data, TopicDetailListBean.class);
		} catch (JsonSyntaxException e) {
			// The exception stops here, so the initial null is returned whenever parsing fails.
			e.printStackTrace();
		}
		return topicListBean;
    }
}
