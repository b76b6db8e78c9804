/*
 * Handles JPush broadcasts, but only the notification-opened action does any work. For that action
 * it parses the push's extra JSON and reads a page type, a content value and a story id. If no
 * MainActivity is currently in UiUtils' activity list, MainActivity is started with all three
 * values. Otherwise the page type selects a story detail page, an account page or the message
 * page, which is opened directly.
 */
package com.eldevel.yuntooapk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.eldevel.yuntooapk.activity.AccountHomeActivity_reverse;
import com.eldevel.yuntooapk.activity.DetailActivity_revise;
import com.eldevel.yuntooapk.activity.MainActivity;
import com.eldevel.yuntooapk.activity.MyMessageActivity;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.UiUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 * JPushReceiver
 */
public class JPushReceiver extends BroadcastReceiver
	{
	@Override
	public void onReceive(Context context, Intent intent)
		{
		Bundle bundle = intent.getExtras();
		// The registration, message-received and notification-received actions have empty
		// branches, so those broadcasts are ignored.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction()))
			{

			}
		else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()))
			{

			}
		else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction()))
			{

			}
		else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction()))
			{
			// This is the JSON string attached to the push; if it is empty, opening the
			// notification does nothing here.
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
			if (!TextUtils.isEmpty(extra))
				{
				// The outer catch swallows every exception, so malformed extra JSON or a failed
				// activity start simply opens nothing.
				try
					{
					JSONObject extraJson = new JSONObject(extra);
					//激活应用：默认启动MainActivity跳到主页面
					//打开故事详情
					//打开作者主页
					String openPageType = "";
					// Each field defaults to an empty string and is read in its own try, so a
					// missing key only leaves that one value empty while the others are still
					// read.
					String openPageContent = "";
					String storyId = "";
					try
						{
						openPageType = extraJson.getString("openpagetype");
						}
					catch (JSONException e)
						{
						e.printStackTrace();
						}
					try
						{
						openPageContent = extraJson.getString("pushcontent");
						}
					catch (JSONException e)
						{
						e.printStackTrace();
						}
					try
						{
						storyId = extraJson.getString("story_id");
						}
					catch (JSONException e)
						{
						e.printStackTrace();
						}
					// Without a page type no activity is started, even if content or a story id is
					// present.
					if (!TextUtils.isEmpty(openPageType))
						{
						// The flag stays true when the list is null or holds no MainActivity; any
						// MainActivity instance in the list clears it, and the loop scans the
						// whole list without breaking.
						boolean isOpenMainActivity = true;
						if (UiUtils.getActivityList() != null)
							{
							isOpenMainActivity = true;
							for (int i = 0; i < UiUtils.getActivityList().size(); i++)
								{
								if (UiUtils.getActivityList().get(i) instanceof MainActivity)
									{
									isOpenMainActivity = false;
									}
								}
							}
						if (isOpenMainActivity)
							{
							// The raw values are passed to MainActivity under the same keys they
							// had in the push payload.
							Map<String, Object> params = new HashMap<>();
							params.put("openpagetype", openPageType);
							params.put("pushcontent", openPageContent);
							params.put("story_id", storyId);
							UiUtils.startActivity(MainActivity.class, params);
							}
						else
							{
							// The type string is mapped to a code: "story" gives 0, "detail" 1,
							// "user" 2, "message" 3, and anything else -1.
							int pageType = -1;
							switch (openPageType)
								{
								case "detail":
									pageType = 1;
									break;
								case "story":
									pageType = 0;
									break;
								case "user":
									pageType = 2;
									break;
								case "message":
									pageType = 3;
									break;
								default:
									pageType = -1;
									break;
								}
							switch (pageType)
								{
								// Types 0 and 1 open the same detail page, with pushcontent as the
								// story id; for example "story" with content "42" starts
								// DetailActivity_revise with storyId "42". Empty content opens
								// nothing.
								case 0:
								case 1:
									if (!TextUtils.isEmpty(openPageContent))
										{
										Map<String, Object> params = new HashMap<>();
										params.put("storyId", openPageContent);
										UiUtils.startActivity(DetailActivity_revise.class, params);
										}
									break;
								case 2:
									// For a "user" push, a non-empty story_id takes precedence and
									// opens that story's detail page instead of the account page.
									if (!TextUtils.isEmpty(storyId))
										{
										Map<String, Object> params = new HashMap<>();
										params.put("storyId", storyId);
										UiUtils.startActivity(DetailActivity_revise.class, params);
										}
									else
										{
										// With no story id, pushcontent is treated as the account
										// id and passed through AppUtils.toSafeString.
										Map<String, Object> params = new HashMap<>();
										params.put("id", AppUtils.toSafeString(openPageContent));
										UiUtils.startActivity(AccountHomeActivity_reverse.class, params);
										}
									break;
								case 3:
									// The message page is opened with an empty parameter map, and
									// the push content is ignored.
									UiUtils.startActivity(MyMessageActivity.class, new HashMap<>());
									break;
								// Unrecognised types (code -1) start nothing.
								default:
									break;
								}
							}
						}
					}
				catch (Exception e)
					{
					}
				}
			}
		}
	}
