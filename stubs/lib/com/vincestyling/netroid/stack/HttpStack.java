// Stands in for netroid's stack.HttpStack (com.vincestyling.netroid, not served): our own code, written from the app's callers.
package com.vincestyling.netroid.stack;

import com.vincestyling.netroid.NetworkResponse;
import com.vincestyling.netroid.Request;

import java.io.IOException;

public interface HttpStack {

    /**
     * Sends the request and returns whatever status the server answered with.
     */
    NetworkResponse performRequest(Request<?> request) throws IOException;
}
