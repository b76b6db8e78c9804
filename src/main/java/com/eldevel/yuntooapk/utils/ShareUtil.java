/*
 * Shares a title, link, description and image through ShareSDK to a named platform, or through the
 * system share chooser. Both share and shareViaIntent read only the static fields that init sets,
 * so init must run first. share records an analytics event and fills ShareParams one way for Sina
 * Weibo and another way for the other platforms. It then sends them with a listener that removes
 * the platform account and reports the outcome by toast. shareViaIntent shares a local image file
 * at once, or first downloads a remote image and saves it to storage.
 */
package com.eldevel.yuntooapk.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.umeng.analytics.MobclickAgent;
import com.vincestyling.netroid.Listener;
import com.eldevel.yuntooapk.activity.DialogActivity;
import com.eldevel.yuntooapk.utils.http.Http;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 分享工具类
 * 
 */
public class ShareUtil {	
	
	/**
	 * init sets these together and both share paths read them, so a later init changes what any
	 * later or still-running share sends.
	 */
	private static String shareTitle, shareUrl, shareDescription, shareImagePath;
	private static Activity shareActivity;
	
	public static void init(Activity activity, String title, String url, String description, String imagePath) {
		// This activity is the context for the analytics events in share.
		shareActivity = activity;
		shareTitle = title;
		shareUrl = url;
		shareDescription = description;
		shareImagePath = imagePath;
	}
	
