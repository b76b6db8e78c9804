/*
 * Static entry points for network work: JSON calls are wrapped in HttpRequest objects and sent by
 * GET or POST, raw byte downloads go onto the queue that ImageLoader builds, and cancellation by
 * tag works on that same queue. ImageLoader.init must run before download, because until then
 * getRequestQueue returns null and add would throw. A connectivity check reads the platform
 * ConnectivityManager.
 */
package com.eldevel.yuntooapk.utils.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vincestyling.netroid.Listener;
import com.vincestyling.netroid.Request;
import com.vincestyling.netroid.RequestQueue;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.core.ImageLoader;
import com.eldevel.yuntooapk.utils.request.ByteArrayRequest;
import com.eldevel.yuntooapk.utils.request.HttpRequest;

import java.util.Map;

public class Http {

    /**
     * post sends with Request.Method.POST and get with Request.Method.GET; that is the only
     * difference between them.
     */
    public static void post(String url, Map<String, String> params, JsonParser<?> parser, ResponseCallback responseCallback) {
        new HttpRequest(url, params, parser, responseCallback).execute(Request.Method.POST);
    }

    public static void get(String url, Map<String, String> params, JsonParser<?> parser, ResponseCallback responseCallback) {
        new HttpRequest(url, params, parser, responseCallback).execute(Request.Method.GET);
    }

    /**
     * Sent like get, with the tag the request can be cancelled by (cancelByTag).
     */
    public static void getWithBody(String url, Object tag, Map<String, String> params, JsonParser<?> parser, ResponseCallback responseCallback) {
        new HttpRequest(url, tag, params, parser, responseCallback).execute(Request.Method.GET);
    }

    public static void postWithBody(String url, Object tag, Map<String, String> params, JsonParser<?> parser, ResponseCallback responseCallback) {
        new HttpRequest(url, tag, params, parser, responseCallback).execute(Request.Method.POST);
    }

    /**
     * Unlike the other senders this passes no parser, always uses POST and calls fetch rather than
     * execute.
     */
    public static void fetchRaw(String url, Map<String, String> params, ResponseCallback responseCallback) {
        new HttpRequest(url, params, null, responseCallback).fetch(Request.Method.POST);
    }

    public static void download(String url, Listener<byte[]> callback) {
        ByteArrayRequest request = new ByteArrayRequest(url, callback);
        // Every download carries the application context as its tag, so cancelByTag with that
        // context cancels all of them together.
        request.setTag(UiUtils.getContext());
        ImageLoader.getRequestQueue().add(request);
    }

    /**
     * Does nothing before ImageLoader.init has built the queue, and any exception from cancelAll
     * is printed rather than thrown.
     */
    public static void cancelByTag(Object tag) {
        RequestQueue queue = ImageLoader.getRequestQueue();
        if (queue != null) {
            try {
                queue.cancelAll(tag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns true as soon as any network reports CONNECTED. It returns false when the service or
     * its network list is null, or when none is connected.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connector = (ConnectivityManager) UiUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connector == null) return false;
        NetworkInfo[] infos = connector.getAllNetworkInfo();
        if(infos == null) return false;
        for (int i = 0; i < infos.length; i++) {
            if (infos[i].getState() == NetworkInfo.State.CONNECTED)
                return true;
        }
        return false;
    }

    public interface ResponseCallback {

        void onSuccess(Object result);

        void onError(String error);

        void saveJson(String json);
    }

}
