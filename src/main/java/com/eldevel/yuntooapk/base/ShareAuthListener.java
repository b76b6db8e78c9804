/*
 * Turns a ShareSDK authorisation result into a flat string map for a LoginResultCallback.
 * onComplete pre-fills eleven keys with empty strings, so the callback always sees the same key
 * set. It then copies the nickname, avatar, user name, user id and, for SinaWeibo, the profile URL
 * from the platform's result map, choosing by platform name. Unknown platforms keep every value
 * empty. Error and cancel only remove the platform account and show a toast, and never call the
 * callback.
 */
package com.eldevel.yuntooapk.base;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.UiUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方登录回调（微信，sina）
 *
 */
public class ShareAuthListener implements PlatformActionListener {

	private LoginResultCallback callback;

	public ShareAuthListener(LoginResultCallback callback) {

		this.callback = callback;
	}

	@Override
	public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
		UiUtils.showToast("授权完成");
		HashMap<String, String> maps = new HashMap<>();
		maps.put("email", "");
		maps.put("password", "");
		maps.put("nickname", "");
		maps.put("accesstoken", "");
		maps.put("expires_at", "");
		maps.put("avatar", "");
		maps.put("platformname", "");
		maps.put("profileURL", "");
		maps.put("user_name","");
		maps.put("user_id","");
		maps.put("user_intro","");
		// Every key read in a branch must be present in the result map, because toString is called
		// on the lookup directly; Wechat uses unionid as user_id and leaves profileURL empty.
		switch (platform.getName()) {
			case "SinaWeibo": {

				maps.put("nickname", hashMap.get("name").toString());
				maps.put("avatar", hashMap.get("avatar_large").toString());
				maps.put("platformname", "sina");
				maps.put("profileURL", hashMap.get("profile_url").toString());
				maps.put("user_name",hashMap.get("name").toString());
				maps.put("user_id",hashMap.get("id").toString());
				break;
			}
			case "Wechat": {

				maps.put("nickname", hashMap.get("nickname").toString());
				maps.put("avatar", hashMap.get("headimgurl").toString());
				maps.put("platformname", "wxsession");
				maps.put("user_name",hashMap.get("nickname").toString());
				maps.put("user_id",hashMap.get("unionid").toString());
				break;
			}
			default:
				break;
		}

		// A null callback is allowed; the toast above is shown either way.
		if (callback != null) {
			callback.onResult(maps);
		}
	}

	@Override
	public void onError(Platform platform, int i, Throwable throwable) {

		// removeAccount(true) drops the platform's stored authorisation before the error is
		// logged.
		platform.removeAccount(true);
		Logger.printMessage("错误", throwable);
		UiUtils.showToast("授权错误");
	}

	@Override
	public void onCancel(Platform platform, int i) {

		platform.removeAccount(true);
		UiUtils.showToast("授权取消");
	}

	public interface LoginResultCallback {
		void onResult(Map<String, String> maps);
	}
}
