/*
 * Turns the JSON text of a reply into a SearchPlanListBean with the gson that JsonParser provides;
 * malformed JSON is printed and yields null, so callers must check.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.SearchPlanListBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class SearchPlanBeanParser extends JsonParser<SearchPlanListBean> {
	@Override
	public SearchPlanListBean parserJson(String data) {
		SearchPlanListBean bean = null;
		try {
			bean = gson.fromJson(data, SearchPlanListBean.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
