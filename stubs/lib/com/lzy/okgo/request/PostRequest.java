// Stands in for OkGo 2.x's request.PostRequest (com.lzy.okgo, not served): our own code, written from the app's callers.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A multipart/form-data POST of text and file parameters.
 */
public class PostRequest {

    private final String url;
    private Object tag;
    private final Map<String, String> textParams = new LinkedHashMap<String, String>();
    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostRequest params(String key, File file) {
        fileParams.put(key, file);
        return this;
    }

    public PostRequest params(Map<String, String> params) {
        textParams.putAll(params);
        return this;
    }

    /**
     * The callback gets only convertSuccess and then onSuccess or onError. OkGo 2.x also calls
     * onBefore before the request and onAfter after either outcome, and this AbsCallback has
     * neither.
     */
    public <T> void execute(final AbsCallback<T> callback) {
        okhttp3.Request request = new okhttp3.Request.Builder().url(url).tag(tag).post(buildBody()).build();
        OkGo.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                OkGo.getDelivery().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, null, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final T result = callback.convertSuccess(response);
                    OkGo.getDelivery().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result, call, response);
                        }
                    });
                } catch (final Exception e) {
                    OkGo.getDelivery().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, response, e);
                        }
                    });
                }
            }
        });
    }

    private RequestBody buildBody() {
        // The body is always multipart/form-data, even with no files. OkGo 2.x sends a url-encoded
        // form when no file is added.
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : textParams.entrySet()) {
            multipart.addFormDataPart(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        for (Map.Entry<String, File> param : fileParams.entrySet()) {
            File file = param.getValue();
            String type = URLConnection.guessContentTypeFromName(file.getName());
            MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
            multipart.addFormDataPart(param.getKey(), file.getName(), RequestBody.create(mediaType, file));
        }
        return multipart.build();
    }
}
