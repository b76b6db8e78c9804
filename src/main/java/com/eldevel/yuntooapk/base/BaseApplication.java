/*
 * Holds process-wide state for the app. The first onCreate starts ImageLoader, ShareSDK, the
 * feedback push and JPush, records the main thread, handler and looper, and creates the static
 * activity list and fragment maps that the getters return. A cached session key is then turned
 * into a fresh user lookup before the push alias is set. The current user is loaded lazily under
 * the class lock and cleared by logout, while exitApp finishes the listed activities and empties
 * the fragment maps.
 */
package com.eldevel.yuntooapk.base;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.ShareSDK;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.push.FeedbackPush;
import com.eldevel.yuntooapk.bean.UserInfo;
import com.eldevel.yuntooapk.bean.EldevelImageListBean;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class BaseApplication extends Application {

	private static BaseApplication instance;
	private static Handler mainHandler;
	private static Looper mainLooper;
	private static List<Activity> activityStack;
	private static HashMap<Integer, BaseFragment> primaryFragments;
	private static HashMap<Integer, BaseFragment> secondaryFragments;
	private static HashMap<Integer, BaseFragment> tertiaryFragments;
	private static HashMap<String, BaseFragment> fragmentsByTag;
	/**
	 * volatile lets the double-checked locking below read a fully built value without taking the
	 * lock on every call.
	 */
	private static volatile UserInfo.MyInfo userInfo;
	private static String currentDate;

	/**
	 * A non-empty stored date is returned as is; otherwise today is formatted as yyyy-MM-dd on
	 * every call and is not stored.
	 */
	public static String getCurrentDate() {
		String date = "";
		if (currentDate != null && !TextUtils.isEmpty(currentDate)){
			date = currentDate;
			return date;
		}else{
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			date = format.format(new Date());
		}
		return date;
	}

	public static void setCurrentDate(String currentDate) {
		BaseApplication.currentDate = currentDate;
	}

	/**
	 * 主线程ID
	 */
	private static int mainThreadId;
	/**
	 * 主线程
	 */
	private static Thread mainThread;

	public void onCreate() {
		super.onCreate();
		// Fresco starts on every onCreate, while the rest of the setup is guarded by the static
		// initialized flag and runs at most once per process.
		Fresco.initialize(this);
		if(!initialized){
			initSdks();
			initialized = true;
		}
	}

	private void initSdks() {
		ImageLoader.init(this);
		// 初始化ShareSdk
		ShareSDK.initSDK(this);
		try {
			MobclickAgent.openActivityDurationTrack(false);
			FeedbackPush.getInstance(this).init(false);// 集成推送
            JPushInterface.init(this);

		} catch (Exception e) {
		}
		instance = this;
		// Handler() binds to the calling thread's looper, which here is the main thread that runs
		// Application.onCreate.
		mainHandler = new Handler();
		BaseApplication.mainThread = Thread.currentThread();
		// 获得主线程ID
		mainThreadId = android.os.Process.myTid();
		mainLooper = getMainLooper();
		// Until this runs, the getters return null and exitApp returns early.
		activityStack = new ArrayList<>();// 添加Activity页面管理器
		secondaryFragments = new HashMap<>();
		primaryFragments = new HashMap<>();
		tertiaryFragments = new HashMap<>();
		fragmentsByTag = new HashMap<>();

		// A non-empty cached key first clears the current user, then reloads the user with that
		// key; any failure is ignored.
		String sessionKey = AppUtils.getPrefs().getString("CACHE_SESSION_KEY", "");
		if (!TextUtils.isEmpty(sessionKey)) {
			try {
				AppUtils.logout();
				AppUtils.getUserInfo(sessionKey);
			} catch (Exception e) {
			}
		}

		// Runs after the session restore, so the alias is the restored user's USER_ID, or an empty
		// string when AppUtils reports no login.
		try{
			if (AppUtils.isLoggedIn()) {
				JPushInterface.setAlias(UiUtils.getContext(), AppUtils.getCurrentUser().USER_ID, new TagAliasCallback() {
					@Override
					public void gotResult(int i, String s, Set<String> set) {
					}
				});
			} else {
				JPushInterface.setAlias(UiUtils.getContext(), "", new TagAliasCallback() {
					@Override
					public void gotResult(int i, String s, Set<String> set) {
					}
				});
			}
		} catch (Exception e) {
		}

	}
	private static boolean initialized = false;

	public static boolean appClosed = false;

	public static BaseApplication getInstance() {
		return instance;
	}

	public static List<EldevelImageListBean.DataEntity> imageList;

    public static List<Activity> getActivityStack() {
        return activityStack;
    }

    public static HashMap<Integer, BaseFragment> getPrimaryFragments() {
        return primaryFragments;
    }

    public static HashMap<Integer, BaseFragment> getSecondaryFragments() {
        return secondaryFragments;
    }

    public static HashMap<Integer, BaseFragment> getTertiaryFragments() {
        return tertiaryFragments;
    }

    public static HashMap<String, BaseFragment> getFragmentsByTag() {
        return fragmentsByTag;
    }

    public static Handler getMainHandler() {
		return mainHandler;
	}

	public static int getMainThreadId() {
		return mainThreadId;
	}

	/**
	 * 清除Activity
	 */
	public static void exitApp() {
		// When the list is null, the early return also skips setting appClosed; each finish is
		// wrapped on its own so one failure does not stop the rest.
		try {
			if (getActivityStack() == null) {
				return;
			}
			for (int i = 0; i < getActivityStack().size(); i++) {
				try {
					getActivityStack().get(i).finish();
				} catch (Exception e) {

				}
			}
			if (primaryFragments != null)
				primaryFragments.clear();
			if (secondaryFragments != null)
				secondaryFragments.clear();
			if (tertiaryFragments != null)
				tertiaryFragments.clear();
			if (fragmentsByTag != null)
				fragmentsByTag.clear();
		} catch (Exception e) {

		}
		BaseApplication.appClosed = true;
	}

	public static UserInfo.MyInfo getUserInfo() {
		// The unlocked check avoids the lock once a user is loaded; the second check stops two
		// threads from both loading.
		if (userInfo == null) {
			synchronized (BaseApplication.class) {
				if (userInfo == null) {
					userInfo = UserInfo.getUserInfo();
				}
			}
		}
		return userInfo;
	}

	/**
	 * The key is used only when no user is cached yet; otherwise the cached user is returned and
	 * the key is ignored.
	 */
	public static UserInfo.MyInfo loadUserInfo(String sessionKey) {
		if (userInfo == null) {
			synchronized (BaseApplication.class) {
				if (userInfo == null) {
					userInfo = UserInfo.getUserInfo(sessionKey);
				}
			}
		}
		return userInfo;
	}

	public static void logout() {
		// Shares the class lock with the loaders, so no load can refill the field between
		// UserInfo.logout and the reset.
		synchronized (BaseApplication.class) {
			UserInfo.logout();
			userInfo = null;
		}
	}
}
