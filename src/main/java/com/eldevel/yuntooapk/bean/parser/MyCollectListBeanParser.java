/*
 * Turns the JSON text of a reply into a MyCollectListBean with the gson that JsonParser provides;
 * malformed JSON is printed and yields null, so callers must check.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.MyCollectListBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class MyCollectListBeanParser extends JsonParser<MyCollectListBean> {
	@Override
	public MyCollectListBean parserJson(String data) {
		MyCollectListBean bean = null;
		try {
			bean = gson.fromJson(data, MyCollectListBean.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
