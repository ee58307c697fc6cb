/*
 * Main-thread runnable posted by QqPlatform.notifySuccess; it calls onResult with an empty first
 * argument and the response text, which PlatformShareListener always passes as an empty string.
 */
package com.example.ewansocialsdk.qq;

import com.example.ewansocialsdk.callback.ExtendedCallback;

/**
 * 处理成功
 *
 */
class PlatformSuccessNotifier implements Runnable {

	final QqPlatform platform;
	private final ExtendedCallback callback;
	private final String response;

	PlatformSuccessNotifier(QqPlatform platform,
			ExtendedCallback callback, String response) {
		this.platform = platform;
		this.callback = callback;
		this.response = response;
	}

	@Override
	public void run() {
		callback.onResult("", response);
	}
}
