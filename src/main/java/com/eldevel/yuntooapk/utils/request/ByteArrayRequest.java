/*
 * Netroid request whose parser returns the response body as raw bytes. It wraps response.data
 * unchanged in a success result, with no decoding or status check.
 */
package com.eldevel.yuntooapk.utils.request;

import com.vincestyling.netroid.Listener;
import com.vincestyling.netroid.NetworkResponse;
import com.vincestyling.netroid.Request;
import com.vincestyling.netroid.Response;

public class ByteArrayRequest extends Request<byte[]> {

    public ByteArrayRequest(String url, Listener<byte[]> listener) {
        super(url, listener);
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        //返回原始数据
        return Response.success(response.data, response);
    }

}