	/**
	 * 通过ShareSDK分享到指定平台
	 * @param localfile 是否是本地图片 如果是  会忽略图片url，而使用imagepath来替代
	 * @param imageOnly 当为true，只分享图片（新浪微博除外）
	 */
	public static void share(String platformName, boolean localfile, boolean imageOnly) {
		// A null platform name returns silently, with no analytics event and no toast.
		if (platformName == null)
			return;
		
		final Platform.ShareParams sp = new Platform.ShareParams();
		if (platformName.equals(SinaWeibo.NAME)) {
			MobclickAgent.onEvent(shareActivity, "WeiboShared");
		}else if (platformName.equals(Wechat.NAME)) {
			MobclickAgent.onEvent(shareActivity, "WeChatShared");
		}else if (platformName.equals(WechatMoments.NAME)){
			MobclickAgent.onEvent(shareActivity, "WeChatTimeLineShared");
		}
		
		// Weibo gets no separate title or description: the title and URL go into the text body,
		// and imageOnly is ignored.
		if (platformName.equals(SinaWeibo.NAME)) {
			// 兼容sinaweibo
			sp.setText(shareTitle + " "  + shareUrl + "，来自@shareapp");
			if (localfile) {
				sp.setImagePath(shareImagePath);
			}else {
				// A link starting with the personal-page prefix gets an empty image URL, so no
				// image is sent; any other remote case uses shareImagePath as the image URL.
				if((shareUrl!=null)&&shareUrl.startsWith("http://h5.shareapp.example/#/user/")){//如果分享个人页就不传图片
					sp.setImageUrl("");
				}else{
				// 如果不是本地图片，则从网络下载
				sp.setImageUrl(shareImagePath);
				}
			}
		} else {
			// In image-only mode the title and description stay unset, but the link is still set
			// below.
			if (!imageOnly) { //分享链接
				sp.setTitle(shareTitle);
				sp.setText(shareDescription);
			}
			
			if (localfile) {
				sp.setImagePath(shareImagePath);
			} else {
				sp.setImageUrl(shareImagePath);
			}
			
			sp.setTitleUrl(shareUrl); // 点击title打开的链接
			sp.setUrl(shareUrl);
			
			// 微信分享
			if (imageOnly) { // 只分享图片
				// The share type follows imageOnly: SHARE_IMAGE for image-only shares,
				// SHARE_WEBPAGE otherwise.
				sp.setShareType(Platform.SHARE_IMAGE);
			}else {//分享网页链接
				sp.setShareType(Platform.SHARE_WEBPAGE);
			}
		}
			
		final Platform platform = ShareSDK.getPlatform(platformName);
		if (platform == null) {
			UiUtils.showToast("分享信息异常");
			return;
		} else if (platformName.equals(SinaWeibo.NAME) || platform.isClientValid()) {
			platform.setPlatformActionListener(new PlatformActionListener() {

				@Override
				public void onComplete(Platform p, int action, HashMap<String, Object> res) {
					try {
						// Every outcome first removes the platform account. Any exception in these
						// callbacks is only printed.
						p.removeAccount(true);
						UiUtils.showToast("分享成功");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(Platform p, int action, Throwable t) {
					try {
						p.removeAccount(true);
						UiUtils.showToast("分享失败");
						Logger.printMessage(p.toString(), t);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onCancel(Platform p, int action) {
					try {
						p.removeAccount(true);
						UiUtils.showToast("取消分享");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			platform.share(sp);
		} else {
			UiUtils.showToast("没有找到客户端，请检查");
		}
	}
	
	/**
	 * 调用系统分享方案
	 * @param localfile boolean 本地图片
	 */
	public static void shareViaIntent(boolean localfile, boolean onlyimage){
		// Local mode shares shareImagePath directly. DialogActivity's static instance starts the
		// chooser when it exists, and the top activity is the fallback.
		if (localfile) {
			try {
				if (DialogActivity.instance != null) {
					Uri imageUri = Uri.fromFile(new File(shareImagePath));
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.putExtra(Intent.EXTRA_TEXT, shareTitle + " " + shareUrl);
					shareIntent.putExtra("sms_body", shareTitle + " " + shareUrl); 
					shareIntent.putExtra("Kdescription", shareTitle + " " + shareUrl);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
					shareIntent.setType("image/*");
					
					DialogActivity.instance.startActivity(Intent.createChooser(shareIntent, "分享到"));
				} else if (UiUtils.getTopActivity() != null) {
					Uri imageUri = Uri.fromFile(new File(shareImagePath));
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.putExtra(Intent.EXTRA_TEXT, shareTitle + " " + shareUrl);
					shareIntent.putExtra("sms_body", shareTitle + " " + shareUrl); 
					shareIntent.putExtra("Kdescription", shareTitle + " " + shareUrl);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
					shareIntent.setType("image/*");
					
					UiUtils.getTopActivity().startActivity(Intent.createChooser(shareIntent, "分享到"));
				} else {
					UiUtils.showToast("分享失败");
				}
				
			} catch (Exception e) {
				// Any exception while building or starting the intent ends in the same failure
				// toast.
				UiUtils.showToast("分享失败");
			}
			
		}else {
			// 回调中使用发起下载时的图片地址
			final String imagePath = shareImagePath;
			Http.download(imagePath, new Listener<byte[]>() {

				@Override
				public void onSuccess(byte[] t) {
						// The bytes are saved and shared only while a top activity exists;
						// otherwise they are dropped and a failure toast appears.
						if (UiUtils.getTopActivity() != null) {
					InputStream in = new ByteArrayInputStream(t);
					// The name is the hash of the image URL plus four characters from its last
					// dot, e.g. ".jpg" for a URL ending "photo.jpg". The URL needs a dot followed
					// by at least three characters.
					String imageFile = FileUtils.getStoragePath() + "image" + File.separator
							+ FileUtils.hashName(imagePath) + imagePath.substring(imagePath.lastIndexOf("."), imagePath.lastIndexOf(".") + 4);
					FileUtils.saveStream(in, imageFile, true);

					    Uri imageUri = Uri.fromFile(new File(imageFile));
						Intent shareIntent = new Intent();
						shareIntent.setAction(Intent.ACTION_SEND);
						shareIntent.putExtra(Intent.EXTRA_TEXT, shareTitle + " " + shareUrl);
						shareIntent.putExtra("sms_body", shareTitle + " " + shareUrl); 
						shareIntent.putExtra("Kdescription", shareTitle + " " + shareUrl);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
					    shareIntent.setType("image/*");
					    
					    // getTopActivity is called again here, so it must still return an activity
					    // at this point.
					    UiUtils.getTopActivity().startActivity(Intent.createChooser(shareIntent, "分享到"));
					    
					    }else {
						UiUtils.showToast("分享失败");
						}
				}
			});
		}
	}
	
	
}
