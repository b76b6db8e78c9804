package cn.sharesdk.wechat.moments;

import cn.sharesdk.wechat.friends.Wechat;

/**
 * Stands in for ShareSDK's WeChat Moments platform: WeChat under its own name.
 */
public class WechatMoments extends Wechat {
    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super(NAME);
    }
}
