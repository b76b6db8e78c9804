/*
 * Builds the key/value maps sent with API requests. commonParams creates the shared base: client
 * type, a per-install UUID, app version, the current user's session key and a request timestamp.
 * Every builder copies that base into a new HashMap, then adds its own fields. The builders for
 * login, registration and verification codes also remove session_key. withCommonParams instead
 * merges the base into a map the caller passes in.
 */
package com.eldevel.yuntooapk.utils.request;

import android.text.TextUtils;

import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.PackageUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * API接口参数处理
 * 
 */
public class ApiParams {

	/**
	 * 通用请求参数
	 * 
	 * @return
	 */
	public static Map<String, String> commonParams() {
		// The install UUID is read from the app preferences under "ytart_UUID", defaulting to an
		// empty string when it is absent.
		String uuid = AppUtils.getPrefs().getString("ytart_UUID", "");
		// On the first call, or when the stored value is empty, a random UUID is made and saved
		// with a synchronous commit, so later calls and restarts reuse the same id.
		if (TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			AppUtils.getPrefs().edit().putString("ytart_UUID", uuid).commit();
		}
		Map<String, String> param = new HashMap<String, String>();
		param.put("client_type", "5");
		// Null becomes an empty string so the map never holds a null uuid value.
		param.put("uuid", uuid == null ? "" : uuid);
		// String concatenation turns a null version name into the text "null" rather than a null
		// value; the session key below behaves the same way.
		param.put("client_version", PackageUtil.getVersionName() + "");
		param.put("session_key", AppUtils.getCurrentUser().SESSION_KEY + "");
		// Request time is the current epoch milliseconds as a decimal string, so every call stamps
		// a fresh value.
		param.put("req_time", new Date().getTime() + "");
		return param;
	}

	/**
	 * 分页参数请求参数
	 * 
	 * @return
	 */
	public static Map<String, String> pageParams(String offset, String limit) {
		// Offset and limit are passed through as given, with no parsing or range check; a null
		// argument is stored as a null value, which HashMap allows.
		Map<String, String> param = new HashMap<String, String>(commonParams());
		param.put("offset", offset);
		param.put("limit", limit);
		return param;
	}

	/**
	 * 邮箱登录请求参数
	 * 
	 * @param email
	 * @param password
	 * @return
	 */
	public static Map<String, String> emailLoginParams(String email,
			String password) {
		Map<String, String> param = new HashMap<String, String>(commonParams());
		// The session key is dropped, so the request carries only client, uuid, version and time
		// plus the credentials. The same removal appears in phoneVerifyParams,
		// phonePasswordParams, emailHashKeyParams, phoneVerifyLogoutParams, registerParams,
		// emailParams, phoneParams and nicknameParams.
		param.remove("session_key");
		param.put("email", email);
		param.put("password", password);
		return param;
	}

	/**
	 * 手机登录请求参数(未校验)
	 * 
	 * @param phone
	 * @param verifyCode
	 * @return
	 */
	public static Map<String, String> phoneVerifyParams(String phone,
			String verifyCode) {
		Map<String, String> param = new HashMap<String, String>(commonParams());
		param.remove("session_key");
		param.put("phone", phone);
		param.put("verify_code", verifyCode);
		return param;
	}

	/**
	 * 手机登录请求参数(已校验)
	 * 
	 * @param phone
	 * @param password
	 * @return
	 */
	public static Map<String, String> phonePasswordParams(String phone,
			String password) {
		Map<String, String> param = new HashMap<String, String>(commonParams());
		param.remove("session_key");
		param.put("phone", phone);
		param.put("password", password);
		return param;
	}

	/**
	 * 获取邮件计算散列值,下一步重设密码的参数
	 * 
	 * @param email
	 * @param hash_key
	 * @return
	 */
	public static Map<String, String> emailHashKeyParams(String email,
			String hash_key) {
		Map<String, String> param = new HashMap<String, String>(commonParams());
		param.remove("session_key");
		param.put("email", email);
		param.put("hash_key", hash_key);
		return param;
	}

