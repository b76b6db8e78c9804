package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for ShareSDK's entry point: hands out one Platform object per platform name
 * (SinaWeibo, Wechat, WechatMoments); other names give null. No keys or config are needed.
 */
public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<>();

    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        return getPlatform(name);
    }

    public static synchronized Platform getPlatform(String name) {
        if (platforms.isEmpty()) {
            platforms.put(SinaWeibo.NAME, new SinaWeibo());
            platforms.put(Wechat.NAME, new Wechat());
            platforms.put(WechatMoments.NAME, new WechatMoments());
        }
        return platforms.get(name);
    }
}
