/*
 * Turns the JSON text of a reply into a CreateCommentInfoBean with the gson that JsonParser
 * provides; malformed JSON is printed and yields null, so callers must check it.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.CreateCommentInfoBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class CreateCommentInfoBeanParser extends JsonParser<CreateCommentInfoBean> {
	@Override
	public CreateCommentInfoBean parserJson(String data) {
		CreateCommentInfoBean bean = null;
		try {
			bean = gson.fromJson(data, CreateCommentInfoBean.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
