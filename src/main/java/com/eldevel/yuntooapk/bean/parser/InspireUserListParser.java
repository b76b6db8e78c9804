/*
 * Turns the JSON text of a reply into an InspireUserListBean with the gson that JsonParser
 * provides; malformed JSON is printed and yields null, so callers must check it.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.InspireUserListBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class InspireUserListParser extends JsonParser<InspireUserListBean> {
	@Override
	public InspireUserListBean parserJson(String data) {
		InspireUserListBean bean = null;
		try {
			bean = gson.fromJson(data, InspireUserListBean.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
