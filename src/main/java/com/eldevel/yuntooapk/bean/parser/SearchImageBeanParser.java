/*
 * Turns the JSON text of a reply into a SearchImageListBean with the gson that JsonParser
 * provides; malformed JSON is printed and yields null, so callers must check it.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.SearchImageListBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class SearchImageBeanParser extends JsonParser<SearchImageListBean> {
	@Override
	public SearchImageListBean parserJson(String data) {
		SearchImageListBean bean = null;
		try {
			bean = gson.fromJson(data, SearchImageListBean.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
