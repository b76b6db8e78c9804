/*
 * Maps a JSON string onto a VersionBean with Gson, with null as the result when the JSON is
 * malformed.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.VersionBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class UpdateVersionParser extends JsonParser<VersionBean>
	{
	
	@Override
	public VersionBean parserJson(String data)
		{
		VersionBean versionBean = null;
		try
			{
			versionBean = gson.fromJson(data, VersionBean.class);
			}
		catch (JsonSyntaxException e)
			{
			// The failure is only printed, so the method returns the null it started with.
			e.printStackTrace();
			}
		return versionBean;
		}
	}
