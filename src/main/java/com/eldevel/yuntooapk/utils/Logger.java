/*
 * Sends log messages to Android's log under one fixed tag, gated by a single static level. Each
 * method logs only when the level reaches its own threshold, from 2 for debug up to 5 for errors
 * and throwables.
 */
package com.eldevel.yuntooapk.utils;

import android.util.Log;

/**
 * @Description: 分级异常打印的统一放口类
 */
public class Logger {
	private static final Object lock = new Object();
	private static String tag = "shareapp";
	/**
	 * At 0 none of the thresholds (2 to 5) is met, so every method here stays silent until this
	 * value is raised.
	 */
	private static int level = 0;

	private static long timestamp = 0;

	public static void debug(String message) {
		
		if (level >= 2)
			Log.d(tag, message);
	}

	public static void info(String message) {
		if (level >= 3)
			Log.i(tag, message);
	}

	public static void warn(String message) {
		if (level >= 4)
			Log.w(tag, message);
	}

	public static void error(String message) {
		if (level >= 5)
			Log.e(tag, message);
	}

	public static void printThrowable(Throwable t) {
		if (level >= 5)
			Log.e(tag, "", t);
	}

	public static void printMessage(String message, Throwable t) {
		// A null message drops the throwable as well, unlike printThrowable, which logs with an
		// empty message.
		if (level >= 5 && message != null)
			Log.e(tag, message, t);
	}

}
