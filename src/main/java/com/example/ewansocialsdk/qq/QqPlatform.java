/*
 * Shares to Qzone without a dedicated host activity. The static app credentials must be set first;
 * then init builds the single instance with a Tencent object and a main-looper Handler, and
 * getInstance throws until that has happened. shareToQzone packs the share fields into a bundle
 * and runs PlatformShareTask on a new thread. Its PlatformShareListener calls back into
 * notifySuccess, notifyError or notifyCancel, which post the matching notifier to the main thread
 * so the caller's callback runs there.
 */
package com.example.ewansocialsdk.qq;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.example.ewansocialsdk.callback.ExtendedCallback;
import com.example.ewansocialsdk.callback.ShareSdkInitializer;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * 第三方SDK（QQ分享）
 * 
 */
public class QqPlatform extends ShareSdkInitializer {

	/**
	 * 单例控制
	 */
	private static QqPlatform instance;
	/**
	 * QQ授权范围
	 */
	public static String defaultScopes = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo";

	/**
	 * 腾讯提供的API
	 */
	Tencent tencent;

	/**
	 * 开发者注册的ID
	 */
	public static String appId;
	/**
	 * 开发者注册的ｋｅｙ
	 */
	public static String appKey;
	/**
	 * 开发者注册的ｋｅｙ
	 */
	public static String appSecret;
	/**
	 * 上下文对象
	 */
	private Context context;

	/**
	 * 主线程Handler
	 */
	private Handler handler;

	public static QqPlatform getInstance() {
		if (instance == null)
			throw new IllegalArgumentException("must call init()");
		return instance;
	}

	/**
	 * Each call replaces the previous instance; references obtained earlier keep their own Tencent
	 * and Handler.
	 */
	public static QqPlatform init(Context paramContext) {
		instance = new QqPlatform(paramContext);
		return instance;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	private QqPlatform(Context context) {
		// All three static credentials must be non-empty, or construction throws and the previous
		// instance stays in place.
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)
				|| TextUtils.isEmpty(appSecret))
			throw new IllegalArgumentException(
					"You must first call Platform.initQQPlatform()");
		// Keeping the application context means the platform holds no reference to the caller's
		// activity.
		this.context = context.getApplicationContext();
		this.tencent = Tencent.createInstance(appId, this.context);
		this.handler = new Handler(Looper.getMainLooper());
	}

	public void shareToQzone(Activity activity, String title, String imageUrl,
			String targetUrl, String descr, ExtendedCallback callback) {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("targetUrl", targetUrl);
		params.putString("summary", descr);
		ArrayList<String> strs = new ArrayList<String>();
		// The image URL is sent as a one-element list; a null imageUrl still yields a list holding
		// null.
		strs.add(imageUrl);
		params.putStringArrayList("imageUrl", strs);
		new Thread(new PlatformShareTask(this, activity, params, callback))
				.start();
	}

	final void notifySuccess(ExtendedCallback callback, String response) {
		if (callback != null) {
			post(new PlatformSuccessNotifier(this, callback, response));
		}
	}

	final void notifyError(ExtendedCallback callback, String errorMsg) {
		if (callback != null) {
			post(new PlatformResultNotifier(this, callback, errorMsg));
		}
	}

	final void notifyCancel(ExtendedCallback callback) {
		if (callback != null) {
			post(new PlatformCancelNotifier(this, callback));
		}
	}

	/**
	 * The handler is bound to the main looper, so every notifier runs on the UI thread whatever
	 * thread reported the result.
	 */
	private void post(Runnable runnable) {
		handler.post(runnable);
	}

}