	/**
	 * 手机注销登录请求参数(未校验)
	 * 
	 * @param phone
	 * @param verifyCode
	 * @return
	 */
	public static Map<String, String> phoneVerifyLogoutParams(String phone,
			String verifyCode) {
		Map<String, String> param = new HashMap<String, String>(commonParams());
		param.remove("session_key");
		param.put("phone", phone);
		param.put("verify_code", verifyCode);
		return param;
	}

	/**
	 * 注册请求参数
	 * 
	 * @param phone
	 * @param verifyCode
	 * @param password
	 * @param nickname
	 * @return
	 */
	public static Map<String, String> registerParams(String phone,
			String verifyCode, String password, String nickname) {
		Map<String, String> param = new HashMap<String, String>(commonParams());
		param.remove("session_key");
		param.put("phone", phone);
		param.put("password", password);
		param.put("verify_code", verifyCode);
		param.put("nickname", nickname);
		return param;
	}

	/**
	 * 重设密码:以手机形式,进行完整手机验证号,参数
	 * 
	 * @param phone
	 * @param verifyCode
	 * @param password
	 * @return
	 */
	public static Map<String, String> phoneResetPasswordParams(String phone,
			String verifyCode, String password) {
		// Unlike the other builders that send a phone and a verification code, this one keeps
		// session_key from commonParams.
		Map<String, String> param = new HashMap<String, String>(commonParams());
		param.put("phone", phone);
		param.put("verify_code", verifyCode);
		param.put("password", password);
		return param;
	}

	/**
	 * The caller's map is changed in place and returned. Common values overwrite caller entries
	 * with the same key, so a caller-supplied uuid or session_key is replaced. A null map throws
	 * NullPointerException.
	 */
	public static Map<String, String> withCommonParams(Map<String, String> param){
		param.putAll(commonParams());
		return param;
	}

	/**
	 * 邮箱验证获取验证码
	 * 
	 * @param email
	 * @return
	 */
	public static Map<String, String> emailParams(String email) {
		Map<String, String> param = new HashMap<String, String>(commonParams());
		param.remove("session_key");
		param.put("email", email);
		return param;
	}

	/**
	 * 手机验证获取验证码
	 * 
	 * @param phone
	 * @return
	 */
	public static Map<String, String> phoneParams(String phone) {
		Map<String, String> param = new HashMap<String, String>(commonParams());
		param.remove("session_key");
		param.put("phone", phone);
		return param;
	}

	/**
	 * nickname验证
	 * 
	 * @param nickname
	 * @return
	 */
	public static Map<String, String> nicknameParams(String nickname) {
		Map<String, String> param = new HashMap<String, String>(commonParams());
		param.remove("session_key");
		param.put("nickname", nickname);
		return param;
	}

	/**
	 * 绑定手机
	 * 
	 * @param phone
	 * @return
	 */
	public static Map<String, String> bindPhoneParams(String phone) {
		Map<String, String> param = new HashMap<String, String>(commonParams());
		// Binding a phone keeps session_key, unlike phoneParams, which sends a phone without a
		// session.
		param.put("phone", phone);
		return param;
	}

	/**
	 * 用户信息 / 退出
	 * 
	 * @param sessionKey
	 * @return
	 */
	public static Map<String, String> sessionKeyParams(String sessionKey) {
		Map<String, String> param = new HashMap<String, String>(commonParams());
		// The put replaces the current user's session key from commonParams with the argument, so
		// the request is tied to the session that was passed in.
		param.put("session_key", sessionKey);
		return param;
	}

	/**
	 * 修改用户信息
	 * 
	 * @param nickname
	 * @param intro
	 * @return
	 */
	public static Map<String, String> profileParams(String nickname,
			String intro) {
		Map<String, String> param = new HashMap<String, String>(commonParams());
		// The profile keys are user_nickname and user_intro, not the plain nickname key used by
		// nicknameParams and registerParams.
		param.put("user_nickname", nickname);
		param.put("user_intro", intro);
		return param;
	}

	/**
	 * 设置密码
	 * 
	 * @param originPassword
	 * @param newPassword
	 * @param confirmPassword
	 * @return
	 */
	public static Map<String, String> changePasswordParams(
			String originPassword, String newPassword, String confirmPassword) {
		Map<String, String> param = new HashMap<String, String>(commonParams());
		// All three passwords are sent as given; no check here that the new and confirm values
		// match.
		param.put("origin_password", originPassword);
		param.put("new_password", newPassword);
		param.put("confirm_password", confirmPassword);
		return param;
	}

