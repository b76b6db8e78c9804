/*
 * Turns the JSON text of a reply into a FindListBean with the gson from JsonParser; malformed JSON
 * is printed and yields null, so callers must check.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.FindListBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class FindListBeanParser extends JsonParser<FindListBean> {
	@Override
	public FindListBean parserJson(String data) {
		FindListBean bean = null;
		try {
			bean = gson.fromJson(data, FindListBean.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
