/*
 * UI-thread runnable posted by ActionActivity.notifyError; it delivers the SDK error text to the
 * callback's onMessage, the callback having been checked non-null before posting.
 */
package com.example.ewansocialsdk.qq;

import com.example.ewansocialsdk.callback.ExtendedCallback;

/**
 * 处理出错后回调
 * 
 */
class ResultNotifier implements Runnable {

	final ActionActivity activity;
	private final ExtendedCallback callback;
	private final String errorMsg;

	ResultNotifier(ActionActivity activity, ExtendedCallback callback,
			String errorMsg) {
		this.activity = activity;
		this.callback = callback;
		this.errorMsg = errorMsg;
	}

	@Override
	public void run() {
		callback.onMessage(errorMsg);
	}
}
