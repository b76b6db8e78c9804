/*
 * Turns the JSON text of a reply into an ArtsImageListBean with the gson that JsonParser provides;
 * malformed JSON is printed and yields null, so callers must check.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.ArtsImageListBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class ArtsImageListBeanParser extends JsonParser<ArtsImageListBean> {
	@Override
	public ArtsImageListBean parserJson(String data) {
		ArtsImageListBean bean = null;
		try {
			bean = gson.fromJson(data, ArtsImageListBean.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
