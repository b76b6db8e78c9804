// Stands in for netroid's NetworkResponse (com.vincestyling.netroid, not served): our own code, written from the app's callers.
package com.vincestyling.netroid;

public class NetworkResponse {

    public final int statusCode;

    public final byte[] data;

    /**
     * The charset of the body, from its Content-Type or the network's default; null if neither.
     */
    public final String charset;

    public NetworkResponse(int statusCode, byte[] data, String charset) {
        this.statusCode = statusCode;
        this.data = data;
        this.charset = charset;
    }
}
