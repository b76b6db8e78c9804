/*
 * Turns the JSON text of a reply into a ChoicePagerBean with the gson that JsonParser provides;
 * malformed JSON is printed and yields null, so callers must check.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.ChoicePagerBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class ChoicePagerBeanParser extends JsonParser<ChoicePagerBean> {
	@Override
	public ChoicePagerBean parserJson(String data) {
		ChoicePagerBean bean = null;
		try {
			bean = gson.fromJson(data, ChoicePagerBean.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
