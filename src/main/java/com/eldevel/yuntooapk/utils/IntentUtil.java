/*
 * Copies each entry of a raw map into an intent as a string extra, casting every key and value to
 * String.
 */
package com.eldevel.yuntooapk.utils;

import android.content.Intent;

import java.util.Map;

public class IntentUtil {
	public static void putExtras(Intent intent, Map extras) {
		for (Object e : extras.entrySet()) {
			Map.Entry en = (Map.Entry) e;
			intent.putExtra((String) en.getKey(), (String) en.getValue());
		}
	}
}
