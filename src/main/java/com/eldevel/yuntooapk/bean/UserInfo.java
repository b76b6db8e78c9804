/*
 * Keeps the signed-in user's details in one static MyInfo shared across the app. getUserInfo()
 * returns that instance and creates an empty one on first use. getUserInfo(String) replaces it by
 * decoding a base64 JSON session string. logout clears it, so the next no-argument call starts
 * from an empty instance.
 */
package com.eldevel.yuntooapk.bean;

import android.text.TextUtils;

import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.StringCodec;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Serializable {

    public static class MyInfo {
        public String USER_ID;
        public String is_password_none;
        public String IS_BAND;

        public String NICKNAME;
        public String USER_INTRO;
        public String AVATAR;
        public String EMAIL;
        public String PHONE;
        public String SESSION_KEY;
        public String loginStyle = "";

        public List<BandInfoEntity> BAND_INFO;

        public static class BandInfoEntity {
            public String band_info_platformname;
            public String band_info_user_id;
            public String band_info_username;
            public String band_info_avatar;
            public String band_info_accesstoken;
            public String band_info_expires_at;

        }
    }

    /**
     * Shared by every method here; null means no user is loaded.
     */
    private static MyInfo userInfo;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating their own instance.
     */
    public static MyInfo getUserInfo() {
        if (userInfo == null) {
            synchronized ((UserInfo.class)) {
                if (userInfo == null) {
                    userInfo = new MyInfo();
                }
            }
        }
        return userInfo;
    }

    /**
     *基本信息：
     *SESSION_KEY      用户登陆秘钥
     *USER_ID          用户编号
     *AVATAR           用户头像
     *IS_BAND          是否为第三方登录
     */
    public static MyInfo getUserInfo(String SESSION_KEY) {
        JSONObject jsonObject = null;
        try {
            // If decoding or parsing fails, or SESSION_KEY is missing, control reaches the outer
            // catch, which drops the held instance and returns null.
            jsonObject = new JSONObject(StringCodec.base64Decode(SESSION_KEY));
            String key = jsonObject.getString("SESSION_KEY");
            // With an empty key no new instance is made, so the fields below go into the instance
            // already held. If none is held, the access throws and the outer catch returns null.
            if (!TextUtils.isEmpty(key)) {
                userInfo = new MyInfo();
                userInfo.SESSION_KEY = key;
            }
            // Each optional field has its own try, so a missing one leaves only that field as it
            // was and does not abort the load.
            try {
                String str = jsonObject.getString("USER_ID");
                userInfo.USER_ID = str;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                String str = jsonObject.getString("AVATAR");
                userInfo.AVATAR = str;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                String str = jsonObject.getString("IS_BAND");
                userInfo.IS_BAND = str;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // loginStyle comes from app preferences, not the session string, and defaults to
                // an empty string.
                userInfo.loginStyle = AppUtils.getPrefs().getString("LOGIN_STYLE","");

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            userInfo = null;
        }
        return userInfo;
    }

    public static void logout() {
        userInfo = null;

    }

    /**
     * Private so the class is used only through its static members.
     */
    private UserInfo() {}

}
