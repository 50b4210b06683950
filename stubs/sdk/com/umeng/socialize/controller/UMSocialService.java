// Stand-in for the Umeng social SDK (share and third-party sign-in): openShare keeps what was shared
// (getShared, for a test) instead of showing the share panel; given a listener, it shares to the
// first platform offered and tells the listener so (status 200) on the main thread; doOauthVerify
// and getPlatformInfo sign in locally with one fixed account per platform and answer the listeners
// on the main thread:
// QQ openid qq-local-1 "QQ用户", WeChat openid wx-local-1 "微信用户", Sina uid sina-local-1 "微博用户",
// no avatar (empty URL). A test may set cancelNext: the next sign-in is then cancelled by the user.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.ShareContent;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();
	private final Map<SHARE_MEDIA, ShareContent> contents = new HashMap<SHARE_MEDIA, ShareContent>();
	private Map<SHARE_MEDIA, ShareContent> shared;

	/** Set by a test: the user cancels the next sign-in (doOauthVerify answers onCancel). */
	public static boolean cancelNext;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(ShareContent content) {
		contents.put(content.getPlatform(), content);
	}

	public void openShare(Activity activity, boolean forceDirectShare) {
		shared = new LinkedHashMap<SHARE_MEDIA, ShareContent>();
		for (SHARE_MEDIA platform : config.getPlatforms()) {
			shared.put(platform, contents.get(platform));
		}
	}

	public void openShare(Activity activity, final SnsPostListener listener) {
		openShare(activity, false);
		final SHARE_MEDIA platform = config.getPlatforms().get(0);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onStart();
				listener.onComplete(platform, 200);
			}
		});
	}

	/** The platforms offered by the last openShare, each with the content it would share; null before. */
	public Map<SHARE_MEDIA, ShareContent> getShared() {
		return shared;
	}

	public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		final Map<String, Object> account = account(platform);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onStart(platform);
				if (cancelNext) {
					cancelNext = false;
					listener.onCancel(platform);
					return;
				}
				if (account == null) {
					listener.onError(new SocializeException("no sign-in for " + platform), platform);
					return;
				}
				Bundle value = new Bundle();
				value.putString("uid", (String) account.get("uid"));
				if (account.containsKey("openid")) {
					value.putString("openid", (String) account.get("openid"));
				}
				listener.onComplete(value, platform);
			}
		});
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, final UMDataListener listener) {
		final Map<String, Object> info = account(platform);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onStart();
				listener.onComplete(info != null ? 200 : 400, info);
			}
		});
	}

	private static Map<String, Object> account(SHARE_MEDIA platform) {
		Map<String, Object> info = new HashMap<String, Object>();
		switch (platform) {
		case QQ:
			info.put("uid", "qq-local-1");
			info.put("openid", "qq-local-1");
			info.put("screen_name", "QQ用户");
			info.put("profile_image_url", "");
			return info;
		case WEIXIN:
			info.put("uid", "wx-local-1");
			info.put("openid", "wx-local-1");
			info.put("nickname", "微信用户");
			info.put("headimgurl", "");
			return info;
		case SINA:
			info.put("uid", "sina-local-1");
			info.put("screen_name", "微博用户");
			info.put("profile_image_url", "");
			return info;
		default:
			return null;
		}
	}
}
