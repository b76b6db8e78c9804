/*
 * Turns the JSON text of a reply into a CommentInspireInfoBean with the gson that JsonParser
 * provides; a JsonSyntaxException is printed and the method returns null, so callers must check.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.CommentInspireInfoBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class CommentInspireInfoBeanParser extends JsonParser<CommentInspireInfoBean> {
	@Override
	public CommentInspireInfoBean parserJson(String data) {
		CommentInspireInfoBean bean = null;
		try {
			bean = gson.fromJson(data, CommentInspireInfoBean.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
