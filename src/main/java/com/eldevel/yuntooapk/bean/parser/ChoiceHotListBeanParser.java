/*
 * Turns the JSON text of a reply into a ChoiceHotListBean with the gson that JsonParser provides;
 * malformed JSON is printed and yields null, so callers must check.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.ChoiceHotListBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class ChoiceHotListBeanParser extends JsonParser<ChoiceHotListBean> {
	@Override
	public ChoiceHotListBean parserJson(String data) {
		ChoiceHotListBean bean = null;
		try {
			bean = gson.fromJson(data, ChoiceHotListBean.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
