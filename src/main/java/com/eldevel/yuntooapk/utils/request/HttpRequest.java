package com.eldevel.yuntooapk.utils.request;

import com.vincestyling.netroid.Listener;
import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.Request;
import com.vincestyling.netroid.toolbox.StringRequest;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.JsonParser;
import com.eldevel.yuntooapk.utils.http.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One API call, sent through the netroid queue that ImageLoader.init sets up. The callback is
 * called on the main thread: saveJson with the raw body and onSuccess with the parsed bean, or
 * onError when the request fails or the server answers with a non-2xx status.
 */
public class HttpRequest {

    private final String url;
    private final Object tag;
    private final Map<String, String> params;
    private final JsonParser<?> parser;
    private final Http.ResponseCallback callback;

    public HttpRequest(String url, Map<String, String> params, JsonParser<?> parser, Http.ResponseCallback callback) {
        this(url, null, params, parser, callback);
    }

    /**
     * tag is what the request is cancelled by (Http.cancelByTag), e.g. the activity or the
     * fragment class.
     */
    public HttpRequest(String url, Object tag, Map<String, String> params, JsonParser<?> parser, Http.ResponseCallback callback) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.parser = parser;
        this.callback = callback;
    }

    /**
     * method 0 (Request.Method.GET) sends params in the query string, 1 (POST) as a urlencoded UTF-8
     * form. Then saveJson gets the raw body and onSuccess the parser's bean (null without a parser,
     * or when the body does not parse).
     */
    public void execute(int method) {
        send(method, true);
    }

    /**
     * Sent like execute, but the raw body only goes to saveJson.
     */
    public void fetch(int method) {
        send(method, false);
    }

    private void send(final int method, final boolean parse) {
        String requestUrl = url;
        if (method == Request.Method.GET && params != null && !params.isEmpty()) {
            requestUrl += (url.contains("?") ? "&" : "?") + encode(params);
        }
        StringRequest request = new StringRequest(method, requestUrl, new Listener<String>() {
            @Override
            public void onSuccess(String response) {
                callback.saveJson(response);
                if (parse) {
                    callback.onSuccess(parser == null ? null : parser.parserJson(response));
                }
            }

            @Override
            public void onError(NetroidError error) {
                callback.onError(error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return method == Request.Method.POST ? params : null;
            }
        };
        if (tag != null) {
            request.setTag(tag);
        }
        ImageLoader.getRequestQueue().add(request);
    }

    // key=value&... in UTF-8; a null value is sent empty
    private static String encode(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                query.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return query.toString();
    }
}
