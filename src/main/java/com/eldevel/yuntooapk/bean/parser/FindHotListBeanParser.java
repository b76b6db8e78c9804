/*
 * Turns the JSON text of a reply into a FindHotListBean with the gson that JsonParser provides;
 * malformed JSON is printed and yields null, so callers must check.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.FindHotListBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class FindHotListBeanParser extends JsonParser<FindHotListBean> {
	@Override
	public FindHotListBean parserJson(String data) {
		FindHotListBean bean = null;
		try {
			bean = gson.fromJson(data, FindHotListBean.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
