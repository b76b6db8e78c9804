/*
 * Turns the JSON text of a reply into a HomeListBeanV2 with the gson from JsonParser; malformed
 * JSON is printed and yields null, so callers must check.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.HomeListBeanV2;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class HomeListBeanV2Parser extends JsonParser<HomeListBeanV2> {
	@Override
	public HomeListBeanV2 parserJson(String data) {
		HomeListBeanV2 bean = null;
		try {
			bean = gson.fromJson(data, HomeListBeanV2.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
