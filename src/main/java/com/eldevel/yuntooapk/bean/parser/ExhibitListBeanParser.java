/*
 * Turns the JSON text of a reply into an ExhibitListBean with the gson that JsonParser provides;
 * malformed JSON is printed and yields null, so callers must check.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.ExhibitListBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class ExhibitListBeanParser extends JsonParser<ExhibitListBean> {
	@Override
	public ExhibitListBean parserJson(String data) {
		ExhibitListBean bean = null;
		try {
			bean = gson.fromJson(data, ExhibitListBean.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
