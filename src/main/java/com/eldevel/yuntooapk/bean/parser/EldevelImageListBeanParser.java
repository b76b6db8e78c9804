/*
 * Maps a JSON response string onto an EldevelImageListBean with Gson, giving null when the text is
 * malformed.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.EldevelImageListBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class EldevelImageListBeanParser extends JsonParser<EldevelImageListBean> {
	@Override
	public EldevelImageListBean parserJson(String data) {
		EldevelImageListBean eldevelImageListBean = null;
		try {
			eldevelImageListBean = gson.fromJson(data,
					EldevelImageListBean.class);
		} catch (JsonSyntaxException e) {
			// The error is only printed and not rethrown, so callers have to check the result for
			// null.
			e.printStackTrace();
		}
		return eldevelImageListBean;
	}
}
