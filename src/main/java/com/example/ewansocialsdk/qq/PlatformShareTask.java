/*
 * Runnable started on a new thread by QqPlatform.shareToQzone; it submits the prepared bundle to
 * the platform's Tencent instance from the given activity, with a PlatformShareListener carrying
 * the caller's callback for the result.
 */
package com.example.ewansocialsdk.qq;

import android.app.Activity;
import android.os.Bundle;

import com.example.ewansocialsdk.callback.ExtendedCallback;

/**
 * 提交腾讯提供的QQ分享接口
 * 
 */
class PlatformShareTask implements Runnable {

	final QqPlatform platform;
	private final Activity activity;
	private final Bundle params;
	private final ExtendedCallback callback;

	PlatformShareTask(QqPlatform platform, Activity activity, Bundle params,
			ExtendedCallback callback) {
		this.platform = platform;
		this.activity = activity;
		this.params = params;
		this.callback = callback;
	}

	@Override
	public void run() {
		platform.tencent.shareToQzone(activity, params,
				new PlatformShareListener(this, callback));
	}
}
