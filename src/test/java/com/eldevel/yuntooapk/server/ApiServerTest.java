package com.eldevel.yuntooapk.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The rules of the backend replacement that the app's jobs rest on, over plain HTTP. */
public class ApiServerTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = ApiServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** POSTs a form (key, value, ...) with the common params and returns the parsed reply. */
    private static JsonObject post(String path, String... kv) throws IOException {
        StringBuilder body = new StringBuilder("client_type=5&uuid=test&client_version=1.0&req_time=0");
        for (int i = 0; i + 1 < kv.length; i += 2)
            body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static String login() throws IOException {
        JsonObject reply = post("api/signin/", "phone", "13800000001", "password", "yuntoo123", "session_key", "null");
        assertEquals(1, reply.get("success").getAsInt());
        return reply.getAsJsonObject("data").get("session_key").getAsString();
    }

    private static Set<Integer> ids(JsonObject reply, String key) {
        Set<Integer> ids = new HashSet<>();
        for (JsonElement e : reply.getAsJsonArray("data")) ids.add(e.getAsJsonObject().get(key).getAsInt());
        return ids;
    }

    @Test
    public void loginWithWrongCodeIsRefused() throws IOException {
        assertEquals(1, post("api/verify_code", "phone", "13800000002", "session_key", "null").get("success").getAsInt());
        String code = server.lastCode("13800000002");
        assertNotNull(code);
        String wrong = code.equals("000000") ? "111111" : "000000";
        JsonObject refused = post("api/signphonein/", "phone", "13800000002", "verify_code", wrong);
        assertEquals(0, refused.get("success").getAsInt());
        assertFalse(refused.get("error_message").getAsString().isEmpty());
        JsonObject accepted = post("api/signphonein/", "phone", "13800000002", "verify_code", code);
        assertEquals("1", accepted.get("success").getAsString());
        assertEquals("2", accepted.getAsJsonObject("data").get("user_id").getAsString());
    }

    @Test
    public void collectTogglesAndShowsInCollectedList() throws IOException {
        String key = login();
        assertFalse(ids(post("api/member/story/collected/", "session_key", key, "offset", "0", "limit", "50"), "story_id").contains(110));
        assertEquals(1, post("api/story/110/collect/", "session_key", key, "is_cancel", "0").get("success").getAsInt());
        assertTrue(ids(post("api/member/story/collected/", "session_key", key, "offset", "0", "limit", "50"), "story_id").contains(110));
        JsonObject stat = post("api/story/110/story_count_info", "session_key", key, "story_id", "110", "is_draft", "2");
        assertTrue(stat.getAsJsonObject("data").get("is_collected").getAsBoolean());
        post("api/story/110/collect/", "session_key", key, "is_cancel", "1");
        assertFalse(ids(post("api/member/story/collected/", "session_key", key, "offset", "0", "limit", "50"), "story_id").contains(110));
        assertEquals(0, post("api/story/110/collect/", "session_key", "null", "is_cancel", "0").get("success").getAsInt());
    }

    @Test
    public void pagingReturnsTheNextSlice() throws IOException {
        JsonObject first = post("v2/home/channel/1/refresh/", "session_key", "null", "offset", "0", "limit", "10");
        JsonObject all = post("v2/home/channel/1/", "session_key", "null", "offset", "0", "limit", "100");
        JsonObject second = post("v2/home/channel/1/", "session_key", "null", "offset", "10", "limit", "10");
        assertEquals(10, first.getAsJsonArray("data").size());
        assertTrue(second.getAsJsonArray("data").size() > 0);
        for (int i = 0; i < second.getAsJsonArray("data").size(); i++)
            assertEquals(all.getAsJsonArray("data").get(10 + i), second.getAsJsonArray("data").get(i));
        assertNotEquals(first.getAsJsonArray("data").get(0), second.getAsJsonArray("data").get(0));
    }

    @Test
    public void searchFindsWhatMatches() throws IOException {
        JsonObject found = post("api/search/story/" + URLEncoder.encode("莫奈", "UTF-8") + "/", "offset", "0", "limit", "10");
        assertTrue(found.getAsJsonArray("data").size() >= 2);
        for (JsonElement e : found.getAsJsonArray("data")) {
            JsonObject s = e.getAsJsonObject();
            assertTrue((s.get("story_title").getAsString() + s.get("story_details").getAsString()).contains("莫奈"));
        }
        assertTrue(ids(found, "story_id").contains(101));
        assertEquals(0, post("api/search/story/" + URLEncoder.encode("不存在的词", "UTF-8") + "/").getAsJsonArray("data").size());
    }
}
