/*
 * Turns the JSON text of a reply into an ImageDetailInfoBean with the gson that JsonParser
 * provides; malformed JSON is printed and yields null, so callers must check it.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.ImageDetailInfoBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class ImageDetailInfoBeanParser extends JsonParser<ImageDetailInfoBean> {
	@Override
	public ImageDetailInfoBean parserJson(String data) {
		ImageDetailInfoBean bean = null;
		try {
			bean = gson.fromJson(data, ImageDetailInfoBean.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
