// Stands in for netroid's NetworkResponse (com.vincestyling.netroid, not served): our own code, written from the app's callers.
package com.vincestyling.netroid;

import java.util.Map;

public class NetworkResponse {

    public final int statusCode;

    public final byte[] data;

    public final Map<String, String> headers;

    /**
     * The charset of the body, from its Content-Type or the network's default; null if neither.
     */
    public final String charset;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, String charset) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
        this.charset = charset;
    }
}
