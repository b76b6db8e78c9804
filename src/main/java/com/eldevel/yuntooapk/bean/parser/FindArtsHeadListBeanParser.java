/*
 * Turns the JSON text of a reply into a FindArtsHeadGridListBean with the gson that JsonParser
 * provides; a JsonSyntaxException is printed and the method returns null, so callers must check.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.FindArtsHeadGridListBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class FindArtsHeadListBeanParser extends JsonParser<FindArtsHeadGridListBean> {
	@Override
	public FindArtsHeadGridListBean parserJson(String data) {
		FindArtsHeadGridListBean bean = null;
		try {
			bean = gson.fromJson(data, FindArtsHeadGridListBean.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
