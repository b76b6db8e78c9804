/*
 * Turns the JSON text of a reply into a RegistCheckBean with the gson that JsonParser provides;
 * malformed JSON is printed and yields null, so callers must check.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.RegistCheckBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class RegistCheckBeanParser extends JsonParser<RegistCheckBean> {
	@Override
	public RegistCheckBean parserJson(String data) {
		RegistCheckBean bean = null;
		try {
			bean = gson.fromJson(data, RegistCheckBean.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
