/*
 * Turns the JSON text of a reply into a MyMessageListBean with the gson that JsonParser provides;
 * malformed JSON is printed and yields null, so callers must check.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.MyMessageListBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class MyMessageBeanParser extends JsonParser<MyMessageListBean> {
	@Override
	public MyMessageListBean parserJson(String data) {
		MyMessageListBean bean = null;
		try {
			bean = gson.fromJson(data, MyMessageListBean.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
