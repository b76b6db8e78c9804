// Stands in for OkGo 2.x's callback.StringCallback (com.lzy.okgo, not served): our own code, written from the app's callers.
package com.lzy.okgo.callback;

import okhttp3.Response;

/**
 * Delivers the response body as text.
 */
public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertSuccess(Response response) throws Exception {
        return response.body().string();
    }
}
