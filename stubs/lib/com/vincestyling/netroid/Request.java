// Stands in for netroid's Request (com.vincestyling.netroid, not served): our own code, written from the app's callers.
package com.vincestyling.netroid;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One HTTP call: method, url, form parameters, a cancel tag and the Listener that gets the result.
 */
public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private final int method;
    private final String url;
    private Listener<T> listener;
    private Object tag;
    private volatile boolean canceled;

    public Request(String url, Listener<T> listener) {
        this(Method.GET, url, listener);
    }

    public Request(int method, String url, Listener<T> listener) {
        this.method = method;
        this.url = url;
        this.listener = listener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Listener<T> getListener() {
        return listener;
    }

    public void setListener(Listener<T> listener) {
        this.listener = listener;
    }

    public Request<?> setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * A cancelled request is skipped if it has not run yet, and its Listener is never called.
     */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Whether the queue keeps the body in its DiskCache and answers later requests for the same url
     * from there.
     */
    public boolean shouldCache() {
        return false;
    }

    public String getCacheKey() {
        return url;
    }

    /**
     * Form parameters sent as the body of a POST; none by default.
     */
    protected Map<String, String> getParams() {
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /**
     * getParams() form-urlencoded in UTF-8 (a null value is sent empty), or null without params.
     */
    public byte[] getBody() {
        Map<String, String> params = getParams();
        if (params == null || params.isEmpty()) {
            return null;
        }
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                body.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            return body.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);
}
