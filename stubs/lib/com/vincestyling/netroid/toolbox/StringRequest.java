// Stands in for netroid's toolbox.StringRequest (com.vincestyling.netroid, not served): our own code, written from the app's callers.
package com.vincestyling.netroid.toolbox;

import com.vincestyling.netroid.Listener;
import com.vincestyling.netroid.NetworkResponse;
import com.vincestyling.netroid.Request;
import com.vincestyling.netroid.Response;

import java.io.UnsupportedEncodingException;

/**
 * Delivers the body as text in the response's charset (UTF-8 if it has none).
 */
public class StringRequest extends Request<String> {

    public StringRequest(int method, String url, Listener<String> listener) {
        super(method, url, listener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String charset = response.charset != null ? response.charset : "UTF-8";
        try {
            return Response.success(new String(response.data, charset), response);
        } catch (UnsupportedEncodingException e) {
            return Response.success(new String(response.data), response);
        }
    }
}
