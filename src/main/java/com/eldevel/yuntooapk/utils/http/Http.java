package com.eldevel.yuntooapk.utils.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vincestyling.netroid.Listener;
import com.vincestyling.netroid.RequestQueue;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.core.ImageLoader;
import com.eldevel.yuntooapk.utils.request.ByteArrayRequest;
import com.eldevel.yuntooapk.utils.request.HttpRequest;

import java.util.Map;

public class Http {

    /**
     * post passes 1 to execute and get passes 0; that flag is the only difference between them.
     */
    public static void post(String url, Map<String, String> parames, JsonParser<?> callback, ResponseCallback responseCallback) {
        new HttpRequest(url, parames, callback, responseCallback).execute(1);
    }

    public static void get(String url, Map<String, String> parames, JsonParser<?> callback, ResponseCallback responseCallback) {
        new HttpRequest(url, parames, callback, responseCallback).execute(0);
    }

    /**
     * Sends a body yet passes the same 0 flag as get.
     */
    public static void getWithBody(String url, Object body, Map<String, String> parames, JsonParser<?> callback, ResponseCallback responseCallback) {
        new HttpRequest(url, body, parames, callback, responseCallback).execute(0);
    }

    public static void postWithBody(String url, Object body, Map<String, String> parames, JsonParser<?> callback, ResponseCallback responseCallback) {
        new HttpRequest(url, body, parames, callback, responseCallback).execute(1);
    }

    /**
     * Passes no parser, and calls fetch rather than execute.
     */
    public static void fetchRaw(String url, Map<String, String> parames, ResponseCallback responseCallback) {
        new HttpRequest(url, parames, null, responseCallback).fetch(1);
    }

    /**
     * Needs ImageLoader.init first: before it the queue is null and the call below throws a
     * NullPointerException.
     */
    public static void download(String url, Listener<byte[]> callback) {
        ByteArrayRequest request = new ByteArrayRequest(url, callback);
        request.setTag(UiUtils.getContext());
        ImageLoader.getRequestQueue().add(request);
    }

    public static void cancelByTag(Object tag) {
        // The queue is null before ImageLoader.init, so cancelling then does nothing; any error
        // from the queue is printed and swallowed.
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
     * True as soon as any network reports CONNECTED; false if the service or its list is missing
     * or empty.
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
