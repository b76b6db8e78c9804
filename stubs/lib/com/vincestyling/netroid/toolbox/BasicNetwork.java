// Stands in for netroid's toolbox.BasicNetwork (com.vincestyling.netroid, not served): our own code, written from the app's callers.
package com.vincestyling.netroid.toolbox;

import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.Network;
import com.vincestyling.netroid.NetworkResponse;
import com.vincestyling.netroid.Request;
import com.vincestyling.netroid.stack.HttpStack;

import java.io.IOException;

/**
 * Runs requests on an HttpStack: a transport failure or a non-2xx status becomes a NetroidError; a body
 * without a charset gets the default one.
 */
public class BasicNetwork implements Network {

    private final HttpStack httpStack;
    private final String defaultCharset;

    public BasicNetwork(HttpStack httpStack, String defaultCharset) {
        this.httpStack = httpStack;
        this.defaultCharset = defaultCharset;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws NetroidError {
        NetworkResponse response;
        try {
            response = httpStack.performRequest(request);
        } catch (IOException e) {
            throw new NetroidError(e);
        }
        if (response.statusCode < 200 || response.statusCode > 299) {
            throw new NetroidError(response);
        }
        if (response.charset != null) {
            return response;
        }
        return new NetworkResponse(response.statusCode, response.data, defaultCharset);
    }
}
