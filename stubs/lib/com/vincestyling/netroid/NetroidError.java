// Stands in for netroid's NetroidError (com.vincestyling.netroid, not served): our own code, written from the app's callers.
package com.vincestyling.netroid;

public class NetroidError extends Exception {

    /**
     * The HTTP answer when the server replied with a non-2xx status, else null.
     */
    public final NetworkResponse networkResponse;

    public NetroidError(String message) {
        super(message);
        networkResponse = null;
    }

    public NetroidError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

    public NetroidError(NetworkResponse response) {
        super("HTTP " + response.statusCode);
        networkResponse = response;
    }
}
