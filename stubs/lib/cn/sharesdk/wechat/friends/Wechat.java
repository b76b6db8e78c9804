package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

/**
 * Stands in for ShareSDK's WeChat (friends) platform. Its user info has WeChat's keys: unionid,
 * openid, nickname, headimgurl (the configured id serves as both ids).
 */
public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }

    protected Wechat(String name) {
        super(name);
    }

    @Override
    protected HashMap<String, Object> userInfo(String id, String nickname, String icon) {
        HashMap<String, Object> info = new HashMap<>();
        info.put("unionid", id);
        info.put("openid", id);
        info.put("nickname", nickname);
        info.put("headimgurl", icon);
        return info;
    }
}
