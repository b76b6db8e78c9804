/*
 * Turns the JSON text of a reply into a CommentListBean with the gson that JsonParser provides;
 * malformed JSON is printed and yields null, so callers must check.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.CommentListBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class CommentListBeanParser extends JsonParser<CommentListBean> {
	@Override
	public CommentListBean parserJson(String data) {
		CommentListBean bean = null;
		try {
			bean = gson.fromJson(data, CommentListBean.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
