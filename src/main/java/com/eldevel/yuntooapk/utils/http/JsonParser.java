/*
 * Base for parsers that turn a JSON string into a T, each with its own Gson.
 */
package com.eldevel.yuntooapk.utils.http;

import com.google.gson.Gson;

public abstract class JsonParser<T> {

    protected Gson gson = new Gson();

    public abstract T parserJson(String json);
}
