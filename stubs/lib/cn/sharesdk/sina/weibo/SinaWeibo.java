package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

/**
 * Stands in for ShareSDK's Sina Weibo platform. Its user info has Weibo's keys: id, name, avatar_large,
 * profile_url.
 */
public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME);
    }

    @Override
    protected HashMap<String, Object> userInfo(String id, String nickname, String icon) {
        HashMap<String, Object> info = new HashMap<>();
        info.put("id", id);
        info.put("name", nickname);
        info.put("avatar_large", icon);
        info.put("profile_url", "u/" + id);
        return info;
    }
}
