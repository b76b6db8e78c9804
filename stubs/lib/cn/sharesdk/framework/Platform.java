package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Stands in for ShareSDK's Platform. No platform client is contacted: the client always counts as
 * installed, a share completes at once, and sign-in (authorize / showUser) yields the account given by
 * these Java system properties, where NAME is the platform name (SinaWeibo, Wechat, WechatMoments):
 *   sharesdk.NAME.userId    the account id (required; unset or empty makes sign-in report onError)
 *   sharesdk.NAME.nickname  the nickname (empty if unset)
 *   sharesdk.NAME.icon      the avatar URL (empty if unset)
 * The account reaches the listener's onComplete as the user-info map of that platform (see userInfo).
 * authorize() and showUser() asked together give one answer. Every answer goes to the listener set
 * at the time of delivery, on the main thread, after the caller has returned.
 */
public abstract class Platform {
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    private static final int ACTION_AUTHORIZING = 1;
    private static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;

    private final String name;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlatformActionListener listener;
    private boolean valid;
    private boolean signInPending;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The platform's user-info map, built from the configured account, with the keys that platform's
     * API uses.
     */
    protected abstract HashMap<String, Object> userInfo(String id, String nickname, String icon);

    public boolean isClientValid() {
        return true;
    }

    public boolean isValid() {
        return valid;
    }

    public void SSOSetting(boolean disabled) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void removeAccount() {
        valid = false;
    }

    public void removeAccount(boolean removeCookie) {
        valid = false;
    }

    public void authorize() {
        signIn();
    }

    public void showUser(String account) {
        signIn();
    }

    private void signIn() {
        if (signInPending) {
            return;
        }
        signInPending = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                signInPending = false;
                String prefix = "sharesdk." + name + ".";
                String id = System.getProperty(prefix + "userId");
                if (TextUtils.isEmpty(id)) {
                    valid = false;
                    if (listener != null) {
                        listener.onError(Platform.this, ACTION_AUTHORIZING, new Throwable("no account: " + prefix + "userId is not set"));
                    }
                    return;
                }
                valid = true;
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_USER_INFOR,
                            userInfo(id, System.getProperty(prefix + "nickname", ""), System.getProperty(prefix + "icon", "")));
                }
            }
        });
    }

    public void share(ShareParams params) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * What to share, kept under ShareSDK's key names.
     */
    public static class ShareParams extends HashMap<String, Object> {

        public void setText(String text) {
            put("text", text);
        }

        public void setTitle(String title) {
            put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            put("titleUrl", titleUrl);
        }

        public void setUrl(String url) {
            put("url", url);
        }

        public void setImagePath(String imagePath) {
            put("imagePath", imagePath);
        }

        public void setImageUrl(String imageUrl) {
            put("imageUrl", imageUrl);
        }

        public void setShareType(int shareType) {
            put("shareType", shareType);
        }
    }
}
