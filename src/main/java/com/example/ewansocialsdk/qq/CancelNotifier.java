/*
 * Runnable posted by ActionActivity.notifyCancel to the UI thread; it reports a cancelled share by
 * calling onDone on the captured callback, which notifyCancel has checked is non-null.
 */
package com.example.ewansocialsdk.qq;

import com.example.ewansocialsdk.callback.ExtendedCallback;

/**
 * 处理用户取消操作回调
 * 
 */
class CancelNotifier implements Runnable {

	final ActionActivity activity;
	private final ExtendedCallback callback;

	CancelNotifier(ActionActivity activity, ExtendedCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.onDone();
	}
}
