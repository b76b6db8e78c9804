/*
 * Turns the JSON text of a reply into a FindArtsListBean with the gson that JsonParser provides;
 * malformed JSON is printed and yields null, so callers must check.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.FindArtsListBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class FindArtsListBeanParser extends JsonParser<FindArtsListBean> {
	@Override
	public FindArtsListBean parserJson(String data) {
		FindArtsListBean bean = null;
		try {
			bean = gson.fromJson(data, FindArtsListBean.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
