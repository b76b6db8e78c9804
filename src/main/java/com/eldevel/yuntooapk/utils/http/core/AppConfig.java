/*
 * Holds static, mutable app-wide settings: a base URL and a debug flag.
 */
package com.eldevel.yuntooapk.utils.http.core;

public class AppConfig {

    public static String BASE_URL = "http://www.sampleapp.example/";
    public static boolean debug = false;

    private static boolean logEnabled = false;
}