	/**
	 * 邮箱重设密码
	 * 
	 * @param email
	 * @param newPassword
	 * @return
	 */
	public static Map<String, String> emailNewPasswordParams(String email,
			String newPassword) {
		Map<String, String> param = new HashMap<String, String>(commonParams());
		// Unlike emailParams and emailLoginParams, this email builder keeps session_key.
		param.put("email", email);
		param.put("new_password", newPassword);
		return param;
	}

	/**
	 * 手机重设密码
	 * 
	 * @param phone
	 * @param newPassword
	 * @return
	 */
	public static Map<String, String> phoneNewPasswordParams(String phone,
			String newPassword) {
		Map<String, String> param = new HashMap<String, String>(commonParams());
		param.put("phone", phone);
		param.put("new_password", newPassword);
		return param;
	}

	/**
	 * 取消收藏参数
	 * 
	 * @param is_cancel
	 * @return
	 */
	public static Map<String, String> cancelParams(String is_cancel) {
		Map<String, String> param = new HashMap<String, String>(commonParams());
		// is_cancel is passed through unchanged; any flag encoding is left to the caller and
		// server.
		param.put("is_cancel", is_cancel);
		return param;
	}

	/**
	 * 账号安全-邮箱
	 * 
	 * @param email
	 * @return
	 */
	public static Map<String, String> emailOnlyParams(String email) {
		Map<String, String> param = new HashMap<String, String>(commonParams());
		param.put("email", email);
		return param;
	}

	/**
	 * 账号安全
	 * 
	 * @param email
	 * @param password
	 * @return
	 */
	public static Map<String, String> emailPasswordParams(String email,
			String password) {
		Map<String, String> param = new HashMap<String, String>(commonParams());
		param.put("email", email);
		param.put("password", password);
		return param;
	}

	/**
	 * 
	 * @param comment_type
	 * @param story_id
	 * @param reply_comment_id
	 * @param resource_id
	 * @param comment_text
	 * @return
	 */
	public static Map<String, String> commentParams(String comment_type,
			String story_id, String reply_comment_id, String resource_id,
			String comment_text) {
		Map<String, String> param = new HashMap<String, String>(commonParams());
		param.put("comment_type", comment_type);
		param.put("story_id", story_id);
		// Any of these arguments may be null; the key is still added, with a null value.
		param.put("reply_comment_id", reply_comment_id);
		param.put("resource_id", resource_id);
		param.put("comment_text", comment_text);
		return param;
	}

	/**
	 * 意见反馈
	 * 
	 * @param infoText
	 * @return
	 */
	public static Map<String, String> infoTextParams(String infoText) {
		Map<String, String> param = new HashMap<String, String>(commonParams());
		// Feedback text is sent as given, with no trimming or length limit.
		param.put("info_text", infoText);
		return param;
	}

	/**
	 * 心情,讯点订阅
	 * 
	 * @param follow_to
	 * @return
	 */
	public static Map<String, String> followParams(String follow_to) {
		Map<String, String> param = new HashMap<String, String>(commonParams());
		// follow_to is sent as given alongside the session key.
		param.put("follow_to", follow_to);
		return param;
	}

	/**
	 * 草稿箱
	 * 
	 * @param story_id
	 * @param is_draft
	 * @return
	 */
	public static Map<String, String> draftParams(String story_id,
			String is_draft) {
		Map<String, String> param = new HashMap<String, String>(commonParams());
		param.put("story_id", story_id);
		// story_id and is_draft are sent as given, with no validation.
		param.put("is_draft", is_draft);
		return param;
	}
	
	/**
	 * 
	 * @param dbRefInfo
	 * @return
	 */
	public static Map<String, String> dbRefParams(String dbRefInfo) {
		Map<String, String> param = new HashMap<String, String>(commonParams());
		// db_ref_info is sent as a single opaque string value.
		param.put("db_ref_info", dbRefInfo);
		return param;
	}

}
