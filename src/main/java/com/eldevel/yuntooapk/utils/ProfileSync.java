/*
 * Refreshes client state from the server with two separate requests. The raw JSON of a time
 * request goes to BaseApplication.loadUserInfo. A profile request is sent only when the current
 * user has a session key: its parsed result decides whether to log out, and its raw JSON is cached
 * in preferences under CACHE_MYINFO.
 */
package com.eldevel.yuntooapk.utils;

import android.text.TextUtils;

import com.eldevel.yuntooapk.base.BaseApplication;
import com.eldevel.yuntooapk.bean.MyInfoBean;
import com.eldevel.yuntooapk.bean.parser.MyInfoBeanParser;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.request.ApiParams;

public class ProfileSync {
	
	private static String profileUrl = AppConfig.BASE_URL + "api/profile/";
	private static String timeUrl = AppConfig.BASE_URL + "api/info/time";
	
	public static void syncProfile() {
		//同步服务器时间
		Http.get(timeUrl, null, null, new Http.ResponseCallback() {

			@Override
			public void onSuccess(Object bean) {
			}

			@Override
			public void onError(String errorMsg) {
				Logger.error(errorMsg);
			}

			@Override
			public void saveJson(String json) {
				BaseApplication.loadUserInfo(json);
			}
		});

		// The time request has already been issued at this point, so it goes out even when the
		// missing key below stops the profile request.
		String sessionKey = AppUtils.getCurrentUser().SESSION_KEY;
		
		//不存在sessionKey，说明还未登录，则不同步信息
		if(TextUtils.isEmpty(sessionKey))
			return;
		
		Http.getWithBody(profileUrl, MyInfoBean.class, ApiParams.sessionKeyParams(sessionKey), new MyInfoBeanParser(), new Http.ResponseCallback() {

			@Override
			public void onSuccess(Object bean) {
				try {
					MyInfoBean myInfo = (MyInfoBean) bean;
					int result = myInfo.success;
	
					// Any success value other than 1 logs the user out; a null bean or a failed
					// cast is caught and only printed.
					if(1 != result){
						AppUtils.logout();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onError(String errorMsg) {
				Logger.error(errorMsg);
			}
			
			@Override
			public void saveJson(String json) {
				
				// commit writes synchronously, so the cached profile is stored before this
				// callback returns.
				AppUtils.getPrefs().edit().putString("CACHE_MYINFO", json).commit();
			}
			
		});
	}
	
}
