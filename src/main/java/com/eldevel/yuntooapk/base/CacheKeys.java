/*
 * Holds one static string key whose value equals its field name.
 */
package com.eldevel.yuntooapk.base;

public class CacheKeys {
    public static String CACHE_CHOICE_TITLE = "CACHE_CHOICE_TITLE";
}
