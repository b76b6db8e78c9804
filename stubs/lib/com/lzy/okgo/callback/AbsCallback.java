// Stands in for OkGo 2.x's callback.AbsCallback (com.lzy.okgo, not served): our own code, written from the app's callers.
package com.lzy.okgo.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * convertSuccess runs on okhttp's thread; onSuccess and onError on the main thread.
 */
public abstract class AbsCallback<T> {

    public abstract T convertSuccess(Response response) throws Exception;

    public abstract void onSuccess(T t, Call call, Response response);

    /**
     * response is null when no answer arrived.
     */
    public void onError(Call call, Response response, Exception e) {
    }
}
