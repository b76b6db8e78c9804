/*
 * The replacement for the app's backend, for tests and the start: its data and its state.
 * The seed comes from stubs/server/data/seed.json (or the file named by -Dapiserver.seed); everything
 * that changes afterwards (sessions, codes, accounts, toggles, comments, messages, avatars) lives in memory.
 */
package com.eldevel.yuntooapk.server;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {

    public static class User {
        public int id;
        public String nickname = "", phone = "", email = "", password = "", intro = "", color = "9AA5B1";
        public String avatar;                       // null: a generated one; "avatar/..": uploaded; http..: third party
        public int is_pro;
        public List<Integer> follows = new ArrayList<>();
        public List<Integer> collected_stories = new ArrayList<>();
        public List<Integer> collected_pictures = new ArrayList<>();
        public List<Integer> tag_subs = new ArrayList<>();
        public List<Band> bands = new ArrayList<>();
    }

    public static class Band {
        public String platform = "", uid = "", name = "", avatar = "", token = "", expires = "";
    }

    public static class Img {
        public int w, h;
        public String color = "B0B0B0", caption = "";
    }

    public static class Story {
        public int id, user_id, channel, item_type = 1, video_time, reading_count, shared_count;
        public String title = "", description = "", create_time = "", color = "B0B0B0", location = "", ref_info = "";
        public String activity_url = "";
        public boolean gif, video;
        public List<String> tags = new ArrayList<>();
        public List<String> paragraphs = new ArrayList<>();
        public List<Img> images = new ArrayList<>();
        public List<Integer> inspirers = new ArrayList<>();
    }

    public static class Picture {
        public int id, image_id, w, h, owner_id;
        public String color = "B0B0B0", ext = "jpg", intro = "", ref_url = "", ref_info = "", update_time = "";
        public boolean picked;
        public List<String> tags = new ArrayList<>();
        public List<String> pro_tags = new ArrayList<>();
    }

    public static class Topic {
        public int id, read_count;
        public String name = "", description = "", color = "B0B0B0", update_time = "";
        public List<Integer> story_ids = new ArrayList<>();
    }

    public static class Comment {
        public int id, story_id, user_id, reply_to, resource_id;
        public String text = "", create_time = "";
        public List<Integer> likes = new ArrayList<>();
        public List<String> reports = new ArrayList<>();
    }

    public static class Message {
        public int id, to, type, story_id, comment_id;
        public String text = "", time = "";
        public boolean read;
        public List<Integer> from = new ArrayList<>();
    }

    public static class Tag {
        public int id;
        public String name_ch = "", name_en = "", color = "B0B0B0";
    }

    public static class Channel {
        public int id, style = 1;
        public String name = "", description = "";
    }

    public static class Exhibition {
        public int id, story_id;
        public String title = "", intro = "", location = "", start = "", end = "", color = "B0B0B0";
    }

    public static class Banner {
        public int type, story_id, topic_id;
        public String intro = "";
    }

    public static class Version {
        public String version = "1.0", update_intro = "";
    }

    /** A verify code sent by SMS or mail, with its expiry. */
    public static class Code {
        public String code;
        public long expires;
    }

    // seed data (and live state)
    public List<User> users = new ArrayList<>();
    public List<Story> stories = new ArrayList<>();
    public List<Picture> pictures = new ArrayList<>();
    public List<Topic> topics = new ArrayList<>();
    public List<Comment> comments = new ArrayList<>();
    public List<Message> messages = new ArrayList<>();
    public List<Tag> tags = new ArrayList<>();
    public List<Channel> channels = new ArrayList<>();
    public List<Exhibition> exhibitions = new ArrayList<>();
    public List<Banner> banners = new ArrayList<>();
    public List<String> hot_words = new ArrayList<>();
    public Version version = new Version();

    // state that only exists while the server runs
    public final transient Map<String, Integer> sessions = new HashMap<>();
    public final transient Map<String, Code> codes = new HashMap<>();
    public final transient Map<String, Long> resetVerified = new HashMap<>();
    public final transient Map<String, byte[]> uploads = new HashMap<>();
    private final transient SecureRandom random = new SecureRandom();

    public static final long CODE_TTL = 10 * 60 * 1000L;

    /** Loads the seed: -Dapiserver.seed, else stubs/server/data/seed.json under the project (basedir or cwd). */
    public static Store load() throws IOException {
        String path = System.getProperty("apiserver.seed");
        File f = path != null ? new File(path) : new File("stubs/server/data/seed.json");
        if (!f.exists()) f = new File(System.getProperty("basedir", "."), "stubs/server/data/seed.json");
        try (Reader r = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, Store.class);
        }
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- look-ups ----

    public User user(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    public Story story(int id) {
        for (Story s : stories) if (s.id == id) return s;
        return null;
    }

    public Picture picture(int id) {
        for (Picture p : pictures) if (p.id == id) return p;
        return null;
    }

    public Topic topic(int id) {
        for (Topic t : topics) if (t.id == id) return t;
        return null;
    }

    public Comment comment(int id) {
        for (Comment c : comments) if (c.id == id) return c;
        return null;
    }

    public Tag tag(int id) {
        for (Tag t : tags) if (t.id == id) return t;
        return null;
    }

    public Channel channel(int id) {
        for (Channel c : channels) if (c.id == id) return c;
        return null;
    }

    public User byPhone(String phone) {
        if (phone == null || phone.isEmpty()) return null;
        for (User u : users) if (phone.equals(u.phone)) return u;
        return null;
    }

    public User byEmail(String email) {
        if (email == null || email.isEmpty()) return null;
        for (User u : users) if (email.equalsIgnoreCase(u.email)) return u;
        return null;
    }

    public User byNickname(String nickname) {
        for (User u : users) if (u.nickname.equals(nickname)) return u;
        return null;
    }

    public User byBand(String platform, String uid) {
        for (User u : users)
            for (Band b : u.bands) if (b.platform.equals(platform) && b.uid.equals(uid)) return u;
        return null;
    }

    /** The user of a session key; null for "", "null" or an unknown key. */
    public User sessionUser(String key) {
        Integer id = key == null ? null : sessions.get(key);
        return id == null ? null : user(id);
    }

    // ---- sessions and codes ----

    public String newSession(User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        sessions.put(sb.toString(), u.id);
        return sb.toString();
    }

    /** Makes a 6-digit code for a phone or email, keeps it with an expiry and logs it (the SMS/mail gateway's stand-in). */
    public String newCode(String phoneOrEmail, String channel) {
        Code c = new Code();
        c.code = String.format("%06d", random.nextInt(1000000));
        c.expires = System.currentTimeMillis() + CODE_TTL;
        codes.put(phoneOrEmail.toLowerCase(), c);
        System.out.println("[" + channel + "] verify code for " + phoneOrEmail + ": " + c.code);
        return c.code;
    }

    /** The code last sent to this phone or email and not used up yet, or null. */
    public String lastCode(String phoneOrEmail) {
        Code c = codes.get(phoneOrEmail.toLowerCase());
        return c == null || c.expires < System.currentTimeMillis() ? null : c.code;
    }

    /** True if the code matches and has not expired; a matching code is used up. */
    public boolean useCode(String phoneOrEmail, String code) {
        String c = lastCode(phoneOrEmail);
        if (c == null || !c.equals(code)) return false;
        codes.remove(phoneOrEmail.toLowerCase());
        return true;
    }

    public void markResetVerified(String phoneOrEmail) {
        resetVerified.put(phoneOrEmail.toLowerCase(), System.currentTimeMillis() + CODE_TTL);
    }

    public boolean useResetVerified(String phoneOrEmail) {
        Long t = resetVerified.remove(phoneOrEmail.toLowerCase());
        return t != null && t > System.currentTimeMillis();
    }

    // ---- derived state ----

    public int nextId(List<?> list, int floor) {
        int max = floor;
        for (Object o : list) {
            int id = o instanceof User ? ((User) o).id : o instanceof Comment ? ((Comment) o).id : ((Message) o).id;
            max = Math.max(max, id);
        }
        return max + 1;
    }

    public List<Story> storiesOf(int userId) {
        List<Story> out = new ArrayList<>();
        for (Story s : newestStories()) if (s.user_id == userId) out.add(s);
        return out;
    }

    /** Stories, newest first (create time, then id). */
    public List<Story> newestStories() {
        List<Story> out = new ArrayList<>(stories);
        out.sort((a, b) -> a.create_time.equals(b.create_time) ? b.id - a.id : b.create_time.compareTo(a.create_time));
        return out;
    }

    public int collectCount(Story s) {
        int n = 0;
        for (User u : users) if (u.collected_stories.contains(s.id)) n++;
        return n;
    }

    public int followers(int userId) {
        int n = 0;
        for (User u : users) if (u.follows.contains(userId)) n++;
        return n;
    }

    /** Likes ("inspires") received on all of a user's stories. */
    public int inspiresReceived(int userId) {
        int n = 0;
        for (Story s : stories) if (s.user_id == userId) n += s.inspirers.size();
        return n;
    }

    public int readsOf(int userId) {
        int n = 0;
        for (Story s : stories) if (s.user_id == userId) n += s.reading_count;
        return n;
    }

    public int commentCount(int storyId) {
        int n = 0;
        for (Comment c : comments) if (c.story_id == storyId) n++;
        return n;
    }

    /** The top-level comment a comment belongs to. */
    public Comment root(Comment c) {
        Comment cur = c;
        for (int guard = 0; cur.reply_to != 0 && guard < 100; guard++) {
            Comment up = comment(cur.reply_to);
            if (up == null) break;
            cur = up;
        }
        return cur;
    }

    /** Top-level comments of a story, newest first. */
    public List<Comment> topComments(int storyId) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : comments) if (c.story_id == storyId && c.reply_to == 0) out.add(0, c);
        return out;
    }

    /** Adds a notification; likes and collects of one story that are still unread gather into one message. */
    public void notify(int to, int type, int from, int storyId, int commentId, String text) {
        if (to == from || user(to) == null) return;
        if (type == 1 || type == 5) {
            for (Message m : messages) {
                if (m.to == to && m.type == type && m.story_id == storyId && !m.read) {
                    m.from.remove((Integer) from);
                    m.from.add(from);
                    m.time = now();
                    return;
                }
            }
        }
        Message m = new Message();
        m.id = nextId(messages, 600);
        m.to = to;
        m.type = type;
        m.story_id = storyId;
        m.comment_id = commentId;
        m.text = text == null ? "" : text;
        m.time = now();
        m.from.add(from);
        messages.add(m);
    }

    /** A user's messages, newest first. */
    public List<Message> messagesOf(int userId) {
        List<Message> out = new ArrayList<>();
        for (Message m : messages) if (m.to == userId) out.add(m);
        out.sort((a, b) -> a.time.equals(b.time) ? b.id - a.id : b.time.compareTo(a.time));
        return out;
    }

    public int unread(int userId) {
        int n = 0;
        for (Message m : messages) if (m.to == userId && !m.read) n++;
        return n;
    }
}
