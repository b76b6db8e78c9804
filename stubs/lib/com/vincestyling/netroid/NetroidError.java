// Stands in for netroid's NetroidError (com.vincestyling.netroid, not served): our own code, written from the app's callers.
package com.vincestyling.netroid;

public class NetroidError extends Exception {

    public NetroidError(String message) {
        super(message);
    }

    public NetroidError(Throwable cause) {
        super(cause);
    }

    public NetroidError(NetworkResponse response) {
        super("HTTP " + response.statusCode);
    }
}
