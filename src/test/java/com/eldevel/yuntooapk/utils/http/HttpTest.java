/*
 * Calls the app's Http helpers against the AppTestBase server and a throwaway loopback HttpServer,
 * and checks what the callbacks get and on which thread. Reply records the callbacks: how many
 * came, whether all came on the main looper, the parsed result, the error text and the raw JSON.
 * The tests wait on these counts: two for a get or post that is answered (the result and
 * saveJson), one for fetchRaw, and one onError for a refused connection. A change in how many
 * callbacks a request makes shows up here.
 */
package com.eldevel.yuntooapk.utils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.eldevel.yuntooapk.AppTestBase;
import com.eldevel.yuntooapk.bean.MyInfoBean;
import com.eldevel.yuntooapk.bean.TopicListBean;
import com.eldevel.yuntooapk.bean.parser.MyInfoBeanParser;
import com.eldevel.yuntooapk.bean.parser.TopicListBeanParser;
import com.eldevel.yuntooapk.server.Store;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.sun.net.httpserver.HttpServer;
import com.vincestyling.netroid.Listener;

import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The app's Http calls (utils.request.HttpRequest over the netroid queue) against loopback servers. */
public class HttpTest extends AppTestBase {

    /** What a callback got, and whether every call came on the main thread. */
    static class Reply implements Http.ResponseCallback {
        Object result;
        String error, json;
        /**
         * Counts every callback of any kind; the tests wait on this and then check no extra one
         * came.
         */
        int calls;
        /**
         * Starts true and is and-ed on each callback, so a single call off the main thread leaves
         * it false.
         */
        boolean onMain = true;

        private void called() {
            calls++;
            onMain &= Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onSuccess(Object result) {
            called();
            this.result = result;
        }

        @Override
        public void onError(String error) {
            called();
            // A null error is kept as "", so a non-null error always means onError ran.
            this.error = error == null ? "" : error;
        }

        @Override
        public void saveJson(String json) {
            called();
            this.json = json;
        }
    }

    @Test
    public void downloadBringsTheServersBytesToTheMainThread() {
        // One-element arrays let the anonymous listener hand its results to the test thread.
        final byte[][] body = new byte[1][];
        final boolean[] onMain = new boolean[1];
        Http.download(server.baseUrl() + "img/4x3/336699.png", new Listener<byte[]>() {
            @Override
            public void onSuccess(byte[] response) {
                body[0] = response;
                onMain[0] = Looper.myLooper() == Looper.getMainLooper();
            }
        });
        waitFor(() -> body[0] != null);
        assertTrue(onMain[0]);
        // Bytes 1 to 3 of a PNG file's signature spell "PNG", so the body is the image the server
        // sent.
        assertEquals("PNG", new String(body[0], 1, 3, StandardCharsets.US_ASCII));
    }

    @Test
    public void getParsesTheReplyAndSavesTheRawBodyAndAFailureReplyReachesTheBean() {
        Reply topics = new Reply();
        // pageParams("0", "8") asks for a first page of at most 8 topics, which the size check
        // below relies on.
        Http.get(server.baseUrl() + "api/subject/", ApiParams.pageParams("0", "8"), new TopicListBeanParser(), topics);
        waitFor(() -> topics.calls == 2);
        assertTrue(topics.onMain);
        assertNull(topics.error);
        TopicListBean bean = (TopicListBean) topics.result;
        assertEquals(1, bean.success);
        assertEquals(Math.min(8, server.store().topics.size()), bean.data.size());
        // Names arrive percent-encoded, so the first is decoded before it is matched against the
        // store's topic names.
        String first = StringCodec.urlDecode(bean.data.get(0).subject_name);
        boolean known = false;
        for (Store.Topic t : server.store().topics) known |= t.name.equals(first);
        assertTrue(first, known);
        // The raw body handed to saveJson parses to the same number of items, so it held the whole
        // reply.
        assertEquals(bean.data.size(), new TopicListBeanParser().parserJson(topics.json).data.size());

        // api/profile/ with no session: the server answers success 0, which the bean carries
        Reply profile = new Reply();
        Http.get(server.baseUrl() + "api/profile/", ApiParams.sessionKeyParams(""), new MyInfoBeanParser(), profile);
        waitFor(() -> profile.calls == 2);
        // The reply comes through onSuccess, not onError, with the failure's error_message filled
        // in.
        assertNull(profile.error);
        assertEquals(0, ((MyInfoBean) profile.result).success);
        assertFalse(((MyInfoBean) profile.result).error_message.isEmpty());
        assertTrue(profile.json, profile.json.contains("\"success\":0"));
    }

    @Test
    public void getSendsParamsInTheQueryPostAndFetchRawInTheFormAndAClosedPortIsAnError() throws Exception {
        // seen is added to on the echo server's handler thread, so each add takes its lock.
        final List<String> seen = new ArrayList<>();
        // Port 0 lets the system pick a free loopback port, read back later through getAddress.
        HttpServer echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        echo.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (seen) {
                // Each request is logged as method, raw query, body and Content-Type, separated by
                // spaces; a missing query or header prints as null.
                seen.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " " + body + " "
                        + ex.getRequestHeaders().getFirst("Content-Type"));
            }
            byte[] reply = "{\"success\":1}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        echo.start();
        String url = "http://127.0.0.1:" + echo.getAddress().getPort() + "/api/x/";
        Map<String, String> params = new HashMap<>();
        params.put("user_intro", "春 天&");
        try {
            Reply get = new Reply(), post = new Reply(), raw = new Reply();
            // The URL already carries a query, and the params are appended after it with "&".
            Http.get(url + "?client_type=2", params, null, get);
            waitFor(() -> get.calls == 2);
            Http.post(url, params, null, post);
            waitFor(() -> post.calls == 2);
            Http.fetchRaw(url, params, raw);
            // fetchRaw makes only the saveJson call, so one call means it is done.
            waitFor(() -> raw.calls == 1);
            // idle(200) gives any late extra callback time to arrive before the counts are
            // checked.
            idle(200);
            // The GET has an empty body and no Content-Type; the param is form-encoded, the space
            // as "+" and "&" as "%26".
            assertEquals("GET client_type=2&user_intro=%E6%98%A5+%E5%A4%A9%26  null", seen.get(0));
            // POST and fetchRaw both send the params as a UTF-8 form body with no query.
            String form = "POST null user_intro=%E6%98%A5+%E5%A4%A9%26 application/x-www-form-urlencoded; charset=UTF-8";
            assertEquals(form, seen.get(1));
            assertEquals(form, seen.get(2));
            assertEquals("{\"success\":1}", raw.json);
            assertEquals(1, raw.calls);
        } finally {
            // Stopped in finally, so a failed assertion still shuts the echo server.
            echo.stop(0);
        }

        int closedPort;
        // Binding a socket and closing it at once leaves a loopback port with nothing listening.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = s.getLocalPort();
        }
        Reply down = new Reply();
        Http.get("http://127.0.0.1:" + closedPort + "/api/profile/", ApiParams.commonParams(), new MyInfoBeanParser(), down);
        waitFor(() -> down.error != null);
        idle(200);
        // A refused connection gives exactly one onError on the main thread and never calls
        // saveJson.
        assertEquals(1, down.calls);
        assertTrue(down.onMain);
        assertNull(down.json);
    }
}
