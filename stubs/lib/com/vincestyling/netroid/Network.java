// Stands in for netroid's Network (com.vincestyling.netroid, not served): our own code, written from the app's callers.
package com.vincestyling.netroid;

/**
 * Runs one request over the wire; called on a queue worker thread.
 */
public interface Network {

    NetworkResponse performRequest(Request<?> request) throws NetroidError;
}
