/*
 * Turns the JSON text of a reply into an ArtsStoryListBean with the gson that JsonParser provides;
 * malformed JSON is printed and yields null, so callers must check.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.ArtsStoryListBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class ArtsStoryListBeanParser extends JsonParser<ArtsStoryListBean> {
	@Override
	public ArtsStoryListBean parserJson(String data) {
		ArtsStoryListBean bean = null;
		try {
			bean = gson.fromJson(data, ArtsStoryListBean.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
