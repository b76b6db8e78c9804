// Stands in for netroid's Response (com.vincestyling.netroid, not served): our own code, written from the app's callers.
package com.vincestyling.netroid;

/**
 * A parsed result or the error that prevented it.
 */
public class Response<T> {

    public final T result;

    public final NetroidError errorDetail;

    private Response(T result, NetroidError errorDetail) {
        this.result = result;
        this.errorDetail = errorDetail;
    }

    public static <T> Response<T> success(T result, NetworkResponse response) {
        return new Response<T>(result, null);
    }

    public static <T> Response<T> error(NetroidError error) {
        return new Response<T>(null, error);
    }

    public boolean isSuccess() {
        return errorDetail == null;
    }
}
