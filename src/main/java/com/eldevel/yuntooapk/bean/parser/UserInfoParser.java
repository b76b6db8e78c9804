/*
 * Parses a JSON string into a UserBean and returns null when the JSON has a syntax error.
 */
package com.eldevel.yuntooapk.bean.parser;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.eldevel.yuntooapk.bean.UserBean;
import com.eldevel.yuntooapk.utils.http.JsonParser;

public class UserInfoParser extends JsonParser<UserBean>
	{
	
	@Override
	public UserBean parserJson(String data)
		{
		// A fresh local Gson is built on every call, so this parser does not use the gson member
		// its sibling parsers rely on.
		Gson gson = new Gson();
		UserBean userInfoBean = null;
		try
			{
			userInfoBean = gson.fromJson(data, UserBean.class);
			}
		catch (JsonSyntaxException e)
			{
			e.printStackTrace();
			}
		return userInfoBean;
		}
	}
