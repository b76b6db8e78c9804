/*
 * Turns the JSON text of a reply into a SearchGalleryResultBean with the gson that JsonParser
 * provides; a JsonSyntaxException is printed and the method returns null, so callers must check
 * it.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.SearchGalleryResultBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class SearchGalleryBeanParser extends JsonParser<SearchGalleryResultBean> {
	@Override
	public SearchGalleryResultBean parserJson(String data) {
		SearchGalleryResultBean bean = null;
		try {
			bean = gson.fromJson(data, SearchGalleryResultBean.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
