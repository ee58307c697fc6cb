/*
 * Relays the outcome of a QqPlatform share to that platform's notify methods, which skip a null
 * callback and post to the main thread. Success is reported with an empty response, an error with
 * the SDK's error message, and a cancel with no data at all.
 */
package com.example.ewansocialsdk.qq;

import com.example.ewansocialsdk.callback.ExtendedCallback;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import cn.mibetia.common.utility.LogUtil;

/**
 * 分享监听
 * 
 */
class PlatformShareListener implements IUiListener {

	final PlatformShareTask task;
	private final ExtendedCallback callback;

	PlatformShareListener(PlatformShareTask task, ExtendedCallback callback) {
		this.task = task;
		this.callback = callback;
	}

	@Override
	public void onCancel() {
		LogUtil.d("", "shareToQzone   onCancel!!");
		task.platform.notifyCancel(callback);
	}

	@Override
	public void onError(UiError uiError) {
		LogUtil.d("", "shareToQzone   onError!!");
		task.platform.notifyError(callback, uiError.errorMessage);
	}

	@Override
	public void onComplete(Object object) {
		LogUtil.d("", "shareToQzone   onComplete!!");
		task.platform.notifySuccess(callback, "");
	}
}
