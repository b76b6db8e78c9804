// Stands in for netroid's RequestQueue (com.vincestyling.netroid, not served): our own code, written from the app's callers.
package com.vincestyling.netroid;

import android.os.Handler;
import android.os.Looper;

import com.vincestyling.netroid.cache.DiskCache;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Worker threads take the added requests in order, run them through the Network (or answer them from
 * the DiskCache) and deliver the Listener callbacks on the main thread.
 */
public class RequestQueue {

    private final Network network;
    private final int threadPoolSize;
    private final DiskCache cache;
    private final BlockingQueue<Request<?>> waiting = new LinkedBlockingQueue<Request<?>>();
    private final Set<Request<?>> current = new HashSet<Request<?>>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RequestQueue(Network network, int threadPoolSize, DiskCache cache) {
        this.network = network;
        this.threadPoolSize = threadPoolSize;
        this.cache = cache;
    }

    public void start() {
        for (int i = 0; i < threadPoolSize; i++) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            perform(waiting.take());
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }, "netroid-" + i);
            worker.setDaemon(true);
            worker.start();
        }
    }

    /**
     * This stub gives a cancelled request no callback at all: perform and the posted runnable just
     * drop it. Netroid instead tells the listener onCancel and onFinish.
     */
    public Request add(Request request) {
        synchronized (current) {
            current.add(request);
        }
        waiting.add(request);
        return request;
    }

    /**
     * Cancels every queued or running request whose tag equals the given one.
     */
    public void cancelAll(Object tag) {
        synchronized (current) {
            for (Request<?> request : current) {
                if (request.getTag() != null && request.getTag().equals(tag)) {
                    request.cancel();
                }
            }
        }
    }

    private <T> void perform(final Request<T> request) {
        if (request.isCanceled()) {
            finish(request);
            return;
        }
        Response<T> response;
        try {
            boolean useCache = cache != null && request.shouldCache();
            // This stub takes a cached body at any age and answers it as status 200. Netroid keeps
            // a cache entry only until the request's expiry time.
            byte[] cached = useCache ? cache.get(request.getCacheKey()) : null;
            NetworkResponse networkResponse = cached != null
                    ? new NetworkResponse(200, cached, null)
                    : network.performRequest(request);
            response = request.parseNetworkResponse(networkResponse);
            if (useCache && cached == null && response.isSuccess()) {
                cache.put(request.getCacheKey(), networkResponse.data);
            }
        } catch (NetroidError e) {
            response = Response.error(e);
        } catch (Exception e) {
            response = Response.error(new NetroidError(e));
        }
        final Response<T> result = response;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finish(request);
                Listener<T> listener = request.getListener();
                if (request.isCanceled() || listener == null) {
                    return;
                }
                if (result.isSuccess()) {
                    listener.onSuccess(result.result);
                } else {
                    listener.onError(result.errorDetail);
                }
            }
        });
    }

    private void finish(Request<?> request) {
        synchronized (current) {
            current.remove(request);
        }
    }
}
