/*
 * UI-thread runnable posted by ActionActivity.notifySuccess; it calls onResult with an empty first
 * argument and the response, which QzoneShareListener always passes as an empty string.
 */
package com.example.ewansocialsdk.qq;

import com.example.ewansocialsdk.callback.ExtendedCallback;

/**
 *　处理成功回调
 * 
 */
class SuccessNotifier implements Runnable {
	final ActionActivity activity;
	private final ExtendedCallback callback;
	private final String response;

	SuccessNotifier(ActionActivity activity, ExtendedCallback callback,
			String response) {
		this.activity = activity;
		this.callback = callback;
		this.response = response;
	}

	@Override
	public void run() {
		callback.onResult("", response);
	}
}
