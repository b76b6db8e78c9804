// Stands in for netroid's Listener (com.vincestyling.netroid, not served): our own code, written from the app's callers.
package com.vincestyling.netroid;

/**
 * Receives the outcome of a Request on the main thread.
 */
public abstract class Listener<T> {

    public abstract void onSuccess(T response);

    public void onError(NetroidError error) {
    }
}
