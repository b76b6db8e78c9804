/*
 * Holds one shared Gson instance, created in the static initializer, and uses it to turn any
 * object into JSON text and JSON text back into an instance of a given class.
 */
package com.eldevel.yuntooapk.utils;

import com.google.gson.Gson;

/**
 * JsonUtil Class
 * 
 */
public class JsonUtil {

	private static Gson gson = null;

	static {
		// The field starts null, so this check always passes and both methods below always reach
		// Gson.
		if (gson == null) {
			gson = new Gson();
		}
	}

	/**
	 * 转成json
	 * 
	 * @param object
	 * @return
	 */
	public static String toJson(Object object) {

		String gsonString = null;
		if (gson != null) {
			gsonString = gson.toJson(object);
		}
		return gsonString;
	}

	/**
	 * 转成bean
	 * 
	 * @param gsonString
	 * @param cls
	 * @return
	 */
	public static <T> T fromJson(String gsonString, Class<T> cls) {

		T t = null;
		if (gson != null) {
			t = gson.fromJson(gsonString, cls);
		}
		return t;
	}
}
