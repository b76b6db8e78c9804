/*
 * Turns the JSON text of a reply into a MyPublishListBean with the gson that JsonParser provides;
 * malformed JSON is printed and yields null, so callers must check.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.MyPublishListBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class MyPublishListBeanParser extends JsonParser<MyPublishListBean> {
	@Override
	public MyPublishListBean parserJson(String data) {
		MyPublishListBean bean = null;
		try {
			bean = gson.fromJson(data, MyPublishListBean.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
