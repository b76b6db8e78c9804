/*
 * Turns the JSON text of a reply into a MyInfoBean with the gson from JsonParser; malformed JSON
 * is printed and yields null, so callers must check.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.MyInfoBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class MyInfoBeanParser extends JsonParser<MyInfoBean> {
	@Override
	public MyInfoBean parserJson(String data) {
		MyInfoBean bean = null;
		try {
			bean = gson.fromJson(data, MyInfoBean.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
