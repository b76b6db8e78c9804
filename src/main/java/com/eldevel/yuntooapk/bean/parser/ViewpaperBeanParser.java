/*
 * Converts a JSON string into a ViewPaperBean with Gson and returns null when parsing fails on bad
 * syntax.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.ViewPaperBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class ViewpaperBeanParser extends JsonParser<ViewPaperBean> {
	@Override
	public ViewPaperBean parserJson(String data) {
		ViewPaperBean viewpaperBean = null;
		try {
			viewpaperBean = gson.fromJson(data, ViewPaperBean.class);
		} catch (JsonSyntaxException e) {
			// Nothing is rethrown, so a null return is the only sign of failure.
			e.printStackTrace();
		}
		return viewpaperBean;
	}
}
