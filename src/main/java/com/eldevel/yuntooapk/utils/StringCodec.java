/*
 * Converts strings to and from URL encoding in UTF-8 and to and from Base64 without line wrapping.
 * The URL methods treat null or empty input as empty and return an empty string when decoding or
 * encoding throws.
 */
package com.eldevel.yuntooapk.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class StringCodec {
	public static String urlDecode(String str) {
		if (TextUtils.isEmpty(str))
			str = "";

		try {
			return URLDecoder.decode(str, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	public static String urlEncode(String str) {
		if (TextUtils.isEmpty(str))
			str = "";

		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return "";
	}

	public static String base64Encode(String str) {
		// getBytes and new String use the platform default charset, and a null argument throws.
		byte[] data = str.getBytes();
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static String base64Decode(String str) {
		byte[] data = Base64.decode(str, Base64.NO_WRAP);
		return new String(data);
	}

}
